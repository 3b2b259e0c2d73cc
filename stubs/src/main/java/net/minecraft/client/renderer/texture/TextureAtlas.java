// Host stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureAtlas: not the real class; only what WalksyLib calls.
package net.minecraft.client.renderer.texture;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.device.GpuDevice;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.TextureFormat;

import net.minecraft.resources.Identifier;

/**
 * Named images stitched into one texture, row by row (tallest first). The missing-texture sprite is
 * always on it, and is what {@link #getSprite} returns for a name the atlas does not hold.
 */
public class TextureAtlas extends AbstractTexture {
    private final Identifier location;
    private final Map<Identifier, TextureAtlasSprite> sprites = new HashMap<>();
    private TextureAtlasSprite missingSprite;

    public TextureAtlas(Identifier location) {
        this.location = location;
        // In this stub, uploading at construction puts the missing sprite on the atlas at once. In
        // the game, the constructor only stores the location, and sprites arrive when resources
        // load.
        this.upload(Map.of());
    }

    /** Replaces the atlas content with these images (closed afterwards) and the missing-texture image. */
    public void upload(Map<Identifier, NativeImage> images) {
        Map<Identifier, NativeImage> all = new LinkedHashMap<>();
        all.put(MissingTextureAtlasSprite.getLocation(), MissingTextureAtlasSprite.generateMissingImage());
        all.putAll(images);
        List<Map.Entry<Identifier, NativeImage>> order = new ArrayList<>(all.entrySet());
        order.sort(Comparator.comparingInt((Map.Entry<Identifier, NativeImage> e) -> e.getValue().getHeight()).reversed());

        long area = 0;
        int widest = 1;
        for (NativeImage image : all.values()) {
            area += (long) image.getWidth() * image.getHeight();
            widest = Math.max(widest, image.getWidth());
        }
        int atlasWidth = Math.max(nextPowerOfTwo(widest), nextPowerOfTwo((int) Math.ceil(Math.sqrt(area))));

        Map<Identifier, int[]> placed = new HashMap<>();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        // The game lays out its atlas with its stitcher. This stub fills rows left to right
        // instead, tallest images first, on a power-of-two texture.
        for (Map.Entry<Identifier, NativeImage> entry : order) {
            NativeImage image = entry.getValue();
            if (x + image.getWidth() > atlasWidth) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            placed.put(entry.getKey(), new int[]{x, y});
            x += image.getWidth();
            rowHeight = Math.max(rowHeight, image.getHeight());
        }
        int atlasHeight = nextPowerOfTwo(y + rowHeight);

        this.close();
        this.sprites.clear();
        GpuDevice device = RenderSystem.getDevice();
        this.texture = device.createTexture(this.location::toString, GpuTexture.USAGE_COPY_DST
                | GpuTexture.USAGE_TEXTURE_BINDING, TextureFormat.RGBA8, atlasWidth, atlasHeight, 1, 1);
        this.textureView = device.createTextureView(this.texture);
        this.sampler = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST);
        for (Map.Entry<Identifier, NativeImage> entry : order) {
            try (NativeImage image = entry.getValue()) {
                int[] at = placed.get(entry.getKey());
                DynamicTexture.writeRgba(this.texture, image, at[0], at[1]);
                SpriteContents contents = new SpriteContents(entry.getKey(), image.getWidth(), image.getHeight());
                this.sprites.put(entry.getKey(), new TextureAtlasSprite(this.location, contents, atlasWidth, atlasHeight, at[0], at[1]));
            }
        }
        this.missingSprite = this.sprites.get(MissingTextureAtlasSprite.getLocation());
    }

    public TextureAtlasSprite getSprite(Identifier name) {
        return this.sprites.getOrDefault(name, this.missingSprite);
    }

    private static int nextPowerOfTwo(int value) {
        return value <= 1 ? 1 : Integer.highestOneBit(value - 1) << 1;
    }
}
