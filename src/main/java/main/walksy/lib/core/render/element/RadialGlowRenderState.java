/*
 * FLAT-kind record that draws a glow as a fan of angular segments, each split radially into four
 * ring quads. Vertex alpha falls off quadratically from the center color's alpha to zero at the
 * radius, while RGB stays constant. The shorter constructor supplies 48 segments and computes
 * bounds the same way as the checker circle.
 */
package main.walksy.lib.core.render.element;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2fc;

@Environment(EnvType.CLIENT)
public record RadialGlowRenderState(Matrix3x2fc pose, float cx, float cy, float radius,
                                    int centerColor, int segments, @Nullable WLRect scissorArea,
                                    @Nullable WLRect bounds) implements WLElement {
    private static final int DEFAULT_SEGMENTS = 48;
    /**
     * Ring edges as fractions of the radius; five edges make four rings per segment.
     */
    private static final float[] RING_T = {0f, 0.25f, 0.5f, 0.75f, 1f};

    public RadialGlowRenderState(Matrix3x2fc pose, float cx, float cy, float radius, int centerColor,
                                 @Nullable WLRect scissorArea) {
        this(pose, cx, cy, radius, centerColor, DEFAULT_SEGMENTS, scissorArea, getBounds(cx, cy, radius, pose, scissorArea));
    }

    @Override
    public WLElementKind kind() {
        return WLElementKind.FLAT;
    }

    @Override
    public void emit(WLVertexSink sink) {
        int baseAlpha = (centerColor >>> 24) & 0xFF;
        int rgb = centerColor & 0x00FFFFFF;
        // Begins at angle 0; each segment joins the previous angle to the current one.
        float prevCos = 1f;
        float prevSin = 0f;
        // Produces segments × 4 quads; the default 48 gives 192 quads (768 vertices). Zero
        // segments emits nothing.
        for (int i = 1; i <= segments; i++) {
            double a = Math.PI * 2 * i / segments;
            float cos = (float) Math.cos(a);
            float sin = (float) Math.sin(a);
            for (int ring = 0; ring < RING_T.length - 1; ring++) {
                float t0 = RING_T[ring];
                float t1 = RING_T[ring + 1];
                int c0 = colorAt(rgb, baseAlpha, t0);
                int c1 = colorAt(rgb, baseAlpha, t1);
                float r0 = radius * t0;
                float r1 = radius * t1;
                // On the innermost ring t0 is 0, so both inner vertices sit on the center and the
                // quad collapses to a triangle.
                vertex(sink, cx + r0 * prevCos, cy + r0 * prevSin, c0);
                vertex(sink, cx + r1 * prevCos, cy + r1 * prevSin, c1);
                vertex(sink, cx + r1 * cos, cy + r1 * sin, c1);
                vertex(sink, cx + r0 * cos, cy + r0 * sin, c0);
            }
            prevCos = cos;
            prevSin = sin;
        }
    }

    private static int colorAt(int rgb, int baseAlpha, float t) {
        // Example: t = 0.5 gives falloff 0.25, so a base alpha of 255 becomes round(63.75) = 64;
        // at t = 1 alpha is 0.
        float falloff = (1f - t) * (1f - t);
        return (Math.round(baseAlpha * falloff)) << 24 | rgb;
    }

    private void vertex(WLVertexSink sink, float x, float y, int color) {
        sink.posed(pose, x, y).color(color);
    }

    private static @Nullable WLRect getBounds(float cx, float cy, float radius, Matrix3x2fc pose, @Nullable WLRect scissorArea) {
        // Same padded square as the checker circle: ceil radius plus one pixel, mapped through the
        // pose and clipped to the scissor.
        int r = (int) Math.ceil(radius) + 1;
        return WLRect.clipped(new WLRect((int) cx - r, (int) cy - r, r * 2, r * 2)
                .transformMaxBounds(pose), scissorArea);
    }

    @Override
    public @Nullable WLRect scissorArea() {
        return scissorArea;
    }

    @Override
    public @Nullable WLRect bounds() {
        return bounds;
    }
}
