/*
 * Draws a plain textured quad: emit writes the four corners through sink.posed, each with its
 * matching UV corner and the same color. The constructor computes the clipped, posed bounds once.
 */
package main.walksy.lib.core.render.element;

import main.walksy.lib.core.render.gpu.WLTexture;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2fc;

/**
 * A textured quad, emitted through the state's pose.
 */
@Environment(EnvType.CLIENT)
public record WLBlitRenderState(
    WLElementKind kind,
    WLTexture texture,
    Matrix3x2fc pose,
    float x0, float y0, float x1, float y1,
    float u0, float u1, float v0, float v1,
    int color,
    @Nullable WLRect scissorArea,
    @Nullable WLRect bounds
) implements WLElement {

    /** Creates a textured quad and computes its posed bounds. */
    public WLBlitRenderState(
        WLElementKind kind, WLTexture texture, Matrix3x2fc pose,
        float x0, float y0, float x1, float y1,
        float u0, float u1, float v0, float v1,
        int color, @Nullable WLRect scissorArea
    ) {
        // Floors the first corner and ceils the second; x 1.5 to 10.2 gives left 1 and width 10.
        this(kind, texture, pose, x0, y0, x1, y1, u0, u1, v0, v1,
            color, scissorArea,
            getBounds(Mth.floor(x0), Mth.floor(y0), Mth.ceil(x1), Mth.ceil(y1), pose, scissorArea)
        );
    }

    @Override
    public void emit(final WLVertexSink sink) {
        // Corner order (x0,y0), (x0,y1), (x1,y1), (x1,y0), the same as the other quads.
        sink.posed(this.pose, this.x0, this.y0).uv(this.u0, this.v0).color(this.color);
        sink.posed(this.pose, this.x0, this.y1).uv(this.u0, this.v1).color(this.color);
        sink.posed(this.pose, this.x1, this.y1).uv(this.u1, this.v1).color(this.color);
        sink.posed(this.pose, this.x1, this.y0).uv(this.u1, this.v0).color(this.color);
    }

    @Nullable
    private static WLRect getBounds(final int x0, final int y0, final int x1, final int y1, final Matrix3x2fc pose, @Nullable final WLRect scissorArea) {
        // Poses the pixel rectangle, takes its maximum axis-aligned bounds and clips them to the
        // scissor.
        return WLRect.clipped(new WLRect(x0, y0, x1 - x0, y1 - y0).transformMaxBounds(pose), scissorArea);
    }
}
