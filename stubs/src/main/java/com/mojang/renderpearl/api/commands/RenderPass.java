// Host stand-in for Mojang's renderpearl com.mojang.renderpearl.api.commands.RenderPass: not the real class; only what WalksyLib calls.
package com.mojang.renderpearl.api.commands;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.pipeline.IndexType;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.Nullable;

/** A pass onto a colour target: keeps the bound state and records each draw with it. Draws nothing. */
public class RenderPass implements AutoCloseable {
    private final String label;
    private final List<Draw> draws = new ArrayList<>();
    private final Map<Integer, GpuBuffer> vertexBuffers = new TreeMap<>();
    private final Map<String, GpuBufferSlice> uniforms = new LinkedHashMap<>();
    private final Map<String, BoundTexture> textures = new LinkedHashMap<>();
    @Nullable
    private RenderPipeline pipeline;
    @Nullable
    private GpuBuffer indexBuffer;
    @Nullable
    private IndexType indexType;
    @Nullable
    private Scissor scissor;
    private boolean closed;

    /**
     * Neither target is kept, so no pixel of the colour or depth target ever changes, whereas the
     * library's render pass draws into them.
     */
    public RenderPass(String label, GpuTextureView colorTarget, @Nullable GpuTextureView depthTarget) {
        this.label = label;
    }

    public String label() {
        return this.label;
    }

    public void setPipeline(RenderPipeline pipeline) {
        checkOpen();
        this.pipeline = pipeline;
    }

    public void bindTexture(String name, @Nullable GpuTextureView texture, @Nullable GpuSampler sampler) {
        checkOpen();
        if (texture == null) {
            this.textures.remove(name);
        } else {
            this.textures.put(name, new BoundTexture(texture, sampler));
        }
    }

    public void setUniform(String name, GpuBuffer buffer) {
        setUniform(name, buffer.slice());
    }

    public void setUniform(String name, GpuBufferSlice slice) {
        checkOpen();
        this.uniforms.put(name, slice);
    }

    /** Scissor in target pixels (x, y, width, height). */
    public void enableScissor(int x, int y, int width, int height) {
        checkOpen();
        this.scissor = new Scissor(x, y, width, height);
    }

    public void disableScissor() {
        checkOpen();
        this.scissor = null;
    }

    public void setVertexBuffer(int slot, GpuBuffer buffer) {
        checkOpen();
        this.vertexBuffers.put(slot, buffer);
    }

    public void setIndexBuffer(GpuBuffer buffer, IndexType type) {
        checkOpen();
        this.indexBuffer = buffer;
        this.indexType = type;
    }

    public void drawIndexed(int baseVertex, int firstIndex, int indexCount, int instanceCount) {
        if (this.indexBuffer == null) {
            throw new IllegalStateException("Indexed draw in " + this.label + " without an index buffer");
        }
        record(true, baseVertex, firstIndex, indexCount, instanceCount);
    }

    /** Every draw recorded so far, in order. */
    public List<Draw> draws() {
        return Collections.unmodifiableList(this.draws);
    }

    public boolean isClosed() {
        return this.closed;
    }

    @Override
    public void close() {
        this.closed = true;
    }

    /**
     * Unlike the library, which sends each draw on to the device, this only copies the pipeline,
     * buffers, uniforms, textures and scissor bound at this moment into a Draw, so binds made
     * after this call leave earlier draws unchanged.
     */
    private void record(boolean indexed, int baseVertex, int first, int count, int instanceCount) {
        checkOpen();
        if (this.pipeline == null) {
            throw new IllegalStateException("Draw in " + this.label + " without a pipeline");
        }
        this.draws.add(new Draw(this.pipeline, Map.copyOf(this.vertexBuffers),
                indexed ? this.indexBuffer : null, indexed ? this.indexType : null,
                indexed, baseVertex, first, count, instanceCount,
                Collections.unmodifiableMap(new LinkedHashMap<>(this.uniforms)),
                Collections.unmodifiableMap(new LinkedHashMap<>(this.textures)), this.scissor));
    }

    private void checkOpen() {
        if (this.closed) {
            throw new IllegalStateException("Render pass " + this.label + " is closed");
        }
    }

    public record BoundTexture(GpuTextureView view, @Nullable GpuSampler sampler) {
    }

    public record Scissor(int x, int y, int width, int height) {
    }

    /**
     * One recorded draw and the state bound for it. {@code first}/{@code count} are vertices for a plain draw
     * and indices for an indexed one.
     */
    public record Draw(
            RenderPipeline pipeline,
            Map<Integer, GpuBuffer> vertexBuffers,
            @Nullable GpuBuffer indexBuffer,
            @Nullable IndexType indexType,
            boolean indexed,
            int baseVertex,
            int first,
            int count,
            int instanceCount,
            Map<String, GpuBufferSlice> uniforms,
            Map<String, BoundTexture> textures,
            @Nullable Scissor scissor
    ) {
    }
}
