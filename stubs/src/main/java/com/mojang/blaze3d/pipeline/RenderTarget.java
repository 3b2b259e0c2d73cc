// Host stand-in for Mojang's blaze3d com.mojang.blaze3d.pipeline.RenderTarget: not the real class; only what WalksyLib calls.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.device.GpuDevice;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;
import com.mojang.renderpearl.api.textures.TextureFormat;

import org.jetbrains.annotations.Nullable;

/** A colour texture (and optionally a depth texture) of one size, created on the device. */
public class RenderTarget {
    public int width;
    public int height;
    public final boolean useDepth;
    protected final String label;
    @Nullable
    protected GpuTexture colorTexture;
    @Nullable
    protected GpuTextureView colorTextureView;
    @Nullable
    protected GpuTexture depthTexture;
    @Nullable
    protected GpuTextureView depthTextureView;

    public RenderTarget(@Nullable String label, boolean useDepth) {
        this.label = label == null ? "Render target" : label;
        this.useDepth = useDepth;
    }

    public void resize(int width, int height) {
        destroyBuffers();
        createBuffers(width, height);
    }

    public void createBuffers(int width, int height) {
        // Nothing checks the size here, while the game's createBuffers throws
        // IllegalArgumentException when a side is zero, negative or larger than the device's
        // largest texture size.
        GpuDevice device = RenderSystem.getDevice();
        this.width = width;
        this.height = height;
        this.colorTexture = device.createTexture(() -> this.label + " / Color",
                GpuTexture.USAGE_COPY_DST | GpuTexture.USAGE_COPY_SRC | GpuTexture.USAGE_TEXTURE_BINDING
                        | GpuTexture.USAGE_RENDER_ATTACHMENT,
                TextureFormat.RGBA8, width, height, 1, 1);
        this.colorTextureView = device.createTextureView(this.colorTexture);
        if (this.useDepth) {
            this.depthTexture = device.createTexture(() -> this.label + " / Depth",
                    GpuTexture.USAGE_COPY_DST | GpuTexture.USAGE_TEXTURE_BINDING | GpuTexture.USAGE_RENDER_ATTACHMENT,
                    TextureFormat.DEPTH32, width, height, 1, 1);
            this.depthTextureView = device.createTextureView(this.depthTexture);
        }
    }

    public void destroyBuffers() {
        if (this.colorTextureView != null) {
            this.colorTextureView.close();
            this.colorTextureView = null;
        }
        if (this.colorTexture != null) {
            this.colorTexture.close();
            this.colorTexture = null;
        }
        if (this.depthTextureView != null) {
            this.depthTextureView.close();
            this.depthTextureView = null;
        }
        if (this.depthTexture != null) {
            this.depthTexture.close();
            this.depthTexture = null;
        }
    }

    @Nullable
    public GpuTexture getColorTexture() {
        return this.colorTexture;
    }

    @Nullable
    public GpuTextureView getColorTextureView() {
        return this.colorTextureView;
    }
}
