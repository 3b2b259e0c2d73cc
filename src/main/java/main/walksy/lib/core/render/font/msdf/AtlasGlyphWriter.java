/*
 * Copies a one-byte-per-pixel glyph bitmap into an RGBA atlas image as opaque gray. It surrounds
 * the glyph with a border of gutter pixels filled by repeating the nearest edge pixel.
 */
package main.walksy.lib.core.render.font.msdf;

import com.mojang.blaze3d.platform.NativeImage;

import java.nio.ByteBuffer;

import net.minecraft.util.Mth;

final class AtlasGlyphWriter {
    private AtlasGlyphWriter() {}

    static void writeGrayscaleGlyphWithGutter(NativeImage image, ByteBuffer pixels, int x, int y, int width, int height, int gutter) {
        for (int row = -gutter; row < height + gutter; row++) {
            // Clamping maps out-of-range rows to the nearest edge row; with gutter 2 and height 5,
            // rows -2..6 read source rows 0,0,0,1,2,3,4,4,4.
            int srcRow = Mth.clamp(row, 0, height - 1);
            for (int col = -gutter; col < width + gutter; col++) {
                int srcCol = Mth.clamp(col, 0, width - 1);
                int value = pixels.get(srcRow * width + srcCol) & 255;
                image.setPixel(x + col, y + row, grayscaleRgba(value));
            }
        }
    }

    private static int grayscaleRgba(int value) {
        // Alpha is always 255, and the coverage value is repeated in the three colour channels.
        return 255 << 24 | value << 16 | value << 8 | value;
    }
}
