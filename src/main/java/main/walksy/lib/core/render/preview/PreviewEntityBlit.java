/*
 * Describes one textured quad that copies a preview render target into the GUI. The constructor
 * fixes the corners, texture coordinates, tint and clipped bounds, adjusting v to the render
 * system's target orientation. The texture is attached later through texture(WLTexture), and emit
 * writes the four vertices to a WLVertexSink only once it is set.
 */
package main.walksy.lib.core.render.preview;

import main.walksy.lib.core.render.WLRenderSystem;
import main.walksy.lib.core.render.element.WLElement;
import main.walksy.lib.core.render.element.WLElementKind;
import main.walksy.lib.core.render.element.WLRect;
import main.walksy.lib.core.render.element.WLVertexSink;
import main.walksy.lib.core.render.gpu.WLTexture;

import org.jetbrains.annotations.Nullable;

/**
 * One ready-made textured rect (4 vertices in GUI coordinates) for a
 * preview-target blit, drawn with a premultiplied alpha tint.
 */
public final class PreviewEntityBlit implements WLElement {

    private final float x0;
    private final float y0;
    private final float x1;
    private final float y1;
    private final float u0;
    private final float v0;
    private final float u1;
    private final float v1;
    private final int tint;
    private final @Nullable WLRect scissorArea;
    private final @Nullable WLRect bounds;

    private @Nullable WLTexture texture;

    public PreviewEntityBlit(
            final float x0,
            final float y0,
            final float x1,
            final float y1,
            final float alpha,
            final @Nullable WLRect scissorArea
    ) {
        // Samples the whole texture with v0 = 1 and v1 = 0; after the flip in the full
        // constructor, a top-down target ends up with v0 = 0 and v1 = 1.
        this(x0, y0, x1, y1, 0.0f, 1.0f, 1.0f, 0.0f, alpha, scissorArea);
    }

    public PreviewEntityBlit(
            final float x0,
            final float y0,
            final float x1,
            final float y1,
            final float u0,
            final float v0,
            final float u1,
            final float v1,
            final float alpha,
            final @Nullable WLRect scissorArea
    ) {
        this.x0 = x0;
        this.y0 = y0;
        this.x1 = x1;
        this.y1 = y1;
        this.u0 = u0;
        // Flip v when render targets are stored top-down.
        this.v0 = WLRenderSystem.renderTargetsBottomUp() ? v0 : 1.0f - v0;
        this.u1 = u1;
        this.v1 = WLRenderSystem.renderTargetsBottomUp() ? v1 : 1.0f - v1;
        // Alpha is clamped to 0..1 and scaled to a byte that goes into every channel,
        // premultiplied white: alpha 0.5 rounds 127.5 to 128 and gives the tint 0x80808080.
        int a = Math.round(255.0f * Math.max(0.0f, Math.min(1.0f, alpha)));
        this.tint = a << 24 | a << 16 | a << 8 | a;
        this.scissorArea = scissorArea;
        // Floors the start and ceils the end so fractional edges stay covered: x0 = 10.4 and x1 =
        // 20.2 give x 10 and width 11, before clipping to the scissor area.
        int bx = (int) Math.floor(x0);
        int by = (int) Math.floor(y0);
        this.bounds = WLRect.clipped(new WLRect(bx, by, (int) Math.ceil(x1) - bx, (int) Math.ceil(y1) - by), scissorArea);
    }

    public void texture(final WLTexture texture) {
        this.texture = texture;
    }

    @Override
    public WLElementKind kind() {
        // Matches the tint, whose colour channels already carry the alpha.
        return WLElementKind.PREMULTIPLIED;
    }

    @Override
    public @Nullable WLTexture texture() {
        return texture;
    }

    @Override
    public @Nullable WLRect scissorArea() {
        return this.scissorArea;
    }

    @Override
    public @Nullable WLRect bounds() {
        return this.bounds;
    }

    /** Emits the 4 corners; emits nothing until a texture is set. */
    @Override
    public void emit(final WLVertexSink sink) {
        if (this.texture == null) return;
        // Corners go (x0,y0), (x0,y1), (x1,y1), (x1,y0), walking the rectangle's edge with each
        // vertex paired to its matching uv corner.
        sink.vertex(this.x0, this.y0).uv(u0, v0).color(this.tint);
        sink.vertex(this.x0, this.y1).uv(u0, v1).color(this.tint);
        sink.vertex(this.x1, this.y1).uv(u1, v1).color(this.tint);
        sink.vertex(this.x1, this.y0).uv(u1, v0).color(this.tint);
    }
}
