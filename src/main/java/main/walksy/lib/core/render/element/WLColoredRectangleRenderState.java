/*
 * Draws a flat, untextured quad whose top edge takes col1 and bottom edge col2, so the sink
 * interpolates a vertical blend. The constructor orders the corners before computing bounds, so
 * flipped coordinates still give a correct box.
 */
package main.walksy.lib.core.render.element;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2fc;

/**
 * A flat quad with a vertical gradient from {@code col1} at {@code y0} to
 * {@code col2} at {@code y1}, emitted through the state's pose.
 */
@Environment(EnvType.CLIENT)
public record WLColoredRectangleRenderState(
    Matrix3x2fc pose,
    float x0, float y0, float x1, float y1,
    int col1, int col2,
    @Nullable WLRect scissorArea,
    @Nullable WLRect bounds
) implements WLElement {

    /** Creates a flat quad and computes its posed bounds. */
    public WLColoredRectangleRenderState(
        Matrix3x2fc pose, float x0, float y0, float x1, float y1, int col1, int col2, @Nullable WLRect scissorArea
    ) {
        // Orders the corners first: x0 10.5 and x1 2.2 give left 2 and right 11.
        this(pose, x0, y0, x1, y1, col1, col2, scissorArea,
            getBounds(
                Mth.floor(Math.min(x0, x1)), Mth.floor(Math.min(y0, y1)),
                Mth.ceil(Math.max(x0, x1)), Mth.ceil(Math.max(y0, y1)),
                pose, scissorArea
            )
        );
    }

    @Override
    public WLElementKind kind() {
        return WLElementKind.FLAT;
    }

    @Override
    public void emit(final WLVertexSink sink) {
        // No UV is set because FLAT uses the position-color format; the y0 corners take col1 and
        // the y1 corners take col2.
        sink.posed(this.pose, this.x0, this.y0).color(this.col1);
        sink.posed(this.pose, this.x0, this.y1).color(this.col2);
        sink.posed(this.pose, this.x1, this.y1).color(this.col2);
        sink.posed(this.pose, this.x1, this.y0).color(this.col1);
    }

    @Nullable
    private static WLRect getBounds(final int x0, final int y0, final int x1, final int y1, final Matrix3x2fc pose, @Nullable final WLRect scissorArea) {
        return WLRect.clipped(new WLRect(x0, y0, x1 - x0, y1 - y0).transformMaxBounds(pose), scissorArea);
    }
}
