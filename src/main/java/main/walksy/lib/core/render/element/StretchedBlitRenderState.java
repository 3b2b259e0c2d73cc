/*
 * Draws a textured quad whose corners are posed by hand and then moved through a ContentStretch
 * before reaching the sink. The constructor computes bounds once via stretchedBounds, which
 * RoundedBlitRenderState also uses for its stretched case. Each of the four vertices pairs one
 * rectangle corner with the matching UV corner.
 */
package main.walksy.lib.core.render.element;

import main.walksy.lib.core.render.ContentStretch;
import main.walksy.lib.core.render.gpu.WLTexture;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2fc;

/**
 * stretch is used by every vertex and by stretchedBounds, so it must be non-null.
 */
@Environment(EnvType.CLIENT)
public record StretchedBlitRenderState(
    WLElementKind kind,
    WLTexture texture,
    Matrix3x2fc pose,
    float x0, float y0, float x1, float y1,
    float u0, float u1, float v0, float v1,
    int color,
    ContentStretch stretch,
    @Nullable WLRect scissorArea,
    @Nullable WLRect bounds
) implements WLElement {

    /** Creates a stretched textured rectangle and computes its stretched bounds. */
    public StretchedBlitRenderState(
        WLElementKind kind, WLTexture texture, Matrix3x2fc pose,
        float x0, float y0, float x1, float y1,
        float u0, float u1, float v0, float v1,
        int color, ContentStretch stretch, @Nullable WLRect scissorArea
    ) {
        this(kind, texture, pose, x0, y0, x1, y1, u0, u1, v0, v1,
            color, stretch, scissorArea,
            stretchedBounds(x0, y0, x1, y1, pose, stretch, scissorArea)
        );
    }

    @Override
    public void emit(final WLVertexSink vertices) {
        // Corner order (x0,y0), (x0,y1), (x1,y1), (x1,y0), the same as the other quad elements.
        this.vertex(vertices, this.x0, this.y0, this.u0, this.v0);
        this.vertex(vertices, this.x0, this.y1, this.u0, this.v1);
        this.vertex(vertices, this.x1, this.y1, this.u1, this.v1);
        this.vertex(vertices, this.x1, this.y0, this.u1, this.v0);
    }

    private void vertex(final WLVertexSink vertices, final float x, final float y, final float u, final float v) {
        // Affine 3×2 pose: m00/m10 and m01/m11 are the linear part, and m20/m21 the translation.
        final float posedX = this.pose.m00() * x + this.pose.m10() * y + this.pose.m20();
        final float posedY = this.pose.m01() * x + this.pose.m11() * y + this.pose.m21();

        vertices.vertex(this.stretch.stretchedX(posedX, posedY), this.stretch.stretchedY(posedX, posedY))
            .uv(u, v)
            .color(this.color);
    }

    @Nullable
    static WLRect stretchedBounds(
        final float x0, final float y0, final float x1, final float y1,
        final Matrix3x2fc pose,
        final ContentStretch stretch,
        @Nullable final WLRect scissorArea
    ) {
        // Reach rounded up to whole pixels; a reach of 2.3 adds 3 on each side, so width and
        // height each grow by 6.
        final int grow = (int) Math.ceil(stretch.reach());
        // Min and max make swapped corners still produce a non-negative size.
        final int left = (int) Math.floor(Math.min(x0, x1));
        final int top = (int) Math.floor(Math.min(y0, y1));
        final int right = (int) Math.ceil(Math.max(x0, x1));
        final int bottom = (int) Math.ceil(Math.max(y0, y1));
        // The margin is added after posing, so it is in screen pixels and not scaled by the pose.
        final WLRect posed = new WLRect(left, top, right - left, bottom - top).transformMaxBounds(pose);
        final WLRect bounds = new WLRect(
            posed.left() - grow,
            posed.top() - grow,
            posed.width() + 2 * grow,
            posed.height() + 2 * grow
        );
        return WLRect.clipped(bounds, scissorArea);
    }
}
