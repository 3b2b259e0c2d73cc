// Host stand-in for Minecraft's net.minecraft.client.gui.render.GuiRenderer: not the real class; only what WalksyLib calls.
package net.minecraft.client.gui.render;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.IntSupplier;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;

import org.jetbrains.annotations.Nullable;

/**
 * Turns a frame's {@link GuiRenderState} into draws: picture-in-picture states are first rendered (to their own
 * textures) and blitted in, then each run of elements sharing pipeline, textures and scissor
 * becomes one {@link Draw} holding the packed vertex bytes. {@link #draw()} draws nothing; the draws stay
 * readable until the next frame.
 */
public class GuiRenderer implements AutoCloseable {
    private final GuiRenderState renderState;
    private final Runnable blurEffect;
    private final List<PictureInPictureRenderer<?>> pictureInPictureRenderers;
    private final IntSupplier guiScale;
    private final List<Draw> draws = new ArrayList<>();
    private final GuiItemAtlas itemAtlas = new GuiItemAtlas(16, 1024);

    /**
     * {@code blurEffect} runs where the frame asked for the background blur; picture-in-picture states are
     * handed to the renderer for their class, at the GUI scale {@code guiScale} gives.
     */
    public GuiRenderer(GuiRenderState renderState, Runnable blurEffect,
                       List<PictureInPictureRenderer<?>> pictureInPictureRenderers, IntSupplier guiScale) {
        this.renderState = renderState;
        this.blurEffect = blurEffect;
        this.pictureInPictureRenderers = List.copyOf(pictureInPictureRenderers);
        this.guiScale = guiScale;
    }

    /** One frame: builds the draws, draws them, then clears the render state for the next frame. */
    public void render() {
        prepare();
        draw();
        this.renderState.reset();
    }

    public List<Draw> draws() {
        return Collections.unmodifiableList(this.draws);
    }

    private void prepare() {
        this.draws.clear();
        List<PictureInPictureRenderState> pictures = new ArrayList<>();
        this.renderState.forEachPictureInPicture(pictures::add);
        for (PictureInPictureRenderState picture : pictures) {
            preparePicture(picture);
        }
        prepareItemElements();
        List<GuiRenderState.Stratum> strata = this.renderState.strata();
        for (int i = 0; i < strata.size(); i++) {
            GuiRenderState.Stratum stratum = strata.get(i);
            Batch batch = null;
            for (List<GuiElementRenderState> elements : List.of(stratum.elements(), stratum.glyphs())) {
                for (GuiElementRenderState element : elements) {
                    if (batch == null || !batch.accepts(element)) {
                        if (batch != null) {
                            this.draws.add(batch.finish(i));
                        }
                        batch = new Batch(element);
                    }
                    element.buildVertices(batch.vertices);
                }
            }
            if (batch != null) {
                this.draws.add(batch.finish(i));
            }
        }
    }

    private void preparePicture(PictureInPictureRenderState picture) {
        for (PictureInPictureRenderer<?> renderer : this.pictureInPictureRenderers) {
            if (renderer.getRenderStateClass().isInstance(picture)) {
                prepareWith(renderer, picture);
                return;
            }
        }
    }

    private <T extends PictureInPictureRenderState> void prepareWith(PictureInPictureRenderer<T> renderer,
                                                                     PictureInPictureRenderState picture) {
        renderer.prepare(renderer.getRenderStateClass().cast(picture), this.renderState, this.guiScale.getAsInt());
    }

    /** Where the game renders the frame's items into {@link #itemAtlas}; the stand-in has no item models to render. */
    private void prepareItemElements() {
    }

    /** Runs the blur where it was scheduled; draws nothing. */
    private void draw() {
        int blurStratum = this.renderState.blurStratum();
        if (blurStratum >= 0) {
            this.blurEffect.run();
        }
    }

    @Override
    public void close() {
        this.draws.clear();
        this.itemAtlas.close();
        this.pictureInPictureRenderers.forEach(PictureInPictureRenderer::close);
    }

    /**
     * One draw: {@code vertexCount} vertices packed in {@code vertices} in the pipeline's vertex format,
     * on stratum {@code stratum}.
     */
    public record Draw(
            int stratum,
            RenderPipeline pipeline,
            TextureSetup textureSetup,
            @Nullable ScreenRectangle scissorArea,
            VertexFormat format,
            ByteBuffer vertices,
            int vertexCount
    ) {
    }

    private static final class Batch {
        private final RenderPipeline pipeline;
        private final TextureSetup textureSetup;
        @Nullable
        private final ScreenRectangle scissorArea;
        private final BufferBuilder vertices;

        Batch(GuiElementRenderState first) {
            this.pipeline = first.pipeline();
            this.textureSetup = first.textureSetup();
            this.scissorArea = first.scissorArea();
            VertexFormat format = this.pipeline.getVertexFormat(0);
            this.vertices = new BufferBuilder(format != null ? format : DefaultVertexFormat.POSITION_COLOR);
        }

        boolean accepts(GuiElementRenderState element) {
            return element.pipeline() == this.pipeline
                    && Objects.equals(element.textureSetup(), this.textureSetup)
                    && Objects.equals(element.scissorArea(), this.scissorArea);
        }

        Draw finish(int stratum) {
            return new Draw(stratum, this.pipeline, this.textureSetup, this.scissorArea, this.vertices.format(),
                    this.vertices.build(), this.vertices.vertexCount());
        }
    }
}
