/*
 * Exercises the bundled MSDF font. It checks that width scales linearly with size, that wrapping
 * is greedy, and how truncation, blank lines, overlong words and too-narrow widths are handled. It
 * then extracts the same text under a 2x pose and without one. flushText must emit an MSDF pass
 * for the scaled text and a bitmap pass for the plain text, each with one quad per visible glyph,
 * correctly coloured and positioned.
 */
package main.walksy.lib.core.render.font.msdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.renderpearl.api.commands.RenderPass;

import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.List;

import main.walksy.lib.TestGame;
import main.walksy.lib.core.render.GuiContext;
import main.walksy.lib.core.render.RecordedPasses;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.WLRenderSystem;
import main.walksy.lib.core.render.font.Fonts;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.state.gui.GuiRenderState;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MsdfFontTest {
    private static final String TEXT = "The quick brown fox jumps over the lazy dog";
    private static final float SIZE = 13F;

    @TempDir
    static Path dir;

    @BeforeAll
    static void start() throws ReflectiveOperationException {
        RecordedPasses.install();
        TestGame.start(dir);
    }

    @Test
    void measuresWrapsAndTruncatesTheShippedFont() {
        MsdfFont font = Fonts.SFPRO_DISPLAY;
        float hello = font.width("Hello", SIZE);
        assertTrue(hello > 0F);
        // Width is linear in size: doubling the size doubles the width, within 1e-3.
        assertEquals(2F * hello, font.width("Hello", 2F * SIZE), 1.0E-3F);

        // The extra 1 lets "The quick brown" fit exactly on the first line.
        float max = font.width("The quick brown", SIZE) + 1F;
        List<String> lines = font.wrap(TEXT, SIZE, max);
        // Wrapping drops only the breaking spaces, so rejoining with single spaces restores the
        // text.
        assertEquals(TEXT, String.join(" ", lines));
        for (int i = 0; i < lines.size(); i++) {
            assertTrue(font.width(lines.get(i), SIZE) <= max, lines.get(i));
            if (i > 0) {
                // Greedy check: pulling the next line's first word up would overflow, so no line
                // broke early.
                String pulledUp = lines.get(i - 1) + " " + lines.get(i).split(" ")[0];
                assertTrue(font.width(pulledUp, SIZE) > max, "greedy: " + pulledUp);
            }
        }

        String cut = font.truncate(TEXT, SIZE, max);
        assertTrue(cut.endsWith("…") && TEXT.startsWith(cut.substring(0, cut.length() - 1)), cut);
        assertTrue(font.width(cut, SIZE) <= max);
        // An exact fit returns the very same String instance, untouched.
        assertSame(TEXT, font.truncate(TEXT, SIZE, font.width(TEXT, SIZE)));

        // The two newlines yield an empty middle line that is kept.
        assertEquals(List.of("one", "", "two"), font.wrap("one\n\ntwo", SIZE, 1000F));
        String word = "Supercalifragilistic";
        // Half a unit more than "Super" forces the long word to be split across several pieces,
        // which are rejoined without separators.
        float narrow = font.width("Super", SIZE) + 0.5F;
        List<String> pieces = font.wrap("a " + word, SIZE, narrow);
        assertEquals("a", pieces.get(0));
        assertEquals(word, String.join("", pieces.subList(1, pieces.size())), "an overlong word is broken inside");
        pieces.forEach(piece -> assertTrue(font.width(piece, SIZE) <= narrow, piece));
        // A width of 1 fits no glyph, yet each line still takes one letter, so wrapping always
        // makes progress.
        assertEquals(List.of("W", "W"), font.wrap("WW", SIZE, 1F), "a line too narrow for one letter still takes one");
    }

    @Test
    void extractedTextIsFlushedAsOneQuadPerGlyph() {
        MsdfFont font = Fonts.SFPRO_DISPLAY;
        WLRenderSystem.beginFrame();
        WLGraphics2D graphics = GuiContext.graphics(new GuiGraphicsExtractor(Minecraft.getInstance(), new GuiRenderState()));
        graphics.pose().pushMatrix();
        graphics.pose().scale(2F, 2F);
        font.extract(graphics, "Hi there", 10F, 20F, SIZE, 0xFF336699);
        graphics.pose().popMatrix();
        font.extract(graphics, "Hi there", 10F, 20F, SIZE, 0xFF336699);
        // Only the 2x-scaled call went to the MSDF queue. The unscaled one went to the bitmap
        // path.
        assertEquals(1, MsdfRenderQueue.queuedCount(), "scaled text is drawn from the distance field");

        int from = RecordedPasses.PASSES.size();
        WLRenderSystem.flushText();
        assertEquals(0, MsdfRenderQueue.queuedCount());
        List<RenderPass> passes = RecordedPasses.PASSES.subList(from, RecordedPasses.PASSES.size());
        // flushText opens the MSDF pass first and the bitmap pass second, and empties the queue.
        assertEquals(List.of("walksylib msdf text", "walksylib bitmap text"), passes.stream().map(RenderPass::label).toList());

        RenderPass.Draw msdf = passes.get(0).draws().get(0);
        assertSame(font.getTexture().getTextureView(), msdf.textures().get("Sampler0").view());
        // "Hi there" has 8 characters, 7 of them visible, at 6 indices per quad.
        assertEquals(7 * 6, msdf.count(), "seven visible glyphs, the space has none");
        ByteBuffer vertices = RecordedPasses.vertices(msdf, MsdfRenderQueue.VERTEX_STRIDE);
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int at = 0; at < vertices.limit(); at += MsdfRenderQueue.VERTEX_STRIDE) {
            minX = Math.min(minX, vertices.getFloat(at));
            maxX = Math.max(maxX, vertices.getFloat(at));
            minY = Math.min(minY, vertices.getFloat(at + 4));
            maxY = Math.max(maxY, vertices.getFloat(at + 4));
            // Bytes 20..23 hold R, G, B and A. The ARGB 0xFF336699 is therefore stored as 33 66 99
            // FF, which reads back as 0x336699FF.
            int rgba = (vertices.get(at + 20) & 0xFF) << 24 | (vertices.get(at + 21) & 0xFF) << 16
                | (vertices.get(at + 22) & 0xFF) << 8 | vertices.get(at + 23) & 0xFF;
            assertEquals(0x336699FF, rgba);
        }
        // A tolerance of 6.5 units around the expected glyph box.
        float pad = SIZE * 2F / 4F;
        // Under the 2x pose, x 10 becomes 20 and the right edge becomes 2*(10 + width). y spans 40
        // to 2*(20 + 13) = 66.
        assertEquals(20F, minX, pad);
        assertEquals(2F * (10F + font.width("Hi there", SIZE)), maxX, pad);
        assertTrue(minY >= 40F - pad && maxY <= 2F * (20F + SIZE) + pad, minY + ".." + maxY);

        assertEquals(7 * 6, passes.get(1).draws().get(0).count(), "unscaled text is drawn from the bitmap atlas");
    }
}
