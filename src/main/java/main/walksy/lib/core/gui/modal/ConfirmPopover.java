package main.walksy.lib.core.gui.modal;

import java.util.List;
import java.util.function.Supplier;

import main.walksy.lib.core.gui.WLScreen;
import main.walksy.lib.core.gui.liquid.LiquidRect;
import main.walksy.lib.core.gui.style.PopoverStyle;
import main.walksy.lib.core.gui.style.Type;
import main.walksy.lib.core.gui.widget.WLButton;
import main.walksy.lib.core.render.TextQueueMark;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.WLRenderSystem;
import main.walksy.lib.core.render.font.msdf.MsdfFont;
import main.walksy.lib.core.render.glass.api.GlassStyle;
import main.walksy.lib.core.render.texture.Icons;
import main.walksy.lib.core.utils.ColorUtils;

import net.minecraft.client.input.MouseButtonEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Generic confirm/cancel dialog rendered as a {@link PopoverHost.PopoverContent}: an optional title with an
 * optional leading icon, a wrapped subheadline message, and a Cancel/Confirm pair of flat pill buttons of equal
 * size (Cancel dismisses; Confirm marks the dialog confirmed, runs the confirm action, then dismisses).
 *
 * <p>{@link #onClosed()} runs the closing hook on every close and the cancel action only when the dialog was
 * not confirmed. {@link #pillAnchor} builds a pill-shaped rect with fully rounded ends.</p>
 */
public final class ConfirmPopover implements PopoverHost.PopoverContent {
    /**
     * The layout constants below are in unscaled units and are multiplied by uiScale wherever they
     * are used.
     */
    private static final float PADDING = 12f;
    private static final float GAP = 8f;
    private static final float TITLE_GAP = 4f;
    private static final float ICON_GAP = 6f;
    private static final float ICON_SCALE = 1.2f;

    private static final float CAP_RATIO = 0.59043f;
    private static final float BUTTON_H = 20f;

    private static final float WIDTH = 190f;

    private final String message;
    private final String confirmLabel;
    private final Runnable onConfirm;
    private final Runnable onClosed;
    private final Runnable dismiss;
    private final Supplier<GlassStyle> originStyle;
    private final int panelLayer;
    /**
     * Read once at construction. Widths, heights and the cached wrapped lines all use this value,
     * so a later scale change does not reach an open popover.
     */
    private final float uiScale = WLScreen.uiScaleFactor();

    private PopoverStyle style;
    private String title = "";
    private Icons.Icon icon;
    private int iconColor;
    private Runnable onCancel;
    private boolean confirmed;

    private WLButton confirmButton;
    private WLButton cancelButton;
    /**
     * Filled lazily by messageLines() and never cleared, since the message and the wrap width are
     * fixed after construction.
     */
    private List<String> lines;
    private List<String> titleLines;

    /**
     * @param message      wrapped body text
     * @param confirmLabel the confirm button's text
     * @param onConfirm    run when the confirm button is pressed, before dismissing
     * @param onClosed     closing hook, run on every close
     * @param dismiss      closes this popover; wired to both buttons
     * @param originStyle  supplier of the origin glass style, or {@code null}
     * @param panelLayer   base layer of the panel; the buttons render one layer above it
     */
    public ConfirmPopover(String message, String confirmLabel, Runnable onConfirm, Runnable onClosed, Runnable dismiss,
                          Supplier<GlassStyle> originStyle, int panelLayer) {
        this.message = message == null ? "" : message;
        this.confirmLabel = confirmLabel;
        this.onConfirm = onConfirm;
        this.onClosed = onClosed;
        this.dismiss = dismiss;
        this.originStyle = originStyle;
        this.panelLayer = panelLayer;
    }

    /** Colours the panel from {@code style}. Omit for the default popover style. */
    public ConfirmPopover style(PopoverStyle style) {
        this.style = style;
        return this;
    }

    /** Optional headline rendered above the message, in the style's title colour. */
    public ConfirmPopover title(String title) {
        this.title = title == null ? "" : title.strip();
        // The cached title wrap is cleared because the text being wrapped has changed.
        this.titleLines = null;
        return this;
    }

    /** Optional icon drawn before the title, tinted with {@code color}. */
    public ConfirmPopover icon(Icons.Icon icon, int color) {
        this.icon = icon;
        this.iconColor = color;
        // Adding or removing the icon changes titleIndent() and so the title's wrap width, which
        // means the cached title lines must be rebuilt.
        this.titleLines = null;
        return this;
    }

    /** Runs when the dialog closes without confirmation. */
    public ConfirmPopover onCancel(Runnable onCancel) {
        this.onCancel = onCancel;
        return this;
    }

    @Override
    public PopoverStyle style() {
        return style == null ? PopoverStyle.getDefault() : style;
    }

    @Override
    public int preferredWidth() {
        return Math.round(WIDTH * uiScale);
    }

    @Override
    public int preferredHeight() {
        // Example at uiScale 1 with no header and 2 message lines of height L: 24 + 2L + 8 + 20 =
        // 52 + 2L.
        return Math.round(PADDING * uiScale * 2f + headerHeight()
                + messageLines().size() * Type.SUBHEADLINE.lineHeight() * uiScale
                + GAP * uiScale + BUTTON_H * uiScale);
    }

    @Override
    public @Nullable GlassStyle originStyle() {
        return originStyle == null ? null : originStyle.get();
    }

    /** Fires on every close; runs the cancel action only when the confirm button wasn't pressed. */
    @Override
    public void onClosed() {
        if (onClosed != null) onClosed.run();
        // The closing hook runs before the cancel action. A confirmed dialog skips the cancel
        // action because the confirm button sets confirmed before calling dismiss.
        if (!confirmed && onCancel != null) onCancel.run();
    }

    @Override
    public void extract(WLGraphics2D graphics, int panelX, int panelY, int panelW, int panelH,
                        int mouseX, int mouseY, float delta, float reveal) {
        float pad = PADDING * uiScale;
        float left = panelX + pad;
        float y = panelY + pad;

        // Header and message text are drawn inside the popover stratum at the panel's layer.
        TextQueueMark textMark = WLRenderSystem.textMark();
        WLRenderSystem.contentStratum().beginPopover(panelLayer);
        try {
            // A header can be an icon alone, a title alone, or both.
            if (hasHeader()) {
                MsdfFont titleFont = Type.HEADLINE.regular();
                float titleSize = Type.HEADLINE.size() * uiScale;
                if (icon != null) {
                    float iconSize = iconSize();
                    // Centre the icon on the middle of the first line's cap height (baseline at y + titleSize,
                    // caps rising CAP_RATIO of the size above it), not on the em box.
                    float iconY = hasTitle()
                            ? y + titleSize * (1f - CAP_RATIO / 2f) - iconSize / 2f : y;
                    icon.extract(graphics, left, iconY, iconSize, ColorUtils.withAlpha(iconColor, reveal));
                }
                int titleColor = ColorUtils.withAlpha(style().title(), reveal);
                float titleY = y;
                for (String line : titleLines()) {
                    titleFont.extract(graphics, line, left + titleIndent(),
                            titleFont.topForBaseline(titleY + titleSize, titleSize), titleSize, titleColor);
                    titleY += Type.HEADLINE.lineHeight() * uiScale;
                }
                // headerHeight() adds TITLE_GAP only when message lines follow.
                y += headerHeight();
            }
            MsdfFont bodyFont = Type.SUBHEADLINE.regular();
            float body = Type.SUBHEADLINE.size() * uiScale;
            float lineHeight = Type.SUBHEADLINE.lineHeight() * uiScale;
            // Under a title the message uses the secondary colour; alone it uses the primary label colour.
            int bodyColor = ColorUtils.withAlpha(hasTitle() ? style().secondaryLabel() : style().label(), reveal);
            for (String line : messageLines()) {
                bodyFont.extract(graphics, line, left, bodyFont.topForBaseline(y + body, body), body, bodyColor);
                y += lineHeight;
            }
        } finally {
            // This runs in finally so the popover stratum is always closed and the text mark
            // recorded, even if a glyph draw throws. Otherwise later drawing would stay inside the
            // popover stratum.
            WLRenderSystem.contentStratum().endPopover();
            WLRenderSystem.markPopoverText(textMark);
        }

        float buttonH = BUTTON_H * uiScale;
        float buttonY = panelY + panelH - pad - buttonH;
        // The two buttons share the width left after padding and the gap. Example: panelW 190, pad
        // 12, gap 8 gives (190 - 24 - 8) / 2 = 79 each.
        float buttonW = (panelW - pad * 2f - GAP * uiScale) / 2f;
        // Buttons are created on the first frame and then reused. Until then the mouse handlers
        // report clicks as unhandled.
        if (confirmButton == null) {
            cancelButton = new WLButton(0, 0, 1, 1, "Cancel", button -> dismiss.run()).flat();
            confirmButton = new WLButton(0, 0, 1, 1, confirmLabel, button -> {
                // The flag is set before dismiss runs, so onClosed() sees the dialog as confirmed
                // and skips the cancel action.
                confirmed = true;
                onConfirm.run();
                dismiss.run();
            }).flat();
            // One layer above the panel, so the buttons draw over the panel's own content.
            cancelButton.style().layer(panelLayer + 1);
            confirmButton.style().layer(panelLayer + 1);
        }

        place(cancelButton, left, buttonY, buttonW, buttonH, reveal);
        place(confirmButton, left + buttonW + GAP * uiScale, buttonY, buttonW, buttonH, reveal);
        graphics.widget(cancelButton, mouseX, mouseY, delta);
        graphics.widget(confirmButton, mouseX, mouseY, delta);
    }

    private void place(WLButton button, float x, float y, float w, float h, float reveal) {
        button.setX(Math.round(x));
        button.setY(Math.round(y));
        button.setWidth(Math.round(w));
        button.setHeight(Math.round(h));
        // Half the height gives fully rounded, pill-shaped ends.
        button.setCornerRadius(h / 2f);
        button.setAlpha(reveal);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick, int panelX, int panelY,
                                int panelW, int panelH) {
        // Before the first extract there are no buttons, so the click is passed on.
        if (cancelButton == null) return false;
        if (cancelButton.isMouseOver(event.x(), event.y())) return cancelButton.mouseClicked(event, doubleClick);
        if (confirmButton.isMouseOver(event.x(), event.y())) return confirmButton.mouseClicked(event, doubleClick);
        return true; // other clicks inside the panel are consumed
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (cancelButton == null) return false;
        boolean handled = cancelButton.mouseReleased(event);
        // The non-short-circuit |= delivers the release to both buttons even when the first one
        // handled it.
        handled |= confirmButton.mouseReleased(event);
        return handled;
    }

    private boolean hasTitle() {
        return !title.isEmpty();
    }

    private boolean hasHeader() {
        return hasTitle() || icon != null;
    }

    private float iconSize() {
        return Type.HEADLINE.size() * ICON_SCALE * uiScale;
    }

    private float titleIndent() {
        return icon == null ? 0f : iconSize() + ICON_GAP * uiScale;
    }

    /** Title/icon block plus a gap when a message follows; 0 without a header. */
    private float headerHeight() {
        if (!hasHeader()) return 0f;
        float titleBlock = titleLines().size() * Type.HEADLINE.lineHeight() * uiScale;
        // A tall icon beside a short title sets the block height, so the message starts below
        // whichever is taller.
        float block = Math.max(titleBlock, icon == null ? 0f : iconSize());
        return block + (messageLines().isEmpty() ? 0f : TITLE_GAP * uiScale);
    }

    private float contentWidth() {
        // Wrapping uses the preferred width, not the panelW passed to extract, so text only fits
        // if the host gives the preferred width.
        return preferredWidth() - PADDING * uiScale * 2f;
    }

    private List<String> titleLines() {
        if (titleLines == null) {
            titleLines = Type.HEADLINE.regular().wrap(
                    title, Type.HEADLINE.size() * uiScale, contentWidth() - titleIndent());
        }
        return titleLines;
    }

    private List<String> messageLines() {
        if (lines == null) {
            lines = Type.SUBHEADLINE.regular().wrap(
                    message, Type.SUBHEADLINE.size() * uiScale, contentWidth());
        }
        return lines;
    }

    /** A pill-shaped rect (corner radius half its height) at the given bounds. */
    public static LiquidRect pillAnchor(float x, float y, float w, float h) {
        return new LiquidRect(x, y, w, h, h / 2f);
    }
}
