// Host stand-in for Minecraft's net.minecraft.client.gui.Font: not the real class; only what WalksyLib calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.font.PlainGlyph;
import net.minecraft.client.gui.font.TextRenderable;

/**
 * A plain monospaced font: every code point advances {@link #advance} pixels, lines are {@link #lineHeight} tall.
 * Prepared text is one {@link PlainGlyph} cell per visible character.
 */
public class Font {
    public final int lineHeight;
    public final int advance;

    public Font() {
        this(6, 9);
    }

    public Font(int advance, int lineHeight) {
        this.advance = advance;
        this.lineHeight = lineHeight;
    }

    public int width(String text) {
        // Every code point advances the same width, formatting codes included; Minecraft's Font
        // sums each glyph's own width and skips formatting codes.
        return text == null ? 0 : text.codePointCount(0, text.length()) * this.advance;
    }

    /**
     * Lays out {@code text} from (x, y): an optional background behind the line, then for each visible
     * character its shadow (one pixel down-right, a quarter of the colour) when asked, then the character.
     */
    public PreparedText prepareText(String text, float x, float y, int color, boolean dropShadow, int backgroundColor) {
        List<TextRenderable> glyphs = new ArrayList<>();
        if ((backgroundColor >>> 24) != 0) {
            glyphs.add(new PlainGlyph(0, x - 1, y - 1, this.width(text) + 2, this.lineHeight + 1, backgroundColor));
        }
        int shadowColor = (color & 0xFF000000) | ((color & 0xFCFCFC) >> 2);
        float cursor = x;
        for (int i = 0; i < text.length(); ) {
            int codepoint = text.codePointAt(i);
            i += Character.charCount(codepoint);
            if (!Character.isWhitespace(codepoint)) {
                if (dropShadow) {
                    glyphs.add(new PlainGlyph(codepoint, cursor + 1, y + 1, this.advance - 1, this.lineHeight - 1, shadowColor));
                }
                glyphs.add(new PlainGlyph(codepoint, cursor, y, this.advance - 1, this.lineHeight - 1, color));
            }
            cursor += this.advance;
        }
        List<TextRenderable> prepared = List.copyOf(glyphs);
        return visitor -> prepared.forEach(visitor::acceptRenderable);
    }

    /** Text laid out once, handed glyph by glyph to a visitor. */
    public interface PreparedText {
        void visit(GlyphVisitor visitor);
    }

    public interface GlyphVisitor {
        void acceptRenderable(TextRenderable renderable);
    }
}
