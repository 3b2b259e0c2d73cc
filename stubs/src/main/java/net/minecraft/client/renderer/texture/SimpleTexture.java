// Host stand-in for Minecraft's net.minecraft.client.renderer.texture.SimpleTexture: not the real class; only what WalksyLib calls.
package net.minecraft.client.renderer.texture;

import java.io.IOException;
import java.io.InputStream;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.device.GpuDevice;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.TextureFormat;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

/** A texture read from a PNG in the resources; the missing-texture image when that fails. */
public class SimpleTexture extends AbstractTexture {
    private final Identifier location;

    public SimpleTexture(Identifier location) {
        this.location = location;
    }

    /** Reads the PNG (or uses the missing-texture image) and creates the texture; true when the PNG was read. */
    public boolean load(ResourceManager resources) {
        NativeImage image;
        boolean found;
        try (InputStream stream = resources.open(this.location)) {
            image = NativeImage.read(stream);
            found = true;
        } catch (IOException | RuntimeException failure) {
            image = MissingTextureAtlasSprite.generateMissingImage();
            found = false;
        }
        try (NativeImage pixels = image) {
            GpuDevice device = RenderSystem.getDevice();
            this.close();
            this.texture = device.createTexture(this.location::toString, GpuTexture.USAGE_COPY_DST
                    | GpuTexture.USAGE_TEXTURE_BINDING, TextureFormat.RGBA8, pixels.getWidth(), pixels.getHeight(), 1, 1);
            this.textureView = device.createTextureView(this.texture);
            this.sampler = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST);
            DynamicTexture.writeRgba(this.texture, pixels, 0, 0);
        }
        return found;
    }
}
