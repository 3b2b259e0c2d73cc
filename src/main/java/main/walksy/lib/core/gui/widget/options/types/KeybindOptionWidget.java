package main.walksy.lib.core.gui.widget.options.types;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import main.walksy.lib.api.config.option.Option;
import main.walksy.lib.api.config.value.WLKeyMapping;
import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.gui.style.Theme;
import main.walksy.lib.core.gui.widget.ResetButton;
import main.walksy.lib.core.gui.widget.options.OptionRowWidget;
import main.walksy.lib.core.gui.widget.options.RowContext;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.WLRenderSystem;
import main.walksy.lib.core.render.font.Fonts;
import main.walksy.lib.core.render.glass.api.GlassStyle;
import main.walksy.lib.core.render.texture.Icons;
import main.walksy.lib.core.utils.ColorUtils;
import main.walksy.lib.core.utils.MathUtils;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

/**
 * A key-binding row. Two-step interaction:
 * <ol>
 *   <li>Click the pill -> enter LISTENING mode (pill label becomes
 *       "Press a key...", hover highlight held on). No rebind yet.</li>
 *   <li>Press a key -> captured into the binding. Key code 41 clears the
 *       binding instead.</li>
 * </ol>
 */
public class KeybindOptionWidget extends OptionRowWidget<WLKeyMapping> {
    private static final float HOVER_SPEED = 14f;
    private static final float PILL_HEIGHT_RATIO = 0.7f;
    private static final float PILL_H_PADDING = 8f;
    /**
     * Each pill takes the next value of this shared counter as its fade key, so no two keybind
     * pills share one.
     */
    private static final AtomicLong FADE_KEYS = new AtomicLong(4_929_425L);
    /** Glyph square relative to the pill height — a touch of breathing room around it. */
    private static final float GLYPH_RATIO = 0.62f;
    /** Gap between the keyboard glyph and the keybind text inside the pill. */
    private static final float GLYPH_GAP = 4f;
    /** Cap on the conflict caption so a key with many collisions can't swallow the panel. */
    private static final int MAX_CONFLICT_LINES = 2;
    /** Fraction of the destructive color to blend toward luminance — reads less stark. */
    private static final float CONFLICT_DESATURATE = 0.35f;

    /** The row currently capturing a key, or null, so an in-progress capture can be cancelled from outside. */
    private static KeybindOptionWidget capturing;

    /**
     * The row currently in capture mode, or null when no capture is running.
     */
    public static KeybindOptionWidget capturing() {
        return capturing;
    }

    /** Stops any in-progress capture. */
    public static void cancelCapture() {
        // Clearing the flag too means that row's label goes back to its binding and its next key
        // press falls through to super.keyPressed.
        if (capturing != null) {
            capturing.listening = false;
            capturing = null;
        }
    }

    private final GlassStyle pillStyle = ResetButton.knobStyle(12).fadeKey(FADE_KEYS.incrementAndGet());
    private float hoverAnim;
    private boolean listening;

    // Pill hit region cached from the last extract so hit tests don't recompute geometry.
    private float pillX0, pillY0, pillW, pillH;

    public KeybindOptionWidget(Option<WLKeyMapping> option, RowContext ctx, int x, int y, int width, int height) {
        super(option, ctx, x, y, width, height);
    }

    /** Toned-down destructive red — blend the theme color toward its luminance and keep alpha. */
    private static int conflictColor() {
        // Each channel moves 35% toward the luma-weighted grey. For 0xFFFF3B30: luma ≈ 99.9, and
        // the result is 0xFFC94942.
        int argb = Theme.get().destructive();
        // The 0xFF masks isolate each byte, so a negative (high-alpha) int doesn't leak sign bits
        // into the channels.
        int a = (argb >>> 24) & 0xFF, r = (argb >> 16) & 0xFF, g = (argb >> 8) & 0xFF, b = argb & 0xFF;
        float luma = 0.2126f * r + 0.7152f * g + 0.0722f * b;
        int mr = Math.round(r + (luma - r) * CONFLICT_DESATURATE);
        int mg = Math.round(g + (luma - g) * CONFLICT_DESATURATE);
        int mb = Math.round(b + (luma - b) * CONFLICT_DESATURATE);
        // Each blended channel lies between its original value and luma, both within 0..255, so no
        // channel spills into its neighbour.
        return (a << 24) | (mr << 16) | (mg << 8) | mb;
    }

    /** Other keybinds sharing this binding — read live so a rebind by another row is reflected. */
    private List<String> conflicts() {
        // Queried on every call, several times per frame: extraBandHeight, extractConflicts and
        // extractControl.
        return WalksyLib.getInstance().getKeyBinds().conflictsFor(option.getValue());
    }

    /** Wrapped conflict caption lines (capped), or empty when there's no conflict. */
    private List<String> conflictLines() {
        List<String> names = conflicts();
        // With no font there are no lines, which keeps the band height at zero and stops
        // extractConflicts from drawing.
        if (names.isEmpty() || Fonts.SFPRO_DISPLAY == null) return List.of();
        List<String> lines = wrapAt("Also bound to " + String.join(", ", names), conflictWidth(), DESCRIPTION_SIZE * uiScale);
        // Lines past the cap are dropped.
        return lines.size() <= MAX_CONFLICT_LINES ? lines : lines.subList(0, MAX_CONFLICT_LINES);
    }

    /**
     * Never below 1, so wrapping never gets a zero or negative width. Example: width 300 at
     * uiScale 1 gives 284.
     */
    private float conflictWidth() {
        // Row width minus both gutters.
        return Math.max(1f, getWidth() - 8f * uiScale * 2f);
    }

    @Override
    protected float extraBandHeight() {
        // Must match what extractConflicts draws: a 1-unit offset, 1.28 line height per line and 4
        // units below. Example: size 10, uiScale 1, two lines gives 1 + 25.6 + 4 = 30.6.
        int lines = conflictLines().size();
        if (lines == 0) return 0f;
        float size = DESCRIPTION_SIZE * uiScale;
        return 1f * uiScale + lines * size * 1.28f + 4f * uiScale;
    }

    private void extractConflicts(WLGraphics2D graphics) {
        List<String> lines = conflictLines();
        if (lines.isEmpty()) return;
        float size = DESCRIPTION_SIZE * uiScale;
        // Same 1.28 factor as extraBandHeight; change both together.
        float lineH = size * 1.28f;
        int color = ColorUtils.withAlpha(conflictColor(), bandAlpha());
        float x = getX() + 8f * uiScale;
        float y = extraBandTop() + 1f * uiScale; // past the hairline divider
        for (String line : lines) {
            Fonts.SFPRO_DISPLAY.extract(graphics, line, x,
                    Fonts.SFPRO_DISPLAY.topForBaseline(y + size * 0.80f, size), size, color);
            y += lineH;
        }
    }

    private String label() {
        // While capturing, the prompt replaces the current binding.
        if (listening) return "Press a key...";
        WLKeyMapping value = option.getValue();
        return value.isUnbound() ? "Unbound" : value.displayKeyMessage().getString();
    }

    @Override
    protected void extractControl(WLGraphics2D graphics, int mouseX, int mouseY, float dt, float alpha, boolean available) {
        // Hover needs the pointer on the pill, not just the row, and no overlay on top.
        boolean hovered = available && isOverPill(mouseX, mouseY) && !coveredByOverlay(mouseX, mouseY);
        WLRenderSystem.cursors().requestControl(hovered, available);

        // Listening pins the hover target at 1, so the pill stays highlighted until a key arrives.
        hoverAnim = MathUtils.approach(hoverAnim, (hovered || listening) ? 1f : 0f, HOVER_SPEED, dt);

        // Pill geometry. Labels use a slightly smaller pixel size than other row
        // labels so "Press a key..." fits in compact columns without clipping. The
        // glyph keycap is part of the centered content, so the trailing edge holds.
        float labelPx = LABEL_SIZE * uiScale * 0.9f;
        String text = label();
        // Measured at labelPx so the pill is sized for the text as drawn.
        float textWidth = Fonts.SFPRO_DISPLAY.width(text, labelPx);
        pillH = rowLabelHeight() * PILL_HEIGHT_RATIO;
        // Vertically centred inside the label line.
        pillY0 = getY() + (rowLabelHeight() - pillH) / 2f;
        float glyphSize = pillH * GLYPH_RATIO;
        float glyphGap = GLYPH_GAP * uiScale;
        float contentW = glyphSize + glyphGap + textWidth;
        // Capped at the control area. Example: content 80 at uiScale 1 gives 80 + 16 = 96 unless
        // the area is narrower.
        pillW = Math.min(controlAreaWidth(), contentW + 2f * PILL_H_PADDING * uiScale);
        // Right-aligned against the same 8-unit gutter the row uses.
        pillX0 = getX() + getWidth() - 8f * uiScale - pillW;

        GlassStyle base = (available ? pillStyle : GlassStyle.inactive(pillStyle)).scaled(uiScale);
        graphics
                .glass()
                .dimensions(pillX0, pillY0, pillW, pillH)
                .cornerRadius(pillH / 2f)
                .style(alpha < 1f ? base.copy().opacity(base.getOpacity() * alpha) : base)
                .hover(available ? hoverAnim : 0f)
                .extract();

        // A conflicting key wears the toned-down destructive red. Pure styling, live every frame.
        boolean conflicted = !listening && !conflicts().isEmpty();
        // Conflict red takes precedence over the disabled colour. While listening the label is the
        // prompt, so it is never red.
        int textColor = conflicted ? conflictColor() : (available ? LABEL_COLOR() : LABEL_COLOR_DISABLED());
        int glyphColor = available ? Theme.get().secondaryLabel() : LABEL_COLOR_DISABLED();

        // Content origin: glyph then text, centered together as a unit.
        float contentX = pillX0 + (pillW - contentW) / 2f;
        float pillCap = labelPx * 0.59043f; // SF Pro cap height
        // Puts the cap-height midline at the pill centre. Example: labelPx 12 gives a cap of 7.09,
        // so the baseline sits 3.54 below centre.
        float baseline = pillY0 + pillH / 2f + pillCap * 0.5f;

        ResetButton.lift(false, () -> {
            Icons.KEYBOARD.extract(graphics, contentX, pillY0 + (pillH - glyphSize) / 2f, glyphSize,
                    ColorUtils.withAlpha(glyphColor, alpha));
            Fonts.SFPRO_DISPLAY.extract(
                    graphics,
                    text,
                    contentX + glyphSize + glyphGap,
                    Fonts.SFPRO_DISPLAY.topForBaseline(baseline, labelPx),
                    labelPx,
                    ColorUtils.withAlpha(textColor, alpha));
        });

        // Conflict caption below the row's divider hairline, wrapped to the column
        // and capped at MAX_CONFLICT_LINES lines.
        extractConflicts(graphics);
    }

    /**
     * Edges are inclusive. The bounds come from the last drawn frame; before the first frame they
     * are all zero.
     */
    private boolean isOverPill(double mouseX, double mouseY) {
        return mouseX >= pillX0
                && mouseX <= pillX0 + pillW
                && mouseY >= pillY0
                && mouseY <= pillY0 + pillH;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only mouse button 1 starts a capture, and only when the row is interactive.
        if (event.button() != 1 || !isInteractive()) return false;
        if (coveredByOverlay(event.x(), event.y())) return false;
        if (!isOverPill(event.x(), event.y())) return false;

        // A click only arms the capture; the binding is unchanged until a key is pressed.
        listening = true;
        capturing = this;
        setFocused(true);
        return true;
    }

    @Override
    public void setFocused(boolean focused) {
        // Losing focus cancels a capture, so a key pressed later can't rebind this row.
        super.setFocused(focused);
        if (!focused) {
            stopListening();
        }
    }

    private void stopListening() {
        listening = false;
        // Only clears the static if it still points here, so another row's newer capture survives.
        if (capturing == this) capturing = null;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Outside capture mode, keys get the normal row handling.
        if (!listening) return super.keyPressed(event);

        // Key code 41 clears the binding; any other key becomes the new binding.
        WLKeyMapping keybind = option.getValue();
        // The change goes through the mapping returned by getValue; option.setValue is not called
        // here.
        keybind.rebind(event.key() == 41 ? InputConstants.UNKNOWN : InputConstants.getKey(event));
        // Exactly one key is captured, then the row leaves capture mode.
        stopListening();
        return true;
    }
}
