// Host stand-in for Mojang's renderpearl com.mojang.renderpearl.api.device.GpuDevice: not the real class; only what WalksyLib calls.
package com.mojang.renderpearl.api.device;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.textures.AddressMode;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;
import com.mojang.renderpearl.api.textures.TextureFormat;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.OptionalDouble;
import java.util.function.Supplier;

/** Creates textures, samplers, buffers and command encoders that keep what they are given and draw nothing. */
public class GpuDevice implements AutoCloseable {
    private final Map<RenderPipeline, CompiledRenderPipeline> pipelines = new HashMap<>();
    private final CommandEncoder encoder = new CommandEncoder(this);
    private boolean closed;

    public GpuTexture createTexture(Supplier<String> label, int usage, TextureFormat format, int width, int height,
                                    int depthOrLayers, int mipLevels) {
        return createTexture(label.get(), usage, format, width, height, depthOrLayers, mipLevels);
    }

    public GpuTexture createTexture(String label, int usage, TextureFormat format, int width, int height,
                                    int depthOrLayers, int mipLevels) {
        checkOpen();
        return new GpuTexture(label, usage, format, width, height, depthOrLayers, mipLevels);
    }

    public GpuTextureView createTextureView(GpuTexture texture) {
        return createTextureView(texture, 0, texture.getMipLevels());
    }

    public GpuTextureView createTextureView(GpuTexture texture, int baseMipLevel, int mipLevels) {
        checkOpen();
        if (texture.isClosed()) {
            throw new IllegalArgumentException("Can't view closed texture " + texture.getLabel());
        }
        return new GpuTextureView(texture, baseMipLevel, mipLevels);
    }

    public GpuSampler createSampler(AddressMode addressModeU, AddressMode addressModeV, FilterMode minFilter,
                                    FilterMode magFilter, int maxAnisotropy, OptionalDouble maxLod) {
        checkOpen();
        return new GpuSampler(addressModeU, addressModeV, minFilter, magFilter, maxAnisotropy, maxLod);
    }

    public GpuBuffer createBuffer(Supplier<String> label, int usage, long size) {
        checkOpen();
        return new GpuBuffer(label.get(), usage, size);
    }

    /** A buffer holding a copy of {@code data}'s remaining bytes. */
    public GpuBuffer createBuffer(Supplier<String> label, int usage, ByteBuffer data) {
        checkOpen();
        GpuBuffer buffer = new GpuBuffer(label.get(), usage, data.remaining());
        buffer.view(0, data.remaining()).put(data.duplicate());
        return buffer;
    }

    public CommandEncoder createCommandEncoder() {
        checkOpen();
        return this.encoder;
    }

    /** The pipeline as this device holds it; the same object for the same pipeline. */
    public CompiledRenderPipeline precompilePipeline(RenderPipeline pipeline) {
        // Compiles nothing and reads no shader source; it only wraps the pipeline once and hands
        // back that same wrapper on later calls, whereas the library's device compiles the
        // pipeline's shaders.
        checkOpen();
        return this.pipelines.computeIfAbsent(pipeline, CompiledRenderPipeline::new);
    }

    @Override
    public void close() {
        this.closed = true;
        this.pipelines.clear();
    }

    private void checkOpen() {
        if (this.closed) {
            throw new IllegalStateException("GPU device is closed");
        }
    }
}
