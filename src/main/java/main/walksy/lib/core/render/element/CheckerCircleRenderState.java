/*
 * Record for a circle drawn as a single CHECKER-kind quad. emit produces four posed vertices that
 * cover the circle's bounding square, with uv corners at ±1 and a color that carries only alpha.
 * The shorter constructor computes the bounds from center, radius, pose and scissor.
 */
package main.walksy.lib.core.render.element;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2fc;

@Environment(EnvType.CLIENT)
public record CheckerCircleRenderState(Matrix3x2fc pose, float cx, float cy, float radius, float alpha,
                                       boolean flip, @Nullable WLRect scissorArea,
                                       @Nullable WLRect bounds) implements WLElement {
    public CheckerCircleRenderState(Matrix3x2fc pose, float cx, float cy, float radius, float alpha, boolean flip,
                                    @Nullable WLRect scissorArea) {
        this(pose, cx, cy, radius, alpha, flip, scissorArea, getBounds(cx, cy, radius, pose, scissorArea));
    }

    @Override
    public WLElementKind kind() {
        return WLElementKind.CHECKER;
    }

    @Override
    public void emit(WLVertexSink sink) {
        // A negative radius counts as zero, and any radius up to 0.01 emits no vertices.
        float r = Math.max(0f, radius);
        if (r <= 0.01f) return;
        // Negating u mirrors the quad's uv horizontally.
        float u = flip ? -1.0f : 1.0f;
        // Alpha is clamped to 0..1 and placed in the top byte with RGB left at zero; for example,
        // 0.5 gives round(127.5) = 128, which is 0x80000000.
        int color = Math.round(Math.max(0f, Math.min(1f, alpha)) * 255f) << 24;
        vertex(sink, cx - r, cy - r, -u, -1.0f, color);
        vertex(sink, cx - r, cy + r, -u, 1.0f, color);
        vertex(sink, cx + r, cy + r, u, 1.0f, color);
        vertex(sink, cx + r, cy - r, u, -1.0f, color);
    }

    private void vertex(WLVertexSink sink, float x, float y, float u, float v, int color) {
        sink.posed(pose, x, y).uv(u, v).color(color);
    }

    private static @Nullable WLRect getBounds(float cx, float cy, float radius, Matrix3x2fc pose, @Nullable WLRect scissorArea) {
        // Rounds the radius up and adds one pixel of margin; a radius of 4.2 gives r = 6, a
        // 12-wide square starting 6 left of the truncated cx.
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
