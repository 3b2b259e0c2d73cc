// Host stand-in for Minecraft's net.minecraft.client.renderer.texture.MissingTextureAtlasSprite: not the real class; only what WalksyLib calls.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.resources.Identifier;

/** The sprite and texture used where a texture is missing: a magenta and black checkerboard. */
public final class MissingTextureAtlasSprite {
    private static final Identifier LOCATION = Identifier.withDefaultNamespace("missingno");
    private static final int SIZE = 16;

    private MissingTextureAtlasSprite() {
    }

    public static Identifier getLocation() {
        return LOCATION;
    }

    public static NativeImage generateMissingImage() {
        NativeImage image = new NativeImage(SIZE, SIZE, false);
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                boolean magenta = (x < SIZE / 2) != (y < SIZE / 2);
                image.setPixel(x, y, magenta ? 0xFFF800F8 : 0xFF000000);
            }
        }
        return image;
    }
}
