/*
 * Builds the vertices of an untextured rounded rectangle whose color blends between four corner
 * colors. emit clamps the radius, then writes three bands and four corner squares. Band vertices
 * get UV 0,0; corner vertices get their offset from the arc center in radius units as UV, which is
 * 1 along the arc and √2 at the outer corner. Every vertex takes its color from GradientColor.at
 * over the whole rectangle, so the blend stays continuous across pieces. When the four colors are
 * not all equal, each piece is split into grid cells so more vertices sample the gradient.
 */
package main.walksy.lib.core.render.element;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2fc;

/**
 * A rounded rectangle with a four-corner color gradient: three bands plus four
 * quarter-circle corner squares, split into grid cells when the colors differ.
 * Corner vertices carry their offset from the corner center, in radius units, as UV.
 */
@Environment(EnvType.CLIENT)
public record RoundedGradientRectangleState(
    Matrix3x2fc pose,
    float x0, float y0, float x1, float y1,
    int colTL, int colTR, int colBR, int colBL,
    float radius,
    @Nullable WLRect scissorArea,
    @Nullable WLRect bounds
) implements WLElement {
    /**
     * Largest cell side when subdividing; a 35-unit-wide band gets ceil(3.5) = 4 columns of 8.75.
     */
    private static final float GRID_CELL = 10.0F;

    /** Creates a rounded gradient rectangle and computes its posed bounds. */
    public RoundedGradientRectangleState(
        Matrix3x2fc pose,
        float x0, float y0, float x1, float y1,
        int colTL, int colTR, int colBR, int colBL,
        float radius, @Nullable WLRect scissorArea
    ) {
        // Pads the pixel rectangle by one pixel on every side before posing and clipping.
        this(pose, x0, y0, x1, y1, colTL, colTR, colBR, colBL, radius, scissorArea,
            getBounds(Mth.floor(x0) - 1, Mth.floor(y0) - 1, Mth.ceil(x1) + 1, Mth.ceil(y1) + 1, pose, scissorArea)
        );
    }

    @Override
    public WLElementKind kind() {
        // The kind is always CORNER; the texture stays the interface default of null.
        return WLElementKind.CORNER;
    }

    @Override
    public void emit(final WLVertexSink sink) {
        final float hw = Math.abs(this.x1 - this.x0) * 0.5F;
        final float hh = Math.abs(this.y1 - this.y0) * 0.5F;
        final float r = Math.max(0.0F, Math.min(this.radius, Math.min(hw, hh)));

        // A near-zero radius draws one band over the whole rectangle, still split into grid cells
        // if the colors differ.
        if (r <= 0.01F) { this.band(sink, this.x0, this.y0, this.x1, this.y1); return; }

        // Middle band at full width, then top and bottom strips between the corner squares.
        this.band(sink, this.x0, this.y0 + r, this.x1, this.y1 - r);
        this.band(sink, this.x0 + r, this.y0, this.x1 - r, this.y0 + r);
        this.band(sink, this.x0 + r, this.y1 - r, this.x1 - r, this.y1);

        // The signs pick the quadrant next to the center that the corner square fills: negative
        // extends toward smaller x or y.
        this.corner(sink, this.x0 + r, this.y0 + r, r, -1.0F, -1.0F); // top-left
        this.corner(sink, this.x1 - r, this.y0 + r, r, 1.0F, -1.0F); // top-right
        this.corner(sink, this.x1 - r, this.y1 - r, r, 1.0F, 1.0F); // bottom-right
        this.corner(sink, this.x0 + r, this.y1 - r, r, -1.0F, 1.0F); // bottom-left
    }

    /** A gradient band, split into grid cells unless the color is uniform. */
    private void band(final WLVertexSink sink, final float ax, final float ay, final float bx, final float by) {
        final float w = bx - ax;
        final float h = by - ay;
        // Skips empty pieces, for example the middle band when r equals half the height.
        if (w <= 0.0F || h <= 0.0F) { return; }

        final boolean uniform = this.uniformColor();
        // Equal colors need one quad; otherwise ceil(w / GRID_CELL) columns, with at least one.
        final int cols = uniform ? 1 : Math.max(1, (int) Math.ceil(w / GRID_CELL));
        final int rows = uniform ? 1 : Math.max(1, (int) Math.ceil(h / GRID_CELL));

        for (int row = 0; row < rows; row++)
        {
            // Each cell edge is computed from the whole span rather than by adding a step each
            // time.
            final float y0 = ay + h * row / rows;
            final float y1 = ay + h * (row + 1) / rows;
            for (int col = 0; col < cols; col++)
            {
                final float x0 = ax + w * col / cols;
                final float x1 = ax + w * (col + 1) / cols;
                this.flatVertex(sink, x0, y0);
                this.flatVertex(sink, x0, y1);
                this.flatVertex(sink, x1, y1);
                this.flatVertex(sink, x1, y0);
            }
        }
    }

    private void corner(final WLVertexSink sink, final float cx, final float cy, final float r, final float signX, final float signY) {
        // Cells per side come from the radius: r = 25 gives 3 cells of about 8.33.
        final int cells = this.uniformColor() ? 1 : Math.max(1, (int) Math.ceil(r / GRID_CELL));
        final float step = r / cells;
        // (qx0, qy0) is the smaller corner of the r×r square; a negative sign places it r before
        // the center.
        final float qx0 = signX < 0.0F ? cx - r : cx;
        final float qy0 = signY < 0.0F ? cy - r : cy;

        for (int row = 0; row < cells; row++)
        {
            final float y0 = qy0 + step * row;
            final float y1 = qy0 + step * (row + 1);
            for (int col = 0; col < cells; col++)
            {
                final float x0 = qx0 + step * col;
                final float x1 = qx0 + step * (col + 1);
                this.cornerVertex(sink, x0, y0, cx, cy, r);
                this.cornerVertex(sink, x0, y1, cx, cy, r);
                this.cornerVertex(sink, x1, y1, cx, cy, r);
                this.cornerVertex(sink, x1, y0, cx, cy, r);
            }
        }
    }

    private void flatVertex(final WLVertexSink sink, final float x, final float y) {
        // Flat pieces carry UV 0,0, the value a corner center has.
        sink.posed(this.pose, x, y).uv(0.0F, 0.0F).color(this.colorAt(x, y));
    }

    /**
     * The top-left outer corner (cx-r, cy-r) gets UV (-1,-1), and the center gets (0,0).
     */
    private void cornerVertex(final WLVertexSink sink, final float x, final float y, final float cx, final float cy, final float r) {
        // UV is the offset from the corner center in radius units.
        sink.posed(this.pose, x, y).uv((x - cx) / r, (y - cy) / r).color(this.colorAt(x, y));
    }

    private boolean uniformColor() {
        // Exact ARGB equality; colors that differ in alpha alone still count as a gradient.
        return this.colTL == this.colTR && this.colTR == this.colBR && this.colBR == this.colBL;
    }

    private int colorAt(final float x, final float y) {
        // Colors are evaluated against the full rectangle's bounds, not the piece's own, which
        // keeps adjacent pieces matching on shared edges.
        return GradientColor.at(x, y, this.x0, this.y0, this.x1, this.y1, this.colTL, this.colTR, this.colBR, this.colBL);
    }

    @Nullable
    private static WLRect getBounds(final int x0, final int y0, final int x1, final int y1, final Matrix3x2fc pose, @Nullable final WLRect scissorArea) {
        return WLRect.clipped(new WLRect(x0, y0, x1 - x0, y1 - y0).transformMaxBounds(pose), scissorArea);
    }
}
