/*
 * Keeps the text in a StringBuilder with a caret index and a selection anchor; the selection is
 * the range between the two, and every edit goes through insert, which replaces that range. Each
 * extract call stores the frame's rectangle, text size and padding, which indexAt and
 * scrollToCaret then use for mouse hits and scrolling between frames. Edits and caret moves set
 * followCaret, so the next extract scrolls the caret into view before it draws. Lines are not
 * stored: they are re-split from the text whenever a method needs them.
 */
package main.walksy.lib.core.gui.widget;

import main.walksy.lib.core.gui.style.PopoverStyle;
import main.walksy.lib.core.gui.style.Theme;
import main.walksy.lib.core.platform.WLInput;
import main.walksy.lib.core.render.Cursors;
import main.walksy.lib.core.render.DevicePixels;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.WLRenderSystem;
import main.walksy.lib.core.render.font.Fonts;
import main.walksy.lib.core.utils.ColorUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.util.Mth;

/**
 * A scrollable multi-line text area with a caret, a selection and the clipboard. Not a widget: its
 * owner hands it the rectangle to draw in each frame and forwards the input to it.
 *
 * <p>Keys are SDL scancodes, as in {@link AbstractTextEditWidget}; Return inserts a line break and
 * Escape is left to the owner. Lines are not wrapped: the view scrolls both ways to keep the caret
 * in sight.
 */
public final class MultilineTextEditor {
    private static final float PADDING = 4f;
    private static final float LINE_SPACING = 1.3f;
    private static final float CORNER_RADIUS = 4f;
    private static final float CAP_RATIO = 0.59043f;
    private static final float BLINK_PERIOD = 1f;
    private static final float CARET_WIDTH = 0.5f;
    private static final float SCROLLBAR_WIDTH = 2f;
    private static final int SCROLL_LINES = 3;
    private static final String TAB = "    ";

    private final StringBuilder text = new StringBuilder();
    /**
     * Index into text, 0..text.length(); a selection runs from min(caret, selectionAnchor) to max,
     * and it is empty when the two are equal.
     */
    private int caret;
    private int selectionAnchor;
    private boolean focused;
    private boolean dragging;
    /** Set when the caret moved, so the next frame scrolls it into view. */
    private boolean followCaret;
    /**
     * Seconds since the caret last moved or focus changed; the caret shows during the first half
     * of each BLINK_PERIOD, so resetting it keeps the caret visible right after a change.
     */
    private float caretTimer;
    /**
     * Scroll offsets in pixels; extract clamps scrollY every frame, while scrollX only changes in
     * scrollToCaret and setText.
     */
    private float scrollX;
    private float scrollY;

    // The last frame's layout, for hit testing between frames.
    private float x;
    private float y;
    private float width;
    private float height;
    /**
     * Starts at 1 so lineHeight is not zero before the first extract supplies the real size.
     */
    private float size = 1f;
    private float pad;

    public MultilineTextEditor(String initialText) {
        setText(initialText);
    }

    public String getText() {
        return text.toString();
    }

    /** Replaces the text and puts the caret at its start. */
    public void setText(String value) {
        text.setLength(0);
        // A null value leaves the text empty; any other value goes through sanitize, so tabs and
        // carriage returns are converted and other control characters are dropped.
        if (value != null) text.append(sanitize(value));
        caret = 0;
        selectionAnchor = 0;
        scrollX = 0f;
        scrollY = 0f;
    }

    /** Focus turns SDL text input on, so typed characters arrive. */
    public void setFocused(boolean focused) {
        // WLInput is told only when focus actually changes, not on repeated calls with the same
        // value.
        if (focused != this.focused) WLInput.textFocusChanged(this, focused);
        this.focused = focused;
        caretTimer = 0f;
        if (!focused) {
            // Losing focus collapses the selection onto the caret and ends any drag.
            selectionAnchor = caret;
            dragging = false;
        }
    }

    public boolean isOver(double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    public void extract(WLGraphics2D graphics, float x, float y, float w, float h, int mouseX, int mouseY,
                        float dtSeconds, float alpha, float textSize, float uiScale) {
        this.x = x;
        this.y = y;
        this.width = w;
        this.height = h;
        this.size = textSize;
        this.pad = PADDING * uiScale;
        caretTimer += dtSeconds;
        WLRenderSystem.cursors().requestIf(isOver(mouseX, mouseY), Cursors.Cursor.TEXT);

        String[] lines = lines();
        float lineHeight = lineHeight();
        // Scrolling to the caret happens before the clamp and the drawing, so a caret move shows
        // in the same frame and uses this frame's size.
        if (followCaret) {
            scrollToCaret();
            followCaret = false;
        }
        float max = maxScroll(lines.length);
        // The text may have shrunk since the last frame, so a stale scrollY is pulled back into
        // 0..max.
        scrollY = Mth.clamp(scrollY, 0f, max);

        Theme theme = Theme.get();
        int well = ColorUtils.withAlpha(focused ? theme.fillSecondaryArgb() : theme.fillTertiaryArgb(), alpha);
        graphics.fillRoundedGradient(x, y, x + w, y + h, well, well, well, well, CORNER_RADIUS * uiScale);

        graphics.enableScissor((int) Math.floor(x), (int) Math.floor(y), (int) Math.ceil(x + w), (int) Math.ceil(y + h));
        // The padding is subtracted so a line only partly visible at the top is still drawn; e.g.
        // lineHeight 13, scrollY 30, pad 4 gives floor(26 / 13) = 2.
        int first = Math.max(0, (int) Math.floor((scrollY - pad) / lineHeight));
        // ceil can include one line past the visible area; the scissor clips it.
        int last = Math.min(lines.length - 1, (int) Math.ceil((scrollY + h) / lineHeight));
        int start = 0;
        // start becomes the text offset of line first: each skipped line adds its length plus one
        // for its '\n'.
        for (int i = 0; i < first; i++) start += lines[i].length() + 1;
        float left = x + pad - scrollX;
        int selStart = Math.min(caret, selectionAnchor);
        int selEnd = Math.max(caret, selectionAnchor);
        int selection = ColorUtils.withAlpha(theme.accent(), 0.35f * alpha);
        int label = ColorUtils.withAlpha(theme.label(), alpha);
        for (int i = first; i <= last; i++) {
            String line = lines[i];
            int end = start + line.length();
            float top = y + pad + i * lineHeight - scrollY;
            // The line overlaps a non-empty selection when the selection starts at or before the
            // line's end and ends at or after its start.
            if (selStart < selEnd && selStart <= end && selEnd >= start) {
                // A selected line break shows as a short stretch past the line's end.
                float x0 = left + width(line.substring(0, Math.max(selStart, start) - start));
                // selEnd > end means the line's own '\n' is selected, so a stretch of 0.3 × size
                // is added after the text.
                float x1 = left + width(line.substring(0, Math.min(selEnd, end) - start)) + (selEnd > end ? size * 0.3f : 0f);
                // A selection ending exactly at this line's start gives x1 == x0 and draws
                // nothing.
                if (x1 > x0) graphics.fill(DevicePixels.snapX(x0), top, DevicePixels.snapX(x1), top + lineHeight, selection, null);
            }
            Fonts.SFPRO_DISPLAY.extract(graphics, line, left,
                    Fonts.SFPRO_DISPLAY.topForBaseline(top + (lineHeight + size * CAP_RATIO) / 2f, size), size, label);
            // Because the next line starts at end + 1, a caret index matches exactly one line,
            // even at a line's end.
            if (focused && caret >= start && caret <= end && caretTimer % BLINK_PERIOD < BLINK_PERIOD * 0.5f) {
                float cx = DevicePixels.snapX(left + width(line.substring(0, caret - start)));
                graphics.fill(cx, top, cx + DevicePixels.snapSizeX(CARET_WIDTH * uiScale), top + lineHeight, label, null);
            }
            // Skips the '\n' between this line and the next.
            start = end + 1;
        }
        graphics.disableScissor();

        if (max > 0f) {
            float track = h - 2f * pad;
            // The thumb length is the visible fraction of the content, but never less than one
            // line; e.g. h 100 and max 300 give a quarter of the track.
            float thumb = Math.max(lineHeight, track * h / (h + max));
            // As scrollY goes from 0 to max, the thumb's top moves from the top padding to the
            // track's end minus the thumb.
            float thumbY = y + pad + (track - thumb) * scrollY / max;
            float bx1 = x + w - pad / 2f;
            int color = ColorUtils.withAlpha(PopoverStyle.getDefault().scrollbar(dragging), alpha);
            graphics.fillRoundedGradient(bx1 - SCROLLBAR_WIDTH * uiScale, thumbY, bx1, thumbY + thumb,
                    color, color, color, color, SCROLLBAR_WIDTH * uiScale / 2f);
        }
    }

    /** Places the caret under the pointer and focuses; a double click selects the word there, Shift extends the selection. */
    public void mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        setFocused(true);
        int index = indexAt(event.x(), event.y());
        if (doubleClick) {
            // A double click widens the selection to the run of letters and digits around the
            // index; on any other character both ends stay at the index and nothing is selected.
            // It does not start a drag.
            selectionAnchor = index;
            while (selectionAnchor > 0 && Character.isLetterOrDigit(text.charAt(selectionAnchor - 1))) selectionAnchor--;
            caret = index;
            while (caret < text.length() && Character.isLetterOrDigit(text.charAt(caret))) caret++;
        } else {
            caret = index;
            // With Shift the old anchor stays, so the selection grows from it to the click.
            if (!event.hasShiftDown()) selectionAnchor = index;
            dragging = true;
        }
        caretTimer = 0f;
    }

    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (!dragging) return false;
        // Only the caret follows the pointer; the anchor set by the press stays, so the selection
        // runs between the two.
        caret = indexAt(event.x(), event.y());
        followCaret = true;
        return true;
    }

    public void mouseReleased() {
        dragging = false;
    }

    /** Scrolls by whole lines; false when everything already fits. */
    public boolean mouseScrolled(double scrollY) {
        float max = maxScroll(lines().length);
        if (max <= 0f) return false;
        // A positive wheel value scrolls up by SCROLL_LINES lines; e.g. lineHeight 13 moves 39 px
        // per notch.
        this.scrollY = Mth.clamp(this.scrollY - (float) scrollY * SCROLL_LINES * lineHeight(), 0f, max);
        return true;
    }

    public boolean keyPressed(KeyEvent event) {
        if (!focused) return false;
        int key = event.key();
        boolean ctrl = event.hasControlDown();
        boolean shift = event.hasShiftDown();
        if (ctrl) {
            switch (key) {
                // Control shortcuts return early; other keys held with Control fall through to the
                // switch below, where Control changes Backspace, Delete, arrows, Home and End to
                // act on words or the whole text.
                case 4 -> { // A
                    selectionAnchor = 0;
                    // With the anchor at 0, a shift move to the end selects all of the text.
                    moveCaret(text.length(), true);
                    return true;
                }
                case 6 -> { // C
                    copySelection();
                    return true;
                }
                case 25 -> { // V
                    insert(Minecraft.getInstance().keyboardHandler.getClipboard());
                    return true;
                }
                case 27 -> { // X
                    copySelection();
                    // Cut copies, then deletes the selection; with no selection the copy does
                    // nothing and insert("") removes nothing.
                    insert("");
                    return true;
                }
                default -> {
                }
            }
        }
        switch (key) {
            case 40, 88 -> insert("\n"); // Return, keypad Enter
            case 43 -> insert(TAB);
            case 42 -> { // Backspace
                // Without a selection, the anchor is moved one character or one word back, so the
                // following insert("") deletes that range.
                if (!hasSelection()) selectionAnchor = ctrl ? prevWordBoundary(caret) : Math.max(0, caret - 1);
                insert("");
            }
            case 76 -> { // Delete
                if (!hasSelection()) selectionAnchor = ctrl ? nextWordBoundary(caret) : Math.min(text.length(), caret + 1);
                insert("");
            }
            // moveCaret clamps, so Left at index 0 stays at 0.
            case 80 -> moveCaret(ctrl ? prevWordBoundary(caret) : caret - 1, shift); // Left
            case 79 -> moveCaret(ctrl ? nextWordBoundary(caret) : caret + 1, shift); // Right
            case 82 -> moveCaret(lineAbove(), shift); // Up
            case 81 -> moveCaret(lineBelow(), shift); // Down
            case 74 -> moveCaret(ctrl ? 0 : lineStart(caret), shift); // Home
            case 77 -> moveCaret(ctrl ? text.length() : lineEnd(caret), shift); // End
            default -> {
                return false;
            }
        }
        return true;
    }

    public boolean charTyped(CharacterEvent event) {
        if (!focused) return false;
        int cp = event.codepoint();
        // Characters below 32 and DEL are rejected here; Return and Tab reach the text through
        // keyPressed instead.
        if (cp < 32 || cp == 127) return false;
        insert(new String(Character.toChars(cp)));
        return true;
    }

    /** Replaces the selection (or inserts at the caret) with the text. */
    private void insert(String raw) {
        // Pasted text is sanitized as well, so clipboard tabs and CRLF line breaks are converted
        // the same way as in setText.
        String s = raw == null ? "" : sanitize(raw);
        int from = Math.min(caret, selectionAnchor);
        text.replace(from, Math.max(caret, selectionAnchor), s);
        // The caret lands after the inserted text; e.g. "abc" with caret 1 and anchor 3, inserting
        // "X", gives "aX" with caret 2.
        caret = from + s.length();
        selectionAnchor = caret;
        caretTimer = 0f;
        followCaret = true;
    }

    private void moveCaret(int pos, boolean shift) {
        caret = Mth.clamp(pos, 0, text.length());
        if (!shift) selectionAnchor = caret;
        caretTimer = 0f;
        followCaret = true;
    }

    private void copySelection() {
        if (!hasSelection()) return;
        Minecraft.getInstance().keyboardHandler.setClipboard(
                text.substring(Math.min(caret, selectionAnchor), Math.max(caret, selectionAnchor)));
    }

    private boolean hasSelection() {
        return caret != selectionAnchor;
    }

    private int lineStart(int pos) {
        // The search starts at pos - 1, so a '\n' at pos itself (caret at a line's end) is not
        // taken as this line's break; e.g. "ab\ncd" at pos 4 finds 2 and returns 3. At pos 0 the
        // search finds nothing and the result is 0.
        return text.lastIndexOf("\n", pos - 1) + 1;
    }

    private int lineEnd(int pos) {
        // A caret sitting on a '\n' is already at its line's end.
        int end = text.indexOf("\n", pos);
        return end < 0 ? text.length() : end;
    }

    /** The same column on the line above, or the text's start from the first line. */
    private int lineAbove() {
        int start = lineStart(caret);
        if (start == 0) return 0;
        // Keeps the column but clamps to the previous line's '\n', i.e. its end; e.g. "ab\nwxyz"
        // with caret 7 (column 4) gives min(4, 2) = 2.
        return Math.min(lineStart(start - 1) + caret - start, start - 1);
    }

    /** The same column on the line below, or the text's end from the last line. */
    private int lineBelow() {
        int end = lineEnd(caret);
        if (end == text.length()) return end;
        // e.g. "wxyz\nab" with caret 4 (column 4) gives min(9, lineEnd(5) = 7) = 7, the end of
        // "ab".
        return Math.min(end + 1 + caret - lineStart(caret), lineEnd(end + 1));
    }

    private int prevWordBoundary(int from) {
        int i = from;
        while (i > 0 && !Character.isLetterOrDigit(text.charAt(i - 1))) i--;
        while (i > 0 && Character.isLetterOrDigit(text.charAt(i - 1))) i--;
        return i;
    }

    private int nextWordBoundary(int from) {
        int i = from;
        while (i < text.length() && !Character.isLetterOrDigit(text.charAt(i))) i++;
        while (i < text.length() && Character.isLetterOrDigit(text.charAt(i))) i++;
        return i;
    }

    private String[] lines() {
        // The -1 limit keeps trailing empty strings, so text ending in '\n' has an empty last line
        // for the caret; empty text gives one empty line.
        return text.toString().split("\n", -1);
    }

    private float lineHeight() {
        return size * LINE_SPACING;
    }

    private float width(String s) {
        return Fonts.SFPRO_DISPLAY.width(s, size);
    }

    private float maxScroll(int lineCount) {
        // Content height plus top and bottom padding, minus the view height; 0 when everything
        // fits.
        return Math.max(0f, lineCount * lineHeight() + 2f * pad - height);
    }

    private void scrollToCaret() {
        // The caret's line is the number of '\n' characters before it.
        float top = (text.substring(0, caret).split("\n", -1).length - 1) * lineHeight();
        float view = height - 2f * pad;
        if (top < scrollY) scrollY = top;
        else if (top + lineHeight() > scrollY + view) scrollY = top + lineHeight() - view;
        // The caret's x within its own line, in unscrolled pixels.
        float cx = width(text.substring(lineStart(caret), caret));
        float viewW = width - 2f * pad;
        if (cx < scrollX) scrollX = cx;
        else if (cx > scrollX + viewW) scrollX = cx - viewW;
    }

    /** The text index nearest a point, from the last frame's layout. */
    private int indexAt(double mouseX, double mouseY) {
        String[] lines = lines();
        // Points above or below the text land on the first or last line.
        int line = Mth.clamp((int) Math.floor((mouseY - y - pad + scrollY) / lineHeight()), 0, lines.length - 1);
        int start = 0;
        for (int i = 0; i < line; i++) start += lines[i].length() + 1;
        String s = lines[line];
        float local = (float) (mouseX - x - pad + scrollX);
        for (int i = 0; i < s.length(); i++) {
            // Index i is chosen when the point is left of the middle of character i; e.g. with 6
            // px characters, x 2 gives i 0 and x 4 gives i 1.
            if (local < (width(s.substring(0, i)) + width(s.substring(0, i + 1))) / 2f) return start + i;
        }
        return start + s.length();
    }

    /** Line breaks normalised to {@code \n}, tabs to spaces, other control characters dropped. */
    private static String sanitize(String s) {
        StringBuilder out = new StringBuilder(s.length());
        // CRLF is replaced first so it becomes one '\n'; a lone '\r' then becomes '\n' too.
        s.replace("\r\n", "\n").replace('\r', '\n').codePoints().forEach(cp -> {
            if (cp == '\t') out.append(TAB);
            else if (cp == '\n' || cp >= 32 && cp != 127) out.appendCodePoint(cp);
        });
        return out.toString();
    }
}
