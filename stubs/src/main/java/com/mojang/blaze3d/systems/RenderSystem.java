// Host stand-in for Mojang's blaze3d com.mojang.blaze3d.systems.RenderSystem: not the real class; only what WalksyLib calls.
package com.mojang.blaze3d.systems;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.device.GpuDevice;
import com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline;
import com.mojang.renderpearl.api.pipeline.IndexType;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.renderer.DynamicUniforms;

import org.jetbrains.annotations.Nullable;

/** Process-wide render state: the device (created on first use), shared samplers, uniforms and index buffers. */
public final class RenderSystem {
    private static GpuDevice device;
    private static SamplerCache samplerCache;
    private static DynamicUniforms dynamicUniforms;
    @Nullable
    private static GpuBufferSlice projectionMatrix;
    private static final Map<PrimitiveTopology, AutoStorageIndexBuffer> SEQUENTIAL = new EnumMap<>(PrimitiveTopology.class);

    private RenderSystem() {
    }

    public static synchronized GpuDevice getDevice() {
        // The device is created on first use here, where the game's getDevice throws
        // IllegalStateException if it is called before the device is initialized.
        if (device == null) {
            device = new GpuDevice();
        }
        return device;
    }

    public static synchronized SamplerCache getSamplerCache() {
        if (samplerCache == null) {
            samplerCache = new SamplerCache();
        }
        return samplerCache;
    }

    public static CompiledRenderPipeline getCompiledPipeline(RenderPipeline pipeline) {
        return getDevice().precompilePipeline(pipeline);
    }

    public static synchronized DynamicUniforms getDynamicUniforms() {
        if (dynamicUniforms == null) {
            dynamicUniforms = new DynamicUniforms();
        }
        return dynamicUniforms;
    }

    /** Binds the uniforms set here (the projection, when one is set) to {@code pass}. */
    public static void bindDefaultUniforms(RenderPass pass) {
        if (projectionMatrix != null) {
            pass.setUniform("Projection", projectionMatrix);
        }
    }

    public static synchronized AutoStorageIndexBuffer getSequentialBuffer(PrimitiveTopology topology) {
        return SEQUENTIAL.computeIfAbsent(topology, AutoStorageIndexBuffer::new);
    }

    /** An index buffer for drawing vertices in order, grown to the largest count asked for. */
    public static final class AutoStorageIndexBuffer {
        /** Two triangles per quad: corners 0,1,2 and 2,3,0. */
        private static final int[] QUAD_CORNERS = {0, 1, 2, 2, 3, 0};
        private final PrimitiveTopology topology;
        @Nullable
        private GpuBuffer buffer;
        private IndexType type = IndexType.SHORT;
        private int indexCount;

        AutoStorageIndexBuffer(PrimitiveTopology topology) {
            this.topology = topology;
        }

        public boolean hasStorage(int indexCount) {
            return indexCount <= this.indexCount;
        }

        public GpuBuffer getBuffer(int requiredIndexCount) {
            if (this.buffer == null || !hasStorage(requiredIndexCount)) {
                int count = Math.max(requiredIndexCount, this.indexCount * 2);
                if (this.topology == PrimitiveTopology.QUADS) {
                    count = (count + 5) / 6 * 6;
                }
                int vertices = this.topology == PrimitiveTopology.QUADS ? count / 6 * 4 : count;
                IndexType newType = IndexType.least(vertices);
                ByteBuffer indices = ByteBuffer.allocate(count * newType.bytes()).order(ByteOrder.nativeOrder());
                for (int i = 0; i < count; i++) {
                    int index = i;
                    if (this.topology == PrimitiveTopology.QUADS) {
                        int quad = i / 6;
                        int corner = QUAD_CORNERS[i % 6];
                        index = quad * 4 + corner;
                    }
                    if (newType == IndexType.SHORT) {
                        indices.putShort((short) index);
                    } else {
                        indices.putInt(index);
                    }
                }
                indices.flip();
                if (this.buffer != null) {
                    this.buffer.close();
                }
                this.buffer = getDevice().createBuffer(() -> "Auto storage index buffer " + this.topology,
                        GpuBuffer.USAGE_INDEX, indices);
                this.type = newType;
                this.indexCount = count;
            }
            return this.buffer;
        }

        public IndexType type() {
            return this.type;
        }
    }
}
