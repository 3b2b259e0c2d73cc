/*
 * Implements the editing core that concrete single-line text fields build on: a `StringBuilder`
 * buffer with a caret, a selection anchor and a horizontal scroll window, plus keyboard, clipboard
 * and mouse handling. Subclasses call `layoutText` each frame to clamp the caret and anchor and
 * pick the visible slice. They then call `extractFieldGlass` and `extractCaretAndSelection` to
 * draw. `layoutText` records the window start, end, text origin and font size, which the selection
 * drawing and the click-to-index mapping in `indexAtX` reuse, so it must run before them in a
 * frame. Every edit path funnels through `insertText` or the delete helpers, which keep the caret
 * within the buffer and restart the blink.
 */
package main.walksy.lib.core.gui.widget;

import main.walksy.lib.core.gui.style.Theme;
import main.walksy.lib.core.platform.WLInput;
import main.walksy.lib.core.render.Cursors;
import main.walksy.lib.core.render.DevicePixels;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.WLRenderSystem;
import main.walksy.lib.core.render.font.Fonts;
import main.walksy.lib.core.render.glass.api.GlassStyle;
import main.walksy.lib.core.utils.ColorUtils;
import main.walksy.lib.core.utils.MathUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

public abstract class AbstractTextEditWidget extends WLWidget {
    protected static final float BLINK_PERIOD = 1f;
    protected static final float FIELD_HOVER_SPEED = 14f;
    protected static final float FIELD_FOCUS_SPEED = 12f;
    protected static final float FIELD_CORNER_RATIO = 0.30f;
    protected static final float CARET_WIDTH = 0.5f;
    protected static final float CARET_INSET = 2f;
    protected static int SELECTION_COLOR() { return Theme.get().accent(); }

    protected final StringBuilder text = new StringBuilder();

    /**
     * Insertion point, counted in UTF-16 chars from 0 to text length.
     */
    protected int caret;

    /**
     * The other end of the selection; equal to caret means no selection.
     */
    protected int selectionAnchor;

    /**
     * First char shown in the scrolled field; lastVisibleEnd is the exclusive end of the slice
     * last laid out.
     */
    protected int displayPos;
    protected int lastVisibleEnd;
    protected int maxLength = 256;

    /**
     * Seconds since the last caret move or edit; only its position within each blink period
     * matters.
     */
    protected float caretTimer;

    private float fieldHoverAnim;
    private float fieldFocusAnim;

    private float lastTextStartX;
    private int lastDisplayPos;
    private float lastSize = 1f;

    protected AbstractTextEditWidget(int x, int y, int w, int h) {
        super(x, y, w, h);
    }

    protected void extractFieldGlass(WLGraphics2D graphics, GlassStyle style, float alpha, float s, float dt) {
        extractFieldGlass(graphics, style, alpha, s, dt, getX(), getY(), getWidth(), getHeight());
    }

    protected void extractFieldGlass(WLGraphics2D graphics, GlassStyle style, float alpha, float s, float dt,
                                     float x, float y, float w, float h) {
        // Advanced here, so the caret blinks only while the field glass is drawn each frame.
        caretTimer += dt;
        boolean hovered = isHovered() && active;
        boolean focused = isFocused() && active;
        WLRenderSystem.cursors().requestIf(hovered, Cursors.Cursor.TEXT);
        // An inactive field never counts as hovered above, but still shows the not-allowed cursor
        // under the mouse.
        WLRenderSystem.cursors().requestIf(isHovered() && !active, Cursors.Cursor.NOT_ALLOWED);
        fieldHoverAnim = MathUtils.approach(fieldHoverAnim, hovered ? 1f : 0f, FIELD_HOVER_SPEED, dt);
        fieldFocusAnim = MathUtils.approach(fieldFocusAnim, focused ? 1f : 0f, FIELD_FOCUS_SPEED, dt);
        graphics.glass()
                .dimensions(x, y, w, h)
                .cornerRadius(h * FIELD_CORNER_RATIO)
                .style(fieldMaterial(style, h, s).hoverDarken(fieldHoverAnim).scaled(s).opacity(alpha))
                .focus(fieldFocusAnim)
                .extract();
    }

    /**
     * Blends a flat copy of the caller's style toward the search-bar chrome by the focus
     * animation; near 0 or 1 the blend is skipped and the end style is used.
     */
    private GlassStyle fieldMaterial(GlassStyle style, float h, float s) {
        GlassStyle resting = flatten(style.copy());
        if (fieldFocusAnim <= 0.001f) return resting;
        GlassStyle focused = SearchBar.chromeStyle().blurRadius(style.getBlurRadius());
        SearchBar.sizeChromeLens(focused, h, s);
        if (fieldFocusAnim >= 0.999f) return carryOver(focused, style);
        return carryOver(GlassStyle.lerp(resting, focused, fieldFocusAnim), style);
    }

    /**
     * The chrome and blended styles are built apart from the caller's style, so its layer and any
     * fade key are copied back onto them.
     */
    private static GlassStyle carryOver(GlassStyle blended, GlassStyle source) {
        blended.layer(source.getLayer());
        if (source.hasFadeKey()) blended.fadeKey(source.getFadeKey());
        return blended;
    }

    private static GlassStyle flatten(GlassStyle g) {
        return g.flat();
    }

    protected void extractCaretAndSelection(WLGraphics2D graphics, String prefix, float textStartX, float size, float alpha, float s) {
        extractCaretAndSelection(graphics, prefix, textStartX, size, alpha, s, getY(), getHeight());
    }

    /**
     * Selection and caret x positions are measured from the snapped text start over prefix plus
     * the visible slice, using the window stored by the last layoutText call.
     */
    protected void extractCaretAndSelection(WLGraphics2D graphics, String prefix, float textStartX, float size, float alpha, float s, float fieldY, float fieldHeight) {
        boolean focused = isFocused() && active;
        String value = text.toString();
        float snappedTextStartX = snapToPhysicalPixel(textStartX);
        float top = snapToPhysicalPixelY(fieldY + CARET_INSET * s);
        float bottom = snapToPhysicalPixelY(fieldY + fieldHeight - CARET_INSET * s);
        if (hasSelection()) {
            // Clips the selection to the visible window, e.g. selection 2..10 with window 5..8
            // draws only 5..8; a selection wholly off-screen draws nothing.
            int s_ = Math.max(selStart(), displayPos);
            int e_ = Math.min(selEnd(), lastVisibleEnd);
            if (e_ > s_) {
                float x1 = snapToPhysicalPixel(snappedTextStartX + Fonts.SFPRO_DISPLAY.width(prefix + value.substring(displayPos, s_), size));
                float x2 = snapToPhysicalPixel(snappedTextStartX + Fonts.SFPRO_DISPLAY.width(prefix + value.substring(displayPos, e_), size));
                graphics.fill(x1, top, x2, bottom, ColorUtils.withAlpha(SELECTION_COLOR(), 0.35f * alpha), null);
            }
        }
        // The caret is drawn only while focused, inside the visible window, and in the lit half of
        // the blink period.
        if (focused && caret >= displayPos && caret <= lastVisibleEnd && caretVisible()) {
            String upToCaret = prefix + value.substring(displayPos, caret);
            float cx = snapToPhysicalPixel(snappedTextStartX + Fonts.SFPRO_DISPLAY.width(upToCaret, size));
            graphics.fill(cx, top, cx + caretWidth(s), bottom, ColorUtils.withAlpha(Theme.get().label(), alpha), null);
        }
    }

    protected static float caretWidth(float s) {
        return DevicePixels.snapSizeX(CARET_WIDTH * s);
    }

    protected void onTextChanged() {}

    /**
     * Scrolls the window so the caret stays visible, then extends the visible end one char at a
     * time while the slice still fits innerWidth. For example, if the caret moves left of
     * displayPos, the window jumps back to start at the caret. If the text up to the caret is
     * wider than innerWidth, displayPos advances until it fits. Caret and anchor are clamped first
     * because the buffer may have shrunk since they were set.
     */
    protected String layoutText(float textStartX, float innerWidth, float size) {
        String value = text.toString();
        caret = Math.max(0, Math.min(caret, value.length()));
        selectionAnchor = Math.max(0, Math.min(selectionAnchor, value.length()));
        if (caret < displayPos) {
            displayPos = caret;
        }
        while (displayPos < caret && Fonts.SFPRO_DISPLAY.width(value.substring(displayPos, caret), size) > innerWidth) {
            displayPos++;
        }
        displayPos = Math.max(0, Math.min(displayPos, value.length()));
        int visEnd = displayPos;
        while (visEnd < value.length() && Fonts.SFPRO_DISPLAY.width(value.substring(displayPos, visEnd + 1), size) <= innerWidth) {
            visEnd++;
        }
        // These are saved for indexAtX and the selection drawing, which must map positions against
        // the same layout.
        lastTextStartX = textStartX;
        lastDisplayPos = displayPos;
        lastSize = size;
        lastVisibleEnd = visEnd;
        return value.substring(displayPos, visEnd);
    }

    /**
     * Input is sanitized, any selection is replaced, and the result is cut to the room left under
     * maxLength. If the field is full, typing over a selection still deletes it without inserting
     * anything.
     */
    protected void insertText(String raw) {
        String s = sanitize(raw);
        if (s.isEmpty()) {
            return;
        }
        // The selection is deleted before measuring space, so replacing selected text frees room
        // for the new text.
        if (hasSelection()) {
            deleteSelection();
        }
        int space = maxLength - text.length();
        if (space <= 0) {
            return;
        }
        if (s.length() > space) {
            s = s.substring(0, space);
        }
        text.insert(caret, s);
        caret += s.length();
        selectionAnchor = caret;
        caretTimer = 0;
        onTextChanged();
    }

    /**
     * With word set, deletes back to the previous word start, e.g. "hello world" with the caret at
     * 11 removes "world" and leaves the caret at 6.
     */
    protected void backspace(boolean word) {
        if (hasSelection()) {
            deleteSelection();
            onTextChanged();
            return;
        }
        if (caret == 0) {
            return;
        }
        int from = word ? prevWordBoundary(caret) : caret - 1;
        text.delete(from, caret);
        caret = from;
        selectionAnchor = caret;
        caretTimer = 0;
        onTextChanged();
    }

    /**
     * The caret stays put because the text after it shifts left; only the anchor is reset to
     * collapse any selection.
     */
    protected void deleteForward(boolean word) {
        if (hasSelection()) {
            deleteSelection();
            onTextChanged();
            return;
        }
        if (caret >= text.length()) {
            return;
        }
        int to = word ? nextWordBoundary(caret) : caret + 1;
        text.delete(caret, to);
        selectionAnchor = caret;
        caretTimer = 0;
        onTextChanged();
    }

    /**
     * Does not call onTextChanged; callers that report changes do so themselves.
     */
    protected void deleteSelection() {
        int s = selStart();
        int e = selEnd();
        text.delete(s, e);
        caret = s;
        selectionAnchor = s;
        caretTimer = 0;
    }

    /**
     * With shift held the anchor stays, so the selection grows or shrinks from it; out-of-range
     * targets such as caret - 1 at 0 are clamped.
     */
    protected void moveCaret(int pos, boolean shift) {
        caret = Math.max(0, Math.min(pos, text.length()));
        if (!shift) {
            selectionAnchor = caret;
        }
        caretTimer = 0;
    }

    protected void selectAll() {
        selectionAnchor = 0;
        caret = text.length();
        caretTimer = 0;
    }

    protected void copySelection() {
        if (!hasSelection()) return;
        Minecraft.getInstance().keyboardHandler.setClipboard(text.substring(selStart(), selEnd()));
    }

    /**
     * Copies before deleting, since deleting collapses the range that copySelection reads.
     */
    protected void cutSelection() {
        if (!hasSelection()) return;
        copySelection();
        deleteSelection();
        onTextChanged();
    }

    protected void paste() {
        String clip = Minecraft.getInstance().keyboardHandler.getClipboard();
        if (clip == null || clip.isEmpty()) {
            return;
        }
        insertText(clip);
    }

    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        handleTextClick(event.x(), doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (isFocused() && active && event.button() == 1) {
            updateCaretFromDrag(event.x());
            return true;
        }
        return false;
    }

    /**
     * A double click selects the whole value, while a single click places the caret and clears the
     * selection.
     */
    protected void handleTextClick(double mouseX, boolean doubleClick) {
        if (doubleClick) {
            selectAll();
        } else {
            int idx = indexAtX(mouseX);
            caret = idx;
            selectionAnchor = idx;
        }
        caretTimer = 0;
    }

    /**
     * Only the caret follows the drag, so the anchor left by the click becomes the other end of
     * the selection.
     */
    protected void updateCaretFromDrag(double mouseX) {
        caret = indexAtX(mouseX);
        caretTimer = 0;
    }

    protected boolean handleCommonKeyPress(KeyEvent event) {
        if (!isFocused() || !active) {
            return false;
        }
        int key = event.key();
        boolean ctrl = event.hasControlDown();
        boolean shift = event.hasShiftDown();
        // Key values are scancodes
        if (ctrl) {
            switch (key) {
                case 4: // A
                    selectAll();
                    return true;
                case 6: // C
                    copySelection();
                    return true;
                case 25: // V
                    paste();
                    return true;
                case 27: // X
                    cutSelection();
                    return true;
                default:
                    break;
            }
        }
        switch (key) {
            case 42: // Backspace
                backspace(ctrl);
                return true;
            case 76: // Delete
                deleteForward(ctrl);
                return true;
            case 80: // Left
                moveCaret(ctrl ? prevWordBoundary(caret) : caret - 1, shift);
                return true;
            case 79: // Right
                moveCaret(ctrl ? nextWordBoundary(caret) : caret + 1, shift);
                return true;
            case 74: // Home
                moveCaret(0, shift);
                return true;
            case 77: // End
                moveCaret(text.length(), shift);
                return true;
            default:
                return false;
        }
    }

    /**
     * Control codepoints below 32 and DEL are rejected with false, matching the filter in
     * sanitize, so the event can go to other handlers.
     */
    protected boolean handleCharTyped(CharacterEvent event) {
        if (!isFocused() || !active) {
            return false;
        }
        int cp = event.codepoint();
        if (cp < 32 || cp == 127) {
            return false;
        }
        insertText(new String(Character.toChars(cp)));
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        return handleCommonKeyPress(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        return handleCharTyped(event);
    }

    /**
     * Input is notified only on a real focus change; gaining focus restarts the blink with the
     * caret lit, and losing it collapses the selection onto the caret.
     */
    @Override
    public void setFocused(boolean focused) {
        boolean was = isFocused();
        super.setFocused(focused);
        if (focused != was) WLInput.textFocusChanged(this, focused);
        if (focused && !was) caretTimer = 0;
        if (!focused) {
            selectionAnchor = caret;
        }
    }

    public String getValue() {
        return text.toString();
    }

    /**
     * Null clears the field. The caret goes to the end and the window to the start, and the next
     * layoutText scrolls it to show the caret.
     */
    public void setValue(String value) {
        text.setLength(0);
        if (value != null) {
            text.append(sanitize(value));
        }
        caret = text.length();
        selectionAnchor = caret;
        displayPos = 0;
    }

    public boolean isEmpty() {
        return text.length() == 0;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = Math.max(1, maxLength);
    }

    protected boolean hasSelection() {
        return caret != selectionAnchor;
    }

    protected int selStart() {
        return Math.min(caret, selectionAnchor);
    }

    protected int selEnd() {
        return Math.max(caret, selectionAnchor);
    }

    /**
     * Visible during the first half of each period, e.g. a timer of 1.3 gives 0.3, which is
     * visible, while 1.7 gives 0.7, which is hidden.
     */
    protected boolean caretVisible() {
        return (caretTimer % BLINK_PERIOD) < BLINK_PERIOD * 0.5f;
    }

    /**
     * Walks chars from the last window start and returns the first index whose char midpoint lies
     * right of the click. For example, if the prefix widths are 10 and 16, the midpoint is 13, so
     * a click at 12 returns that index while 14 moves on. Clicks left of the text origin give the
     * window start, and clicks past the end give the length.
     */
    protected int indexAtX(double clickX) {
        String value = text.toString();
        int pos = Math.max(0, Math.min(lastDisplayPos, value.length()));
        float local = (float) (clickX - lastTextStartX);
        if (local <= 0) {
            return pos;
        }
        for (int i = pos; i < value.length(); i++) {
            float wPrev = Fonts.SFPRO_DISPLAY.width(value.substring(pos, i), lastSize);
            float wFull = Fonts.SFPRO_DISPLAY.width(value.substring(pos, i + 1), lastSize);
            if (local < (wPrev + wFull) / 2f) {
                return i;
            }
        }
        return value.length();
    }

    /**
     * Skips non-alphanumeric chars backward, then the word before them, e.g. "foo  " from 5 skips
     * the spaces to 3, then "foo" to 0.
     */
    protected int prevWordBoundary(int from) {
        int i = Math.max(0, Math.min(from, text.length()));
        while (i > 0 && !Character.isLetterOrDigit(text.charAt(i - 1))) i--;
        while (i > 0 && Character.isLetterOrDigit(text.charAt(i - 1))) i--;
        return i;
    }

    /**
     * Mirror of prevWordBoundary going forward: skips separators, then one run of letters or
     * digits, and stops at the length.
     */
    protected int nextWordBoundary(int from) {
        int len = text.length();
        int i = Math.max(0, Math.min(from, len));
        while (i < len && !Character.isLetterOrDigit(text.charAt(i))) i++;
        while (i < len && Character.isLetterOrDigit(text.charAt(i))) i++;
        return i;
    }

    /**
     * Iterates by code point, so supplementary characters are kept whole while control chars,
     * including newlines and tabs, are dropped.
     */
    protected static String sanitize(String s) {
        StringBuilder out = new StringBuilder(s.length());
        s.codePoints().forEach(cp -> {
            if (cp >= 32 && cp != 127) out.appendCodePoint(cp);
        });
        return out.toString();
    }

    protected static float snapToPhysicalPixel(float value) {
        return DevicePixels.snapX(value);
    }

    protected static float snapToPhysicalPixelY(float value) {
        return DevicePixels.snapY(value);
    }
}
