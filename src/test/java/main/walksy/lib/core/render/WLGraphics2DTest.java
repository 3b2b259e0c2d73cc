/*
 * Checks that each WLGraphics2D primitive goes one of two ways. Outside a content stratum it
 * becomes a vanilla GuiElementRenderState with a vanilla pipeline. Inside the active stratum it
 * becomes a draw in a recorded pass with a walksylib pipeline whose shader files exist. It also
 * checks which flush call draws each nested stratum layer, and in what order. Every test opens a
 * frame with beginFrame and a fresh GuiRenderState, and counts draws from a PASSES mark.
 */
package main.walksy.lib.core.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import main.walksy.lib.TestGame;
import main.walksy.lib.api.config.value.PixelGrid;
import main.walksy.lib.core.render.element.WLElement;
import main.walksy.lib.core.render.element.WLRect;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WLGraphics2DTest {
    private static final Identifier ICON = Identifier.fromNamespaceAndPath("walksylib", "gui/icon/search.png");

    @TempDir
    static Path dir;

    @BeforeAll
    static void start() throws ReflectiveOperationException {
        RecordedPasses.install();
        TestGame.start(dir);
    }

    private static GuiGraphicsExtractor newFrame() {
        WLRenderSystem.beginFrame();
        return new GuiGraphicsExtractor(Minecraft.getInstance(), new GuiRenderState());
    }

    /**
     * The order is fixed at fill, rounded gradient, checker circle, blit, rounded blit, pixel
     * grid. The assertions index elements and draws by this order, for example 3 for the blit and
     * 5 for the grid's invert.
     */
    private static void drawEachPrimitive(WLGraphics2D g) {
        g.fill(0F, 0F, 10F, 10F, 0xFFFF0000, null);
        g.fillRoundedGradient(10F, 0F, 20F, 10F, -1, -1, -1, -1, 3F);
        g.fillCheckerCircle(25F, 5F, 5F, 1F, false);
        g.blit(ICON, 30F, 0F, 0F, 0F, 10F, 10F, 48, 48, 48, 48, -1);
        g.blitRounded(ICON, 40F, 0F, 0F, 0F, 10F, 10F, 48, 48, 48, 48, -1, 3F);
        boolean[][] dot = new boolean[15][15];
        // One lit cell, matching the single grid entry (gui_invert or content_invert) in the
        // expected lists.
        dot[0][0] = true;
        new PixelGrid(PixelGrid.Resolution.X15, dot).render(g, 50F, 0F, true);
    }

    private static List<String> paths(List<RenderPipeline> pipelines) {
        return pipelines.stream().map(pipeline -> pipeline.getLocation().getPath()).toList();
    }

    @Test
    void eachPrimitiveBecomesItsElementInTheFrameOrInTheActiveStratum() {
        GuiGraphicsExtractor extractor = newFrame();
        WLGraphics2D g = GuiContext.graphics(extractor);
        g.pose().pushMatrix();
        g.pose().translate(100F, 50F);
        // Translated by (100, 50), the scissor spans 99.5..140.5 by 49.5..60.5. Rounding inward
        // gives 100..140 by 50..60, that is (100, 50, 40, 10).
        g.enableScissorWithin(-0.5F, -0.5F, 40.5F, 10.5F);
        assertEquals(new WLRect(100, 50, 40, 10), g.scissor(), "rounded inward");
        drawEachPrimitive(g);

        List<GuiElementRenderState> elements = extractor.guiRenderState.current().elements();
        List<RenderPipeline> pipelines = new ArrayList<>(elements.stream().map(GuiElementRenderState::pipeline).toList());
        assertEquals(List.of("pipeline/gui", "pipeline/rounded_gradient_rect", "pipeline/rounded_checker",
            "pipeline/gui_textured", "pipeline/gui_textured", "pipeline/gui_invert"), paths(pipelines));
        // The fill's 0..10 square moved by (100, 50). The blit at x 30 lands at 130.
        assertEquals(new ScreenRectangle(100, 50, 10, 10), elements.get(0).bounds());
        assertEquals(new ScreenRectangle(130, 50, 10, 10), elements.get(3).bounds());
        elements.forEach(e -> assertEquals(new ScreenRectangle(100, 50, 40, 10), e.scissorArea()));
        BufferBuilder rounded = new BufferBuilder(DefaultVertexFormat.POSITION_TEX_COLOR);
        elements.get(4).buildVertices(rounded);
        ByteBuffer bytes = rounded.build();
        // A POSITION_TEX_COLOR vertex is 12 position, 8 texture and 4 colour bytes, which makes
        // 24. The colour int therefore sits at offset 20 of each vertex and must equal the -1
        // tint.
        for (int at = 20; at < bytes.limit(); at += 24) {
            assertEquals(-1, bytes.getInt(at), "vanilla can't round in a shader: corners are fans in the plain colour");
        }

        // The mark is taken before the stratum batch, so drawsSince sees only that batch.
        int from = RecordedPasses.PASSES.size();
        WLRenderSystem.contentStratum().begin();
        drawEachPrimitive(g);
        WLRenderSystem.contentStratum().end();
        g.disableScissor();
        g.pose().popMatrix();
        // The second batch went into the stratum only. The vanilla state still holds just the
        // first six.
        assertEquals(6, elements.size(), "nothing more reached vanilla");
        WLRenderSystem.renderGlass();
        List<RenderPass.Draw> draws = RecordedPasses.drawsSince(from);
        List<RenderPipeline> stratum = draws.stream().map(RenderPass.Draw::pipeline).toList();
        assertEquals(List.of("pipeline/content_color", "pipeline/content_corner", "pipeline/content_checker",
            "pipeline/content_tex", "pipeline/content_tex_rounded", "pipeline/content_invert"), paths(stratum));
        assertEquals(BlendFunction.INVERT, stratum.get(5).getColorTargetState().blendFunction());
        // The GUI scissor (100, 50, 40, 10) times 3 is (300, 150, 120, 30). Counted from the
        // bottom of a 720-high target, y becomes 720 - (150 + 30) = 540.
        assertEquals(new RenderPass.Scissor(300, 720 - 180, 120, 30), draws.get(0).scissor());
        // The pose is applied on the CPU in GUI units: local x 0 plus the 100 translation.
        assertEquals(100F, RecordedPasses.vertices(draws.get(0), 16).getFloat(0), "posed");

        pipelines.addAll(stratum);
        // Only walksylib pipelines ship their own .vsh and .fsh, which are looked up under
        // shaders/.
        pipelines.removeIf(pipeline -> !pipeline.getLocation().getNamespace().equals("walksylib"));
        for (RenderPipeline pipeline : pipelines) {
            for (String file : List.of(pipeline.getVertexShader().getPath() + ".vsh", pipeline.getFragmentShader().getPath() + ".fsh")) {
                assertTrue(Minecraft.getInstance().getResourceManager()
                    .getResource(Identifier.fromNamespaceAndPath("walksylib", "shaders/" + file)).isPresent(), file);
            }
        }
    }

    @Test
    void submitGoesToCaptureThenTopDevPopoverAndRow() {
        GuiGraphicsExtractor extractor = newFrame();
        WLGraphics2D g = GuiContext.graphics(extractor);
        ContentStratum strata = WLRenderSystem.contentStratum();
        strata.begin();
        strata.beginPopover();
        strata.beginDev();
        strata.beginTop();
        List<WLElement> captured = new ArrayList<>();
        // The captured fill goes into the list instead of any layer, so only four draws reach the
        // passes below.
        WLGraphics2D.capture(captured, () -> g.fill(0F, 0F, 1F, 1F, -1, null));
        assertEquals(1, captured.size());
        List<Runnable> ends = List.of(strata::endTop, strata::endDev, strata::endPopover, strata::end);
        for (int i = 0; i < ends.size(); i++) {
            g.fill(10F * (i + 1), 0F, 10F * (i + 1) + 1F, 1F, -1, null);
            ends.get(i).run();
        }
        // Nothing from the strata leaks into the vanilla render state.
        assertTrue(extractor.guiRenderState.current().isEmpty());

        int from = RecordedPasses.PASSES.size();
        WLRenderSystem.renderGlass();
        WLRenderSystem.renderGlassTop();
        WLRenderSystem.flushDev();
        // Nothing is translated here, so the first vertex's x is the fill's left edge and
        // identifies which fill each draw is.
        List<Float> lefts = RecordedPasses.drawsSince(from).stream()
            .map(draw -> RecordedPasses.vertices(draw, 16).getFloat(0)).toList();
        assertEquals(List.of(40F, 30F, 10F, 20F), lefts, "row and popover under the glass, top over it, dev last");
        // renderGlass leaves both the row and popover buffers drained.
        assertFalse(strata.hasRowContent() || strata.hasPopoverContent());
    }
}
