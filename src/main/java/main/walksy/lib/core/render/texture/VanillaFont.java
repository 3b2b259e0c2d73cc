package main.walksy.lib.core.render.texture;

import main.walksy.lib.core.render.GuiContext;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.element.VanillaElement;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.font.TextRenderable;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.renderer.state.gui.GlyphRenderState;

import org.joml.Matrix3x2f;

/**
 * Draws text through vanilla's font: glyph preparation stays with
 * {@link Font#prepareText}, and each glyph is submitted to {@link WLGraphics2D}.
 */
public final class VanillaFont {

    private VanillaFont() {
    }

    public static int width(String text) {
        Font font = font();
        // A missing client font or null text measures as zero width.
        return font == null || text == null ? 0 : font.width(text);
    }

    private static Font font() {
        Minecraft client = Minecraft.getInstance();
        return client == null ? null : client.font;
    }

    /**
     * Submits {@code text} as glyph elements under the current pose and scissor.
     * Nothing is drawn for empty text or a fully transparent colour.
     */
    public static void extract(WLGraphics2D graphics, String text, float x, float y, int color, boolean shadow) {
        Font font = font();
        // The top byte is the alpha; zero alpha draws nothing.
        if (font == null || text == null || text.isEmpty() || (color >>> 24) == 0) {
            return;
        }

        // One copy shared by every glyph, so later pose changes on graphics don't move glyphs
        // already submitted.
        Matrix3x2f pose = new Matrix3x2f(graphics.pose());
        // The scissor is converted once and shared by all glyphs of this text.
        ScreenRectangle scissor = GuiContext.screen(graphics.scissor());
        font.prepareText(text, x, y, color, shadow, 0).visit(new Font.GlyphVisitor() {
            @Override
            public void acceptRenderable(TextRenderable renderable) {
                graphics.submit(new VanillaElement(
                        new GlyphRenderState(pose, renderable, scissor)
                ));
            }
        });
    }
}
