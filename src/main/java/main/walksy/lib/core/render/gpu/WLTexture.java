package main.walksy.lib.core.render.gpu;

import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import org.jetbrains.annotations.Nullable;

/** A texture view and the sampler it is read with ({@code null}: none chosen). Equal when both are the same. */
public record WLTexture(GpuTextureView view, @Nullable GpuSampler sampler) {

    public static WLTexture wrap(GpuTextureView view, @Nullable GpuSampler sampler) {
        return new WLTexture(view, sampler);
    }

    public int width() {
        return this.view.getWidth(0);
    }

    public int height() {
        return this.view.getHeight(0);
    }

    /** Releases the view and its texture (for textures made by {@link WLGpu#colorTexture}). */
    public void close() {
        this.view.close();
        this.view.texture().close();
    }
}
