/*
 * Builds a 2D affine map that stretches a rectangle's contents toward a pull vector and scales
 * them about the rectangle's centre, and keeps one such map as a static current value. of()
 * carries the pull and the rectangle through the pose and returns null when the style disables
 * stretching, the size is non-positive or the effect is too small. run() installs a stretch as
 * current only while its body runs and restores the previous value afterward, so nested runs
 * stack. Callers then map points through stretchedX and stretchedY.
 */
package main.walksy.lib.core.render;

import main.walksy.lib.core.gui.style.UiStyle;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2fc;

public final class ContentStretch {
    public static final float MAX_FRACTION = 0.6f;

    public static final float THIN = 0.3f;

    private static final float MIN_PULL = 0.001f;

    private static final float MIN_REACH = 0.05f;

    /**
     * Changed only by run, which restores the previous value even when the body throws.
     */
    private static @Nullable ContentStretch current;

    private final float m00;
    private final float m01;
    private final float m10;
    private final float m11;
    private final float tx;
    private final float ty;
    private final float reach;

    /**
     * Forms a symmetric matrix that scales by sa along the unit pull direction n and by sp across
     * it, times contentScale, with a translation chosen so the centre moves by half the clamped
     * pull. With zero pull, n defaults to (1,0) and len is 0, so sa = sp = 1 and only contentScale
     * applies about the centre.
     */
    private ContentStretch(float cx, float cy, float hx, float hy, float ux, float uy, float contentScale) {
        float raw = (float) Math.sqrt(ux * ux + uy * uy);
        float nx = raw > 0.0f ? ux / raw : 1.0f;
        float ny = raw > 0.0f ? uy / raw : 0.0f;
        float mx = -ny;
        float my = nx;

        // The pull is capped at 60% of the smaller half-extent; half-extents of 50 and 20 allow at
        // most 12.
        float max = MAX_FRACTION * Math.min(hx, hy);
        float len = Math.min(raw, max);

        // along and across are the half-widths measured along and across the pull, floored at 1e-6
        // to avoid dividing by zero. A 12-unit pull along x on half-extents 50 by 20 gives sa =
        // 1.12 and sp = 1 - 0.3 * 0.12 * 1 = 0.964.
        float along = Math.max(Math.abs(nx) * hx + Math.abs(ny) * hy, 1e-6f);
        float across = Math.max(Math.abs(mx) * hx + Math.abs(my) * hy, 1e-6f);
        float sa = 1.0f + len / (2.0f * along);
        float sp = 1.0f - THIN * (sa - 1.0f) * Math.min(1.0f, along / across);

        float k = contentScale;
        this.m00 = k * (sa * nx * nx + sp * mx * mx);
        this.m01 = k * (sa * nx * ny + sp * mx * my);
        this.m10 = this.m01;
        this.m11 = k * (sa * ny * ny + sp * my * my);
        this.tx = cx + nx * 0.5f * len - (this.m00 * cx + this.m01 * cy);
        this.ty = cy + ny * 0.5f * len - (this.m10 * cx + this.m11 * cy);
        // An estimate of how far content moves: the pull length plus the corner shift caused by
        // contentScale; of() rejects stretches below MIN_REACH.
        this.reach = len + Math.abs(k - 1.0f) * (hx + hy);
    }

    public static @Nullable ContentStretch of(Matrix3x2fc pose, float x, float y, float w, float h,
            float pullX, float pullY, float contentScale) {
        if (UiStyle.minecraft())
            return null;
        // Only the pose's linear part transforms the pull, and a pull shorter than MIN_PULL is
        // treated as zero.
        float sx = pose.m00() * pullX + pose.m10() * pullY;
        float sy = pose.m01() * pullX + pose.m11() * pullY;
        boolean pulled = sx * sx + sy * sy >= MIN_PULL * MIN_PULL;
        if (w <= 0.0f || h <= 0.0f)
            return null;
        // Two opposite corners are transformed to derive the centre and half-extents in pose
        // space.
        float x0 = pose.m00() * x + pose.m10() * y + pose.m20();
        float y0 = pose.m01() * x + pose.m11() * y + pose.m21();
        float x1 = pose.m00() * (x + w) + pose.m10() * (y + h) + pose.m20();
        float y1 = pose.m01() * (x + w) + pose.m11() * (y + h) + pose.m21();
        ContentStretch stretch = new ContentStretch(
                0.5f * (x0 + x1), 0.5f * (y0 + y1),
                0.5f * Math.abs(x1 - x0), 0.5f * Math.abs(y1 - y0),
                pulled ? sx : 0.0f, pulled ? sy : 0.0f,
                contentScale);
        return stretch.reach < MIN_REACH ? null : stretch;
    }

    public static @Nullable ContentStretch current() {
        return current;
    }

    public static void run(@Nullable ContentStretch stretch, Runnable body) {
        if (stretch == null) {
            body.run();
            return;
        }
        ContentStretch previous = current;
        current = stretch;
        try {
            body.run();
        } finally {
            current = previous;
        }
    }

    public float reach() {
        return this.reach;
    }

    public float stretchedX(float x, float y) {
        return this.m00 * x + this.m01 * y + this.tx;
    }

    public float stretchedY(float x, float y) {
        return this.m10 * x + this.m11 * y + this.ty;
    }
}
