/*
 * Adapts a vanilla GuiElementRenderState to WLElement. The constructor derives the texture from
 * the state's first texture slot and picks the kind from that texture and the pipeline. It also
 * converts the scissor and bounds once through GuiContext.rect. On emit, the state builds its own
 * vertices into a VertexConsumer adapter that forwards position, color and first UV to the sink.
 */
package main.walksy.lib.core.render.element;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import main.walksy.lib.core.render.GuiContext;
import main.walksy.lib.core.render.gpu.WLTexture;

import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;

import org.jetbrains.annotations.Nullable;

public final class VanillaElement implements WLElement {
    private final GuiElementRenderState state;
    private final WLElementKind kind;
    @Nullable private final WLTexture texture;
    @Nullable private final WLRect scissor;
    @Nullable private final WLRect bounds;

    public VanillaElement(final GuiElementRenderState state) {
        this.state = state;
        final TextureSetup setup = state.textureSetup();
        // Wraps the first texture slot with its sampler; an empty slot leaves the texture null,
        // which makes the element FLAT.
        this.texture = setup.texure0() == null ? null : WLTexture.wrap(setup.texure0(), setup.sampler0());
        final RenderPipeline pipeline = state.pipeline();
        // Checked in order: no texture gives FLAT, then the premultiplied-alpha pipeline gives
        // PREMULTIPLIED, the grayscale text pipeline gives GRAYSCALE, and any other textured
        // pipeline gives TEXTURED. Pipelines are compared by identity.
        this.kind = this.texture == null ? WLElementKind.FLAT
            : pipeline == RenderPipelines.GUI_TEXTURED_PREMULTIPLIED_ALPHA ? WLElementKind.PREMULTIPLIED
            : pipeline == RenderPipelines.GUI_TEXT_GRAYSCALE ? WLElementKind.GRAYSCALE
            : WLElementKind.TEXTURED;
        this.scissor = GuiContext.rect(state.scissorArea());
        this.bounds = GuiContext.rect(state.bounds());
    }

    public GuiElementRenderState state() {
        return this.state;
    }

    @Override
    public WLElementKind kind() {
        return this.kind;
    }

    @Override
    @Nullable
    public WLTexture texture() {
        return this.texture;
    }

    @Override
    @Nullable
    public WLRect scissorArea() {
        return this.scissor;
    }

    @Override
    @Nullable
    public WLRect bounds() {
        return this.bounds;
    }

    @Override
    public void emit(final WLVertexSink sink) {
        // A fresh adapter wraps the sink on each call.
        this.state.buildVertices(new SinkConsumer(sink));
    }

    /**
     * Only position, packed color and the first UV reach the sink; the other setters return this
     * without effect.
     */
    private record SinkConsumer(WLVertexSink sink) implements VertexConsumer {
        @Override
        public VertexConsumer addVertex(final float x, final float y, final float z) {
            this.sink.vertex(x, y);  // z is dropped; the sink is two-dimensional
            return this;
        }

        public VertexConsumer setColor(final int r, final int g, final int b, final int a) {
            // Packs the channels as ARGB: (r 255, g 128, b 0, a 255) becomes 0xFFFF8000. Each
            // channel must be 0..255, or it spills into the neighbouring byte.
            this.sink.color(a << 24 | r << 16 | g << 8 | b);
            return this;
        }

        @Override
        public VertexConsumer setColor(final int argb) {
            this.sink.color(argb);
            return this;
        }

        @Override
        public VertexConsumer setUv(final float u, final float v) {
            this.sink.uv(u, v);
            return this;
        }

        /**
         * Lightmap, overlay, normal, line width and third UV are ignored because WLVertexSink
         * takes only position, UV and color.
         */
        public VertexConsumer setUv1(final int u, final int v) {
            return this;
        }

        public VertexConsumer setUv2(final int u, final int v) {
            return this;
        }

        public VertexConsumer setNormal(final float x, final float y, final float z) {
            return this;
        }

        public VertexConsumer setLineWidth(final float width) {
            return this;
        }

        public VertexConsumer setUv3(final float u, final float v) {
            return this;
        }
    }
}
