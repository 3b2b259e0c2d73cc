package main.walksy.lib.core.render;

import main.walksy.lib.api.config.value.PixelGrid;
import main.walksy.lib.core.render.element.WLElement;
import main.walksy.lib.core.render.element.WLElementKind;
import main.walksy.lib.core.render.element.WLRect;
import main.walksy.lib.core.render.element.WLVertexSink;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2f;

/**
 * Renders a {@link PixelGrid}: each non-zero cell is a solid coloured square, with {@code gapSize} pixels of spacing
 * between them. Colours are read straight from the grid.
 *
 * <p>
 * Every cell is added to the active content stratum, or submitted through the graphics context when none is active,
 * so the grid honours clip and pose.
 */
public final class PixelGridRenderer {

    private PixelGridRenderer() {
    }

    /**
     * Draws {@code grid} with its top-left corner at {@code (x, y)}, each cell {@code pixelSize} pixels with
     * {@code gapSize} pixels of spacing. {@code blend} selects the colour blend mode: {@code true} inverts against the
     * backdrop; {@code false} stamps the cell colour as-is.
     */
    public static void render(WLGraphics2D graphics, PixelGrid grid, float x, float y, int pixelSize, int gapSize, boolean blend) {
        // True selects the INVERT pipeline, false selects plain FLAT.
        WLElementKind kind = blend ? WLElementKind.INVERT : WLElementKind.FLAT;
        // The pose is snapshotted once, so every cell shares it, and later pose changes do not
        // move cells that have already been queued.
        Matrix3x2f pose = new Matrix3x2f(graphics.pose());
        WLRect scissor = graphics.scissor();

        for (int gy = 0; gy < grid.getHeight(); gy++) {
            for (int gx = 0; gx < grid.getWidth(); gx++) {
                int color = grid.getColor(gx, gy);
                // Only the value 0 is skipped. A colour with zero alpha but non-zero RGB still
                // emits a quad.
                if (color == 0) {
                    continue;
                }

                // The cell stride is pixelSize + gapSize. With pixelSize 3 and gap 1, column 2
                // starts at x + 8.
                float px = x + gx * (pixelSize + gapSize);
                float py = y + gy * (pixelSize + gapSize);
                add(graphics, new CellQuad(kind, pose, px, py, px + pixelSize, py + pixelSize, color, scissor));
            }
        }
    }

    private static void add(WLGraphics2D graphics, WLElement element) {
        // Top takes precedence over popover, and popover over the plain stratum. The context is
        // used only when no stratum is active.
        if (WLRenderSystem.contentStratum().isTopActive()) {
            WLRenderSystem.contentStratum().addTop(element);
        } else if (WLRenderSystem.contentStratum().isPopoverActive()) {
            WLRenderSystem.contentStratum().addPopover(element);
        } else if (WLRenderSystem.contentStratum().isActive()) {
            WLRenderSystem.contentStratum().add(element);
        } else {
            graphics.context().submit(element);
        }
    }

    private record CellQuad(
        WLElementKind kind,
        Matrix3x2f pose,
        float x0,
        float y0,
        float x1,
        float y1,
        int col,
        @Nullable WLRect scissorArea,
        @Nullable WLRect bounds
    ) implements WLElement {

        private CellQuad(WLElementKind kind, Matrix3x2f pose, float x0, float y0, float x1, float y1, int col, @Nullable WLRect scissorArea) {
            // Bounds are computed once at construction from the captured pose and scissor.
            this(kind, pose, x0, y0, x1, y1, col, scissorArea, boundsOf(x0, y0, x1, y1, pose, scissorArea));
        }

        @Nullable
        private static WLRect boundsOf(float x0, float y0, float x1, float y1, Matrix3x2f pose, @Nullable WLRect scissor) {
            // The int casts truncate toward zero, so fractional cell edges can make the bound up
            // to one point short before the pose expands it.
            WLRect rect = new WLRect((int) x0, (int) y0, (int) (x1 - x0), (int) (y1 - y0))
                .transformMaxBounds(pose);
            return WLRect.clipped(rect, scissor);
        }

        @Override
        public void emit(WLVertexSink sink) {
            // One quad is written as four corners in order. The vertices carry position and colour
            // but no uv, which is enough for the untextured FLAT and INVERT kinds.
            sink.posed(this.pose, this.x0, this.y0).color(this.col);
            sink.posed(this.pose, this.x0, this.y1).color(this.col);
            sink.posed(this.pose, this.x1, this.y1).color(this.col);
            sink.posed(this.pose, this.x1, this.y0).color(this.col);
        }
    }
}
