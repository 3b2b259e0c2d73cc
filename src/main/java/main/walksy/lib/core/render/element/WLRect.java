/*
 * Integer screen rectangle used for clipping. intersection gives the overlapping area, or null
 * when the two rects do not overlap. transformMaxBounds maps a rect through a pose into the
 * axis-aligned box around the result, and clipped applies an optional scissor to a bounds rect.
 */
package main.walksy.lib.core.render.element;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2fc;

public record WLRect(int left, int top, int width, int height) {

    public int right() {
        return this.left + this.width;
    }

    public int bottom() {
        return this.top + this.height;
    }

    @Nullable
    public WLRect intersection(WLRect other) {
        int l = Math.max(this.left(), other.left());
        int t = Math.max(this.top(), other.top());
        int r = Math.min(this.right(), other.right());
        int b = Math.min(this.bottom(), other.bottom());
        // Rects that only touch or do not meet give l >= r or t >= b, so the result is null; e.g.
        // (0,0,10,10) and (10,0,5,5) give l = r = 10 and return null.
        return l < r && t < b ? new WLRect(l, t, r - l, b - t) : null;
    }

    /**
     * Axis-aligned bounds of this rect after applying a 2D affine {@code pose} transform.
     */
    public WLRect transformMaxBounds(Matrix3x2fc pose) {
        // All four corners are transformed because rotation or skew can make any of them the
        // extreme. Each uses x' = m00*x + m10*y + m20 and y' = m01*x + m11*y + m21.
        float ax = pose.m00() * this.left() + pose.m10() * this.top() + pose.m20();
        float ay = pose.m01() * this.left() + pose.m11() * this.top() + pose.m21();
        float bx = pose.m00() * this.right() + pose.m10() * this.top() + pose.m20();
        float by = pose.m01() * this.right() + pose.m11() * this.top() + pose.m21();
        float cx = pose.m00() * this.left() + pose.m10() * this.bottom() + pose.m20();
        float cy = pose.m01() * this.left() + pose.m11() * this.bottom() + pose.m21();
        float dx = pose.m00() * this.right() + pose.m10() * this.bottom() + pose.m20();
        float dy = pose.m01() * this.right() + pose.m11() * this.bottom() + pose.m21();
        float minX = Math.min(Math.min(ax, cx), Math.min(bx, dx));
        float maxX = Math.max(Math.max(ax, cx), Math.max(bx, dx));
        float minY = Math.min(Math.min(ay, cy), Math.min(by, dy));
        float maxY = Math.max(Math.max(ay, cy), Math.max(by, dy));
        // The origin is floored and the extent is ceiled separately; e.g. minX 1.5 and maxX 4.2
        // give left 1 and width ceil(2.7) = 3.
        return new WLRect((int)Math.floor(minX), (int)Math.floor(minY), (int)Math.ceil(maxX - minX), (int)Math.ceil(maxY - minY));
    }

    @Nullable
    public static WLRect clipped(WLRect bounds, @Nullable WLRect scissor) {
        // A null scissor means no clipping, so bounds comes back unchanged; otherwise the result
        // is null when the two rects do not overlap.
        return scissor != null ? scissor.intersection(bounds) : bounds;
    }
}
