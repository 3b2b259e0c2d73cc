/*
 * Drives the liquid-glass composite through recorded passes. One test fills every channel (glass,
 * early text, row, popover, direct, top) and checks that renderMain then renderTop draw each
 * exactly once, bottom to top. It also reads back the GlassShapes uniform bytes. Another runs
 * whole frames with a toast and the performance monitor, checking that the pass counts stay the
 * same from frame to frame and that items come from the item atlas. A third checks how
 * LiquidGlassUniforms drops shapes, gates vanilla blur and fades keyed shapes.
 */
package main.walksy.lib.core.render.glass;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import main.walksy.lib.TestGame;
import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.render.ContentStratum;
import main.walksy.lib.core.render.GuiContext;
import main.walksy.lib.core.render.RecordedPasses;
import main.walksy.lib.core.render.TextQueueMark;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.WLRenderSystem;
import main.walksy.lib.core.render.element.WLColoredRectangleRenderState;
import main.walksy.lib.core.render.font.Fonts;
import main.walksy.lib.core.render.glass.api.GlassStyle;
import main.walksy.lib.core.render.perf.PerformanceMonitorWindow;
import main.walksy.lib.core.render.texture.ItemModels;
import main.walksy.lib.core.toast.ToastRenderer;
import main.walksy.lib.core.toast.WLToast;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.render.GuiItemAtlas;
import net.minecraft.client.renderer.state.gui.GuiRenderState;

import org.joml.Matrix3x2f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LiquidGlassCompositeTest {
    /**
     * These pass labels are matched against RenderPass.label(). Passes with any other label are
     * ignored by drawnSince.
     */
    private static final String GLASS = "walksylib liquid glass";
    private static final String CONTENT = "walksylib content stratum";
    private static final String TEXT = "walksylib bitmap text";

    @TempDir
    static Path dir;
    private static GuiItemAtlas itemAtlas;
    /**
     * Set with |= across frames, so it stays true if any frame queued a faded item.
     */
    private static boolean queuedItems;

    @BeforeAll
    static void start() throws ReflectiveOperationException {
        RecordedPasses.install();
        TestGame.start(dir);
        // Built once and reused by every frame() call.
        itemAtlas = new GuiItemAtlas(16, 256);
    }

    /** The labels of the passes opened since {@code from}, without the blur and capture passes glass reads from. */
    private static List<String> drawnSince(int from) {
        return RecordedPasses.PASSES.subList(from, RecordedPasses.PASSES.size()).stream().map(RenderPass::label)
            .filter(label -> label.equals(GLASS) || label.equals(CONTENT) || label.equals(TEXT)).toList();
    }

    private static void text(WLGraphics2D g, Runnable mark) {
        // Queues one short text and then runs the channel's mark, so each markXText call follows
        // exactly that text.
        Fonts.SFPRO_DISPLAY.extract(g, "Text", 0F, 0F, 13F, -1);
        mark.run();
    }

    @Test
    void compositeDrawsEveryChannelOnceBottomToTopAndGlassShapesReachTheirBlock() {
        WLRenderSystem.beginFrame();
        WLGraphics2D g = GuiContext.graphics(new GuiGraphicsExtractor(Minecraft.getInstance(), new GuiRenderState()));
        ContentStratum strata = WLRenderSystem.contentStratum();
        // The first glass shape. Its rect, radius and focus are read back from the uniform block
        // below.
        g.glass().dimensions(10F, 20F, 100F, 40F).cornerRadius(8F).focus(0.5F).style(GlassStyle.create().blurRadius(6)).extract();
        g.glass().dimensions(0F, 0F, 50F, 50F).style(GlassStyle.create().layer(30)).extract();
        TextQueueMark mark = WLRenderSystem.textMark();
        text(g, () -> WLRenderSystem.markEarlyText(mark));
        strata.begin();
        g.fill(0F, 0F, 5F, 5F, -1, null);
        strata.end();
        text(g, () -> WLRenderSystem.markContentText(mark));
        strata.beginPopover();
        g.fill(0F, 0F, 5F, 5F, -1, null);
        strata.endPopover();
        text(g, () -> WLRenderSystem.markPopoverText(mark));
        strata.addDirect(new WLColoredRectangleRenderState(new Matrix3x2f(), 0F, 0F, 5F, 5F, -1, -1, null));
        strata.beginTop();
        g.glass().dimensions(0F, 0F, 50F, 50F).style(GlassStyle.create()).extract();
        g.fill(0F, 0F, 5F, 5F, -1, null);
        strata.endTop();
        text(g, () -> WLRenderSystem.markTopText(mark));

        int from = RecordedPasses.PASSES.size();
        LiquidGlassComposite.renderMain();
        LiquidGlassComposite.renderTop();
        // Traced by channel: the bottom glass and early text come first, then row content and its
        // text. A second glass pass follows. Then come the popover and its text, the direct entry,
        // and finally the top layer's glass, fill and text from renderTop.
        assertEquals(List.of(GLASS, TEXT, CONTENT, TEXT, GLASS, CONTENT, TEXT, CONTENT, GLASS, CONTENT, TEXT), drawnSince(from));
        // Each lower channel is drained by the composite.
        assertFalse(strata.hasRowContent() || strata.hasPopoverContent() || strata.hasDirect()
            || WLRenderSystem.hasEarlyText() || WLRenderSystem.hasContentText() || WLRenderSystem.hasPopoverText());

        RenderPass.Draw glass = RecordedPasses.PASSES.subList(from, RecordedPasses.PASSES.size()).stream()
            .filter(pass -> pass.label().equals(GLASS)).findFirst().orElseThrow().draws().get(0);
        GpuBufferSlice slice = glass.uniforms().get("GlassShapes");
        // Reads the uniform slice in native order, the same order the floats were written in.
        ByteBuffer block = slice.buffer().view(slice.offset(), slice.length()).order(ByteOrder.nativeOrder());
        // A shape count of 1 at offset 0. The first shape's rect starts at offset 16.
        assertEquals(1F, block.getFloat(0), "one shape");
        float[] rect = {block.getFloat(16), block.getFloat(20), block.getFloat(24), block.getFloat(28)};
        // The rect (10, 20) to (110, 60) is tripled to x 30..330. From the bottom of a 720-high
        // target, y runs 720 - 180 = 540 to 720 - 60 = 660.
        assertEquals("[30.0, 540.0, 330.0, 660.0]", Arrays.toString(rect), "device pixels from the bottom left");
        // The radius of 8 is tripled to 24.
        assertEquals(24F, block.getFloat(48), "radius in device pixels");
        assertEquals(0.5F, block.getFloat(60), "focus");
    }

    /**
     * A frame with the calls of WalksyLib's render hooks: ToastManagerMixin's toasts and monitor, MsdfGuiRendererMixin's
     * faded items once vanilla filled its item atlas, then the glass and text flushes. Returns the passes it drew.
     */
    private static List<RenderPass> frame() {
        WLRenderSystem.beginFrame();
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(Minecraft.getInstance(), new GuiRenderState());
        // Vanilla's GUI is extracted first. The toast and monitor then draw over it through
        // WLGraphics2D.
        Minecraft.getInstance().extractGui(graphics);
        ToastRenderer.render(GuiContext.graphics(graphics), 0F);
        PerformanceMonitorWindow.get().extract(GuiContext.graphics(graphics));
        queuedItems |= !ItemModels.noFadedQueued();
        ItemModels.flushFaded(itemAtlas, graphics.guiRenderState);
        // flushFaded hands every queued item to the atlas and leaves the queue empty.
        assertTrue(ItemModels.noFadedQueued());
        int from = RecordedPasses.PASSES.size();
        WLRenderSystem.renderGlass();
        WLRenderSystem.flushText();
        WLRenderSystem.renderGlassTop();
        WLRenderSystem.flushDev();
        // This is a subList view of PASSES. It must be read before more passes are added, because
        // adding to the ArrayList invalidates the view.
        return RecordedPasses.PASSES.subList(from, RecordedPasses.PASSES.size());
    }

    private static List<String> counts(List<RenderPass> passes) {
        // Gives a label plus the index counts of its draws, for example "walksylib bitmap
        // text[42]".
        return passes.stream().map(pass -> pass.label() + pass.draws().stream().map(RenderPass.Draw::count).toList()).toList();
    }

    @Test
    void toastTextItemAndMonitorAreDrawnEachFrameWithoutPilingUp() throws InterruptedException {
        WalksyLib.getInstance().getToastManager().submit(WLToast.of("Saved", "All good").item("minecraft:diamond"));
        // The monitor stays on for the test and is toggled back off in the finally block.
        PerformanceMonitorWindow.get().toggle();
        try {
            // Twenty frames, 20 ms apart, run before the frame that gets checked.
            for (int i = 0; i < 20; i++) {
                frame();
                Thread.sleep(20L);
            }
            List<RenderPass> steady = frame();
            // Counted from where the steady frame's passes begin.
            assertEquals(List.of(GLASS, CONTENT, TEXT, CONTENT, TEXT), drawnSince(RecordedPasses.PASSES.size() - steady.size()),
                "the toast's glass, item and text on top, then the monitor in the dev layer");
            assertTrue(queuedItems, "the toast's item was queued for the item atlas");
            RenderPass item = steady.stream().filter(pass -> pass.label().equals(CONTENT)).findFirst().orElseThrow();
            // The content pass that draws the toast's item samples the atlas texture.
            assertEquals(itemAtlas.textureView(), item.draws().get(0).textures().get("Sampler0").view());
            List<String> before = counts(steady);
            Thread.sleep(20L);
            // Equal counts show no glyphs carried over from the previous frame.
            assertEquals(before, counts(frame()), "the same glyphs each frame, none left over from the last");
        } finally {
            PerformanceMonitorWindow.get().toggle();
        }
    }

    @Test
    void uniformsDropHiddenShapesFadeKeyedOnesInAndOutAndGateVanillaBlur() {
        LiquidGlassUniforms uniforms = WLRenderSystem.glassUniforms();
        WLGraphics2D g = GuiContext.graphics(new GuiGraphicsExtractor(Minecraft.getInstance(), new GuiRenderState()));
        ContentStratum strata = WLRenderSystem.contentStratum();
        // The frame starts after the graphics is created. Only glass extracted from here on
        // counts.
        WLRenderSystem.beginFrame();
        g.glass().dimensions(0F, 0F, 10F, 10F).style(GlassStyle.create().blurRadius(0)).extract();
        strata.beginTop();
        g.glass().dimensions(0F, 0F, 10F, 10F).style(GlassStyle.create().blurRadius(8)).extract();
        strata.endTop();
        // Both shapes are ignored for the blur gate: one has blur 0, the other sits in the top
        // layer.
        assertTrue(uniforms.wantsVanillaBlur(), "neither unblurred nor top glass frosts the backdrop below");
        // The scissor starts at 200, away from the glass at 0..10.
        g.enableScissor(200, 200, 200, 300);
        g.glass().dimensions(0F, 0F, 10F, 10F).style(GlassStyle.create().blurRadius(8)).extract();
        g.disableScissor();
        assertTrue(uniforms.wantsVanillaBlur(), "glass scissored away is dropped");
        g.glass().dimensions(0F, 0F, 10F, 10F).style(GlassStyle.create().blurRadius(8)).extract();
        // A blurred, unscissored glass below the top layer turns vanilla blur off.
        assertFalse(uniforms.wantsVanillaBlur());

        GlassStyle keyed = GlassStyle.create().fadeKey(42L);
        List<Float> fades = new ArrayList<>();
        for (int frame = 0; frame < 6; frame++) {
            // Frames 0..2 extract the keyed shape and frames 3..5 do not. The fade is read after
            // each frame's extraction.
            uniforms.beginFrame(0.0625);
            if (frame < 3) {
                g.glass().dimensions(0F, 0F, 10F, 10F).style(keyed).extract();
            }
            // -1 stands for no shape left in this frame.
            fades.add(uniforms.shapes().stream().map(LiquidGlassUniforms.Shape::fade).findFirst().orElse(-1F));
        }
        // The fade steps 0.5 per frame at this frame time: up 0, 0.5, 1 while drawn, then 1, 0.5
        // after, and gone by frame 5.
        assertEquals(List.of(0F, 0.5F, 1F, 1F, 0.5F, -1F), fades, "fades in while it comes, then out, then is gone");
    }
}
