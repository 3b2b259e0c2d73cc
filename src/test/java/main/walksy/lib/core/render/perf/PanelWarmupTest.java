/*
 * Checks that PanelWarmup.onLoadingFinished runs once, reporting a positive millisecond time no
 * greater than the wall time measured around the call, and returns 0 on a second call.
 */
package main.walksy.lib.core.render.perf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import main.walksy.lib.TestGame;
import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.render.GuiContext;
import main.walksy.lib.core.render.WLGraphics2D;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.state.gui.GuiRenderState;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PanelWarmupTest {
    @TempDir
    static Path dir;

    @Test
    void loadingWarmUpReturnsItsTimeOnceThenZero() {
        // The game is started inside the test itself, with no recorded passes.
        TestGame.start(dir);
        PanelWarmup warmup = WalksyLib.getInstance().getPanelWarmup();
        WLGraphics2D graphics = GuiContext.graphics(new GuiGraphicsExtractor(Minecraft.getInstance(), new GuiRenderState()));
        long start = System.nanoTime();
        long first = warmup.onLoadingFinished(graphics);
        // Truncating to whole milliseconds, so a report no larger than this still passes.
        long took = (System.nanoTime() - start) / 1_000_000L;
        assertTrue(first > 0 && first <= took, first + " ms reported, " + took + " ms taken");
        assertEquals(0L, warmup.onLoadingFinished(graphics));
    }
}
