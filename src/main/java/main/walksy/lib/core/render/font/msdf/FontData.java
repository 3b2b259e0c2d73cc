package main.walksy.lib.core.render.font.msdf;

import org.jetbrains.annotations.Nullable;

/**
 * Glyph records in the shape of an msdf-atlas-gen layout: plane bounds in em units with y up,
 * atlas bounds in atlas pixels with y down.
 */
final class FontData {
    private FontData() {}

    /**
     * Bounds are nullable; each record keeps the y direction of its own space, as stated above.
     */
    record GlyphData(int unicode, double advance, @Nullable BoundsData planeBounds, @Nullable BoundsData atlasBounds) {
    }

    /**
     * Edges in the order left, bottom, right, top.
     */
    record BoundsData(double left, double bottom, double right, double top) {
    }
}
