/*
 * Bilinear blend of four corner colors at a point inside a rectangle; the point's position is
 * normalized into 0..1 on each axis.
 */
package main.walksy.lib.core.render.element;

import main.walksy.lib.core.utils.ColorUtils;

import net.minecraft.util.Mth;

final class GradientColor {
    private GradientColor() {
    }

    static int at(
            float x,
            float y,
            float x0,
            float y0,
            float x1,
            float y1,
            int colTL,
            int colTR,
            int colBR,
            int colBL
    ) {
        // Clamping makes points outside the rectangle take edge colors; x halfway between x0 and
        // x1 gives u = 0.5.
        float u = Mth.clamp((x - x0) / (x1 - x0), 0.0f, 1.0f);
        float v = Mth.clamp((y - y0) / (y1 - y0), 0.0f, 1.0f);
        int top = ColorUtils.lerpColor(colTL, colTR, u);
        int bottom = ColorUtils.lerpColor(colBL, colBR, u);
        // Blends the top and bottom edge colors by the vertical fraction.
        return ColorUtils.lerpColor(top, bottom, v);
    }
}
