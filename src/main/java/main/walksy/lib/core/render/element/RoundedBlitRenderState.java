/*
 * Builds the vertices of a textured rectangle with rounded corners as quads written into a
 * WLVertexSink. emit first clamps the radius to half the shorter side. It then takes one of three
 * paths: a single plain quad, flat quads plus corner squares whose vertex colors carry
 * corner-local coordinates (ROUNDED_TEXTURED), or flat quads plus triangle fans that trace each
 * quarter circle. Every vertex passes through vertex(), which derives UV linearly from position
 * across the whole rectangle, so the pieces sample the texture without seams. The shorter
 * constructors supply the segment count and compute the clipped bounds once, using stretched
 * bounds when a stretch is given.
 */
package main.walksy.lib.core.render.element;

import main.walksy.lib.core.render.ContentStretch;
import main.walksy.lib.core.render.gpu.WLTexture;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2fc;

/**
 * A textured quad with rounded corners: a middle band, top and bottom strips and four
 * corners. Vertices are posed through the state's matrix and, if a stretch is set,
 * stretched afterwards.
 */
@Environment(EnvType.CLIENT)
public record RoundedBlitRenderState(
    WLElementKind kind,
    WLTexture texture,
    Matrix3x2fc pose,
    float x0, float y0, float x1, float y1,
    float u0, float u1, float v0, float v1,
    int color,
    float radius,
    int segments,
    @Nullable ContentStretch stretch,
    @Nullable WLRect scissorArea,
    @Nullable WLRect bounds
) implements WLElement {
    /**
     * Number of fan triangles per quarter circle on the non-smooth corner path; only the shorter
     * constructors use it, and the canonical constructor takes any count.
     */
    private static final int DEFAULT_SEGMENTS = 12;

    /** Creates a rounded unstretched textured rectangle. */
    public RoundedBlitRenderState(
        WLElementKind kind, WLTexture texture, Matrix3x2fc pose,
        float x0, float y0, float x1, float y1,
        float u0, float u1, float v0, float v1,
        int color, float radius, @Nullable WLRect scissorArea
    ) {
        // Passes a null stretch, so the delegate computes bounds from the posed pixel rectangle
        // instead of the stretched one.
        this(kind, texture, pose, x0, y0, x1, y1, u0, u1, v0, v1,
            color, radius, null, scissorArea
        );
    }

    /** Creates a rounded textured rectangle, stretched if {@code stretch} is set. */
    public RoundedBlitRenderState(
        WLElementKind kind, WLTexture texture, Matrix3x2fc pose,
        float x0, float y0, float x1, float y1,
        float u0, float u1, float v0, float v1,
        int color, float radius, @Nullable ContentStretch stretch, @Nullable WLRect scissorArea
    ) {
        // Bounds are fixed here once. With a stretch they come from
        // StretchedBlitRenderState.stretchedBounds, which widens them by the stretch's reach.
        // Without one, the corners are floored and ceiled to whole pixels, posed and clipped to
        // the scissor.
        this(kind, texture, pose, x0, y0, x1, y1, u0, u1, v0, v1,
            color, radius, DEFAULT_SEGMENTS, stretch, scissorArea,
            stretch != null
                ? StretchedBlitRenderState.stretchedBounds(x0, y0, x1, y1, pose, stretch, scissorArea)
                : getBounds(Mth.floor(x0), Mth.floor(y0), Mth.ceil(x1), Mth.ceil(y1), pose, scissorArea)
        );
    }

    @Override
    public void emit(final WLVertexSink sink) {
        // Half extents cap the radius so opposite corners never overlap; a 40×10 rectangle with
        // radius 8 has hh 5, so r becomes 5.
        final float hw = Math.abs(this.x1 - this.x0) * 0.5F;
        final float hh = Math.abs(this.y1 - this.y0) * 0.5F;
        // Any negative radius clamps to 0 and takes the plain-quad path below.
        final float r = Math.max(0.0F, Math.min(this.radius, Math.min(hw, hh)));

        // A (near-)zero radius degenerates to a plain textured quad.
        if (r <= 0.01F) {
            this.rect(sink, this.x0, this.y0, this.x1, this.y1);
            return;
        }

        // The rounded-textured kind encodes corner-local coordinates in the vertex color.
        if (this.kind == WLElementKind.ROUNDED_TEXTURED) {
            this.emitSmooth(sink, r);
            return;
        }

        // Otherwise the corners are triangle fans around the corner centers.

        // Middle band: full width, between the corners.
        this.rect(sink, this.x0, this.y0 + r, this.x1, this.y1 - r);
        // Top and bottom strips between the corners.
        this.rect(sink, this.x0 + r, this.y0, this.x1 - r, this.y0 + r);
        this.rect(sink, this.x0 + r, this.y1 - r, this.x1 - r, this.y1);

        // Angles run with y growing downward, so π points left and 3π/2 points up; each call
        // sweeps one quarter turn, ending where the next corner's sweep begins.
        this.corner(sink, this.x0 + r, this.y0 + r, r, (float) Math.PI, 3.0F * ((float) Math.PI / 2.0F)); // top-left
        this.corner(sink, this.x1 - r, this.y0 + r, r, 3.0F * ((float) Math.PI / 2.0F), 2.0F * (float) Math.PI); // top-right
        this.corner(sink, this.x1 - r, this.y1 - r, r, 0.0F, (float) Math.PI / 2.0F); // bottom-right
        this.corner(sink, this.x0 + r, this.y1 - r, r, (float) Math.PI / 2.0F, (float) Math.PI); // bottom-left
    }

    /**
     * Emits the same three flat rectangles as the fan path, but each corner is one full r×r
     * square; the curve is not in the geometry, only in the per-vertex local coordinates the
     * square's colors carry.
     */
    private void emitSmooth(final WLVertexSink sink, final float r) {
        this.rect(sink, this.x0, this.y0 + r, this.x1, this.y1 - r);
        this.rect(sink, this.x0 + r, this.y0, this.x1 - r, this.y0 + r);
        this.rect(sink, this.x0 + r, this.y1 - r, this.x1 - r, this.y1);

        // Each call passes the corner square's smaller corner (ax, ay) and larger corner (bx, by).
        this.smoothCorner(sink, this.x0, this.y0, this.x0 + r, this.y0 + r, r);
        this.smoothCorner(sink, this.x1 - r, this.y0, this.x1, this.y0 + r, r);
        this.smoothCorner(sink, this.x1 - r, this.y1 - r, this.x1, this.y1, r);
        this.smoothCorner(sink, this.x0, this.y1 - r, this.x0 + r, this.y1, r);
    }

    private void smoothCorner(final WLVertexSink sink, final float ax, final float ay, final float bx, final float by, final float r) {
        // Picks the square's inner corner as the arc center. For the top-left square (x0,
        // y0)-(x0+r, y0+r), ax equals x0, so cx is x0+r; for the top-right square, ax is x1-r, so
        // cx stays x1-r. The same test on y0 picks cy.
        final float cx = ax == this.x0 ? bx : ax;
        final float cy = ay == this.y0 ? by : ay;

        // Vertex order matches rect(): (min,min), (min,max), (max,max), (max,min).
        this.vertex(sink, ax, ay, this.localColor(ax, ay, cx, cy, r));
        this.vertex(sink, ax, by, this.localColor(ax, by, cx, cy, r));
        this.vertex(sink, bx, by, this.localColor(bx, by, cx, cy, r));
        this.vertex(sink, bx, ay, this.localColor(bx, ay, cx, cy, r));
    }

    private int localColor(final float x, final float y, final float cx, final float cy, final float r) {
        // Distance from the center along each axis, as a fraction of r, scaled to 0..255 and
        // capped at 1. With r = 8, an offset of 4 gives 127.5, which rounds to 128, and an offset
        // of 8 gives 255.
        final int localX = Math.round(Math.min(1.0F, Math.abs(x - cx) / r) * 255.0F);
        final int localY = Math.round(Math.min(1.0F, Math.abs(y - cy) / r) * 255.0F);

        // Keeps only the element's alpha: red holds localX, green holds localY and blue is zero,
        // so this path drops the element's RGB tint.
        return (this.color & 0xFF000000) | (localX << 16) | (localY << 8);
    }

    private void rect(final WLVertexSink sink, final float ax, final float ay, final float bx, final float by) {
        // On the ROUNDED_TEXTURED path, band quads keep only the alpha and zero RGB, which is the
        // same value a corner center carries (local 0,0).
        final int color = this.kind == WLElementKind.ROUNDED_TEXTURED ? this.color & 0xFF000000 : this.color;

        this.vertex(sink, ax, ay, color);
        this.vertex(sink, ax, by, color);
        this.vertex(sink, bx, by, color);
        this.vertex(sink, bx, ay, color);
    }

    /**
     * Builds a fan from angleStart to angleEnd in `segments` steps; each step reuses the previous
     * rim point, so there are no gaps between triangles. A segment count of 0 or less emits
     * nothing.
     */
    private void corner(final WLVertexSink sink, final float cx, final float cy, final float r, final float angleStart, final float angleEnd) {
        float prevX = cx + r * (float) Math.cos(angleStart);
        float prevY = cy + r * (float) Math.sin(angleStart);

        for (int i = 1; i <= this.segments; i++)
        {
            // Linear in i: with 12 segments over a quarter turn, each step advances π/24, which is
            // 7.5°.
            final float t = angleStart + (angleEnd - angleStart) * i / this.segments;
            final float x = cx + r * (float) Math.cos(t);
            final float y = cy + r * (float) Math.sin(t);

            // One fan triangle, emitted as a quad with the center repeated.
            this.vertex(sink, cx, cy, this.color);
            this.vertex(sink, x, y, this.color);
            this.vertex(sink, prevX, prevY, this.color);
            this.vertex(sink, cx, cy, this.color);

            // Carries the rim point forward so the next triangle shares this edge.
            prevX = x;
            prevY = y;
        }
    }

    /** Interpolates the UV from the position; posed through {@link #pose}, then stretched if set. */
    private void vertex(final WLVertexSink sink, final float x, final float y, final int color) {
        // UV is a linear map over the full rectangle, so arc points sample the texture where they
        // lie and the image is cropped by the curve, not squeezed. A vertex at the horizontal
        // midpoint gets u = (u0+u1)/2.
        final float u = this.u0 + (x - this.x0) / (this.x1 - this.x0) * (this.u1 - this.u0);
        final float v = this.v0 + (y - this.y0) / (this.y1 - this.y0) * (this.v1 - this.v0);

        if (this.stretch == null)
        {
            sink.posed(this.pose, x, y).uv(u, v).color(color);
            return;
        }

        // Applies the 3×2 affine pose by hand (m20 and m21 are the translation) so the stretch
        // acts on posed screen coordinates; the unstretched path leaves posing to sink.posed.
        final float px = this.pose.m00() * x + this.pose.m10() * y + this.pose.m20();
        final float py = this.pose.m01() * x + this.pose.m11() * y + this.pose.m21();

        sink.vertex(this.stretch.stretchedX(px, py), this.stretch.stretchedY(px, py))
            .uv(u, v)
            .color(color);
    }

    /**
     * Poses the pixel rectangle, takes its axis-aligned maximum bounds and returns WLRect.clipped
     * against the scissor; the result may be null.
     */
    @Nullable
    private static WLRect getBounds(final int x0, final int y0, final int x1, final int y1, final Matrix3x2fc pose, @Nullable final WLRect scissorArea) {
        return WLRect.clipped(new WLRect(x0, y0, x1 - x0, y1 - y0).transformMaxBounds(pose), scissorArea);
    }
}
