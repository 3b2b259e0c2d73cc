// Host stand-in for Minecraft's net.minecraft.client.renderer.texture.DynamicTexture: not the real class; only what WalksyLib calls.
package net.minecraft.client.renderer.texture;

import java.nio.ByteBuffer;
import java.util.function.Supplier;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.device.GpuDevice;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.TextureFormat;

import org.jetbrains.annotations.Nullable;

/** A texture made from an image kept in memory; {@link #upload()} copies the image into the GPU texture. */
public class DynamicTexture extends AbstractTexture {
    @Nullable
    private NativeImage pixels;

    public DynamicTexture(Supplier<String> label, NativeImage pixels) {
        this.pixels = pixels;
        this.createTexture(label, pixels.getWidth(), pixels.getHeight());
        this.upload();
    }

    private void createTexture(Supplier<String> label, int width, int height) {
        GpuDevice device = RenderSystem.getDevice();
        this.texture = device.createTexture(label, GpuTexture.USAGE_COPY_DST | GpuTexture.USAGE_COPY_SRC
                | GpuTexture.USAGE_TEXTURE_BINDING, TextureFormat.RGBA8, width, height, 1, 1);
        this.textureView = device.createTextureView(this.texture);
        this.sampler = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST);
    }

    /** Writes the kept image into the texture as RGBA bytes. */
    public void upload() {
        if (this.pixels != null && this.texture != null) {
            writeRgba(this.texture, this.pixels, 0, 0);
        }
    }

    static void writeRgba(GpuTexture texture, NativeImage image, int destX, int destY) {
        int width = image.getWidth();
        int height = image.getHeight();
        ByteBuffer rgba = ByteBuffer.allocate(width * height * 4);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int argb = image.getPixel(x, y);
                rgba.put((byte) (argb >> 16)).put((byte) (argb >> 8)).put((byte) argb).put((byte) (argb >>> 24));
            }
        }
        rgba.flip();
        RenderSystem.getDevice().createCommandEncoder().writeToTexture(texture, rgba, 0, destX, destY, width, height);
    }

    @Nullable
    public NativeImage getPixels() {
        return this.pixels;
    }

    @Override
    public void close() {
        if (this.pixels != null) {
            this.pixels.close();
            this.pixels = null;
        }
        super.close();
    }
}
