package main.walksy.lib.core.gui.widget.options;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import main.walksy.lib.api.config.option.Option;
import main.walksy.lib.api.config.option.OptionDescription;
import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.gui.WLScreen;
import main.walksy.lib.core.gui.liquid.LiquidRect;
import main.walksy.lib.core.gui.modal.PopoverHost;
import main.walksy.lib.core.gui.style.Theme;
import main.walksy.lib.core.gui.style.Type;
import main.walksy.lib.core.gui.widget.ScrollPanel;
import main.walksy.lib.core.gui.widget.WLWidget;
import main.walksy.lib.core.render.Cursors;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.WLRenderSystem;
import main.walksy.lib.core.render.font.Fonts;
import main.walksy.lib.core.render.texture.Icons;
import main.walksy.lib.core.utils.ColorUtils;
import main.walksy.lib.core.utils.MathUtils;

import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

/**
 * Base row for one option: draws the name, a reset mark or chip, a subclass control, and an
 * optional description band below. interceptClick consumes clicks that land on the reset hit box.
 */
public abstract class OptionRowWidget<T> extends WLWidget implements ScrollPanel.Revalidating, ScrollPanel.ClickInterceptor {

    public static final float LABEL_SIZE = Type.SUBHEADLINE.size();

    /**
     * Horizontal inset of the name, description and control from each edge of the row, in GUI px.
     */
    protected static final float PADDING = 8f;

    /**
     * Rendered size of a row's description text, in GUI px.
     */
    protected static final float DESCRIPTION_SIZE = Type.FOOTNOTE.size();

    // Spacing around the description block: gap above it, line spacing factor, and gap below it.
    protected static final float DESCRIPTION_TOP_GAP = 1f;
    protected static final float DESCRIPTION_LINE_SPACING = 1.28f;
    protected static final float DESCRIPTION_BOTTOM_GAP = 4f;

    // Height of the fixed panel a rendered description draws into, and the availability fade speed and dim level.
    private static final float DESCRIPTION_RENDER_HEIGHT = 40f;
    private static final float AVAIL_SPEED = 10f;

    private static final float AVAIL_DIM = 0.4f;

    protected final Option<T> option;
    protected final RowContext ctx;
    protected final float uiScale;

    /**
     * The un-padded height this row was built at (see {@link #setHeight} for the full height).
     */
    private int baseHeight;

    // availFade eases 1 -> 0 when the option is unavailable; availAnim maps it onto the AVAIL_DIM..1 dim that is
    // multiplied into the row's control + name + description so they wash out. Kept separate from interactivity
    // so it can be animated.
    private float availAnim = 1f;
    private float availFade = 1f;

    // The description wrapped to the panel width, cached until the text or width changes.
    private List<String> descriptionCache;
    private float descriptionCacheWidth = -1f;
    private String descriptionCacheText;

    // Reset-to-default: a reset mark after the name for the standard resettable rows, or — when setResetButton
    // is called — a labeled chip at the right edge.
    private static final float RESET_GAP = 5f;
    private static final float RESET_SIZE_RATIO = 1.1f;
    private static final float RESET_SPEED = 14f;
    private static final float RESET_SLOP = 3f;
    private float resetAnim, resetHover;
    private float resetX0, resetY0, resetX1, resetY1;

    // Optional labeled chip replacing the reset glyph; standard rows leave it null.
    @Nullable
    private BooleanSupplier resetChanged;
    @Nullable
    private Runnable resetAction;
    @Nullable
    private String resetLabel;
    private float resetRightInset;

    @Nullable
    private Integer labelColorOverride;

    /**
     * Replaces the per-option label reset glyph with a labeled reset chip. {@code changed} gates whether the chip is
     * clickable; {@code action} runs when it is clicked.
     */
    public void setResetButton(String label, float rightInset, BooleanSupplier changed, Runnable action) {
        this.resetLabel = label;
        this.resetRightInset = rightInset;
        this.resetChanged = changed;
        this.resetAction = action;
    }

    public void setLabelColor(@Nullable Integer color) {
        this.labelColorOverride = color;
    }

    public static int LABEL_COLOR() {
        return Theme.get().label();
    }

    protected static int LABEL_COLOR_DISABLED() {
        return Theme.get().tertiaryLabel();
    }

    protected OptionRowWidget(Option<T> option, RowContext ctx, int x, int y, int width, int height) {
        super(x, y, width, height);
        this.option = option;
        this.ctx = ctx;
        // The scale is read once here, and every size this row computes uses this stored value.
        this.uiScale = WLScreen.uiScaleFactor();
        setHeight(height);
    }

    /**
     * Sets the row's height, grown to fit the description block (and subclasses' {@link #extraBandHeight()}) at the
     * current scale. {@link #baseHeight} keeps the content height. A null-option row stays at the given height.
     */
    @Override
    public void setHeight(int height) {
        // Any call that arrives before the constructor assigns option also takes this path.
        if (this.option == null) {
            super.setHeight(height);
            return;
        }
        this.baseHeight = height;
        // This also runs from the constructor, so a subclass extraBandHeight override sees its own
        // fields still at their defaults at that point.
        super.setHeight(height + Math.round(descriptionHeight() + extraBandHeight()));
    }

    /**
     * {@inheritDoc} Re-applies {@link #setHeight} with the base height so the row height is recomputed against the
     * current scale.
     */
    @Override
    public void revalidateSize() {
        setHeight(baseHeight);
    }

    /**
     * Height of any subclass band appended below the content at the current scale; 0 for plain rows.
     * {@link #setHeight} folds it into this row's own size.
     */
    protected float extraBandHeight() {
        return 0f;
    }

    /**
     * This row's alpha, clamped to 0..1, for drawing bands inside the row.
     */
    protected final float bandAlpha() {
        return Mth.clamp(getAlpha(), 0f, 1f);
    }

    /**
     * Top of the band space below the label + control band ({@link #rowLabelHeight}), where subclass bands render.
     */
    protected final float extraBandTop() {
        return getY() + rowLabelHeight();
    }

    /**
     * Height of the band below the label + control where a description renders, at the current scale: a separation
     * gap, the block size (a fixed-height panel for {@link OptionDescription.Type#RENDER}, or the word-wrapped
     * text), and a bottom gap — all scaled by {@link #uiScale}. 0 when there's no description.
     */
    protected final float descriptionHeight() {
        OptionDescription description = option == null ? null : option.getDescription();
        if (description == null) {
            return 0f;
        }
        if (description.getType() == OptionDescription.Type.RENDER) {
            // At scale 1 a render panel adds 1 + 40 + 4 = 45 px. A RENDER description without a
            // renderer adds nothing.
            return description.getRenderer() == null ? 0f : 1f * uiScale + DESCRIPTION_RENDER_HEIGHT * uiScale
                + DESCRIPTION_BOTTOM_GAP * uiScale;
        }
        List<String> lines = descriptionLines();
        if (lines.isEmpty()) {
            return 0f;
        }
        // At scale 1, two lines add 1 + 2 × size × 1.28 + 4. The leading 1 is the top gap that
        // extractDescription skips back over.
        return 1f * uiScale + lines.size() * DESCRIPTION_SIZE * uiScale * DESCRIPTION_LINE_SPACING
            + DESCRIPTION_BOTTOM_GAP * uiScale;
    }

    private List<String> descriptionLines() {
        OptionDescription desc = option == null ? null : option.getDescription();
        if (desc == null || desc.getType() != OptionDescription.Type.TEXT || desc.getText() == null) {
            return List.of();
        }
        String text = desc.getText().get();
        if (text == null || text.isBlank()) {
            return List.of();
        }

        float width = descriptionWidth();
        // The text supplier is called on every lookup, so the cache is rebuilt whenever the text
        // or the exact wrap width changes.
        if (descriptionCache != null && descriptionCacheWidth == width && text.equals(descriptionCacheText)) {
            return descriptionCache;
        }
        descriptionCacheText = text;
        descriptionCacheWidth = width;
        descriptionCache = wrapDescription(text, width);
        return descriptionCache;
    }

    /**
     * Width the description wraps to and draws within: the text block's width, in scaled px.
     */
    private float descriptionWidth() {
        // Runs from the left padding to the start of the control area. With x = 0, width 200 and
        // scale 1 that is 110 − 8 = 102. The floor of 1 keeps the wrap width positive on very
        // narrow rows.
        return Math.max(1f, controlAreaX() - (getX() + PADDING * uiScale));
    }

    /**
     * Word-wrap of a description paragraph at the description size.
     */
    private List<String> wrapDescription(String text, float maxWidth) {
        return wrapAt(text, maxWidth, DESCRIPTION_SIZE * uiScale);
    }

    /**
     * Word-wraps {@code text} at {@code maxWidth} for the given {@code size}: a line breaks after the last word that
     * still fits. Each newline starts a new paragraph.
     */
    protected final List<String> wrapAt(String text, float maxWidth, float size) {
        List<String> lines = new ArrayList<>();
        // The -1 limit keeps trailing empty paragraphs, so "a\n" gives two lines, the second one
        // empty.
        for (String paragraph : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                String candidate = line.isEmpty() ? word : line + " " + word;
                // The first word on a line is always taken, so a single word wider than maxWidth
                // overflows on its own line. Runs of spaces yield empty words, which keep their
                // spacing.
                if (line.isEmpty() || Fonts.SFPRO_DISPLAY.width(candidate, size) <= maxWidth) {
                    line = new StringBuilder(candidate);
                } else {
                    lines.add(line.toString());
                    line = new StringBuilder(word);
                }
            }
            lines.add(line.toString());
        }
        // The list is unmodifiable, so the cached list can be handed out without callers changing
        // it.
        return List.copyOf(lines);
    }

    private void extractDescription(WLGraphics2D graphics) {
        Option<T> option = this.option;
        OptionDescription description = option.getDescription();
        if (description == null) {
            return;
        }
        float height = descriptionHeight();
        if (height <= 0f) {
            return;
        }

        // Pinned to the bottom of the row, below the label + control band.
        float top = getY() + getHeight() - height + 1f * uiScale;
        float x = getX() + PADDING * uiScale;

        if (description.getType() == OptionDescription.Type.RENDER) {
            // The height is rounded once, so the scissor box and the panel handed to the renderer
            // match exactly.
            int bandH = Math.round(DESCRIPTION_RENDER_HEIGHT * uiScale);
            graphics.enableScissor(Math.round(x), Math.round(top),
                Math.round(x + descriptionWidth()), Math.round(top) + bandH);
            try {
                description.getRenderer().accept(
                    graphics, new OptionDescription.Panel(Math.round(x), Math.round(top),
                        Math.round(descriptionWidth()), bandH)
                );
            } catch (RuntimeException ignored) {
                // A failing description renderer just leaves the panel empty.
            } finally {
                // Runs even when the renderer throws, so the scissor is always released.
                graphics.disableScissor();
            }
            return;
        }

        float size = DESCRIPTION_SIZE * uiScale;
        float lineHeight = size * DESCRIPTION_LINE_SPACING;
        // The description follows the row alpha and, unless a subclass opts out, the availability
        // dim.
        int color = ColorUtils.withAlpha(Theme.get().secondaryLabel(), bandAlpha() * (dimsDescription() ? availAnim : 1f));
        float y = top;
        for (String line : descriptionLines()) {
            // The baseline sits at 80% of the font size below each line's top.
            Fonts.SFPRO_DISPLAY.extract(graphics, line, x, Fonts.SFPRO_DISPLAY.topForBaseline(y + size * 0.80f, size), size, color);
            y += lineHeight;
        }
    }

    protected final boolean openPopover(LiquidRect anchor, PopoverHost.PopoverContent content) {
        if (this.ctx == null || this.ctx.onOpenPopover() == null) {
            return false;
        }
        // Returns true only when the context supplies an open handler.
        this.ctx.onOpenPopover().accept(anchor, content);
        return true;
    }

    protected final void closePopover() {
        if (this.ctx != null && this.ctx.onClosePopover() != null) {
            this.ctx.onClosePopover().run();
        }
    }

    @Override
    protected final void extract(WLGraphics2D graphics, int mouseX, int mouseY, float partialTick) {
        // All eased state advances only inside this method, so it only moves on frames where the
        // row is drawn.
        float dt = WLRenderSystem.frameDeltaSeconds();

        // A row under an overlay is treated as not hovered, so it doesn't glow through it.
        boolean hovered = this.isHovered() && this.active && !coveredByOverlay(mouseX, mouseY);

        // Eased availability: 1 when the option is available, easing down to 0 when it isn't. Drives
        // the wash-out of the control + name + description below; interactivity is gated separately by
        // the row's `active` / isOverRow.
        boolean available = this.option.isAvailable();
        // Example: with AVAIL_DIM 0.4, a fade of 0.5 gives 0.4 + 0.6 × 0.5 = 0.7, and a fully
        // unavailable row sits at 0.4.
        availFade = MathUtils.approach(availFade, available ? 1f : 0f, AVAIL_SPEED, dt);
        availAnim = AVAIL_DIM + (1f - AVAIL_DIM) * availFade;

        // Report the hovered option so its description can be shown.
        if (hovered && this.ctx != null && this.ctx.onFocusDescription() != null) {
            // This is reported on every hovered frame, not only when hover begins.
            this.ctx.onFocusDescription().accept(this.option);
        }

        float alpha = Mth.clamp(this.getAlpha(), 0f, 1f) * availAnim;
        // Because availAnim never drops below 0.4, this early return only triggers when the widget
        // alpha itself is near 0.
        if (alpha <= 0.001f) {
            return;
        }

        float labelSize = LABEL_SIZE * uiScale;
        float capHeight = labelSize * 0.59043f; // SF Pro cap height
        float rowCenterY = this.getY() + rowLabelHeight() / 2f;
        // Dropping the baseline by half the cap height centres the capitals on the label band.
        float baseline = rowCenterY + capHeight * 0.5f;
        float textTop = Fonts.SFPRO_DISPLAY.topForBaseline(baseline, labelSize);
        // The override colour applies only while the option is available. Unavailable rows always
        // use the disabled label colour.
        int labelColor = available ? (labelColorOverride == null ? LABEL_COLOR() : labelColorOverride) : LABEL_COLOR_DISABLED();
        Fonts.SFPRO_DISPLAY.extract(
            graphics,
            option.getName(),
            this.getX() + PADDING * uiScale,
            textTop,
            labelSize,
            ColorUtils.withAlpha(labelColor, labelAlpha(alpha))
        );

        float labelRight = this.getX() + PADDING * uiScale + Fonts.SFPRO_DISPLAY.width(option.getName(), labelSize);
        // baseline − capHeight/2 equals rowCenterY, so the mark is centred on the label band.
        extractResetMark(graphics, labelRight, baseline - capHeight * 0.5f, labelSize, mouseX, mouseY, dt, alpha, available);

        extractControl(graphics, mouseX, mouseY, dt, alpha, available);
        extractDescription(graphics);
    }

    private boolean resettable(boolean available) {
        // A chip row resets through its own action and is resettable whenever its supplier reports a change.
        if (resetAction != null) {
            // setResetButton assigns the action and the supplier together, so the supplier is
            // non-null here. Chip rows ignore availability.
            return resetChanged.getAsBoolean();
        }
        return available && option.canReset() && option.hasChanged();
    }

    private void extractResetChip(WLGraphics2D graphics, float centerY, int mouseX, int mouseY, float dt, float alpha) {
        boolean enabled = resetChanged.getAsBoolean();
        // Pinned at 1 so the resetAnim threshold in interceptClick never blocks the chip.
        resetAnim = 1f;
        float size = Type.CAPTION1.size() * uiScale;
        float w = Fonts.SFPRO_DISPLAY_MEDIUM.width(resetLabel, size) + 11f * uiScale;
        float h = size * 1.7f;
        float x1 = getX() + getWidth() - resetRightInset * uiScale;
        float x0 = x1 - w;
        float y0 = centerY - h / 2f;

        resetX0 = x0;
        resetY0 = y0;
        resetX1 = enabled ? x1 : x0; // collapses the hit width when disabled
        resetY1 = y0 + h;
        // Hover is suppressed while any popover is open, matching the click guard in
        // interceptClick.
        boolean hovered = enabled && !PopoverHost.anyOpen()
            && mouseX >= x0 && mouseX < x1 && mouseY >= y0 && mouseY < y0 + h;
        WLRenderSystem.cursors().requestIf(hovered, Cursors.Cursor.POINTER);
        resetHover = MathUtils.approach(resetHover, hovered ? 1f : 0f, RESET_SPEED, dt);

        int ink = Theme.get().isDark() ? 0xFFFFFF : 0x000000;
        float fillAlpha = enabled ? 0.10f + 0.12f * resetHover : 0.05f;
        // fillAlpha × 255 goes into the top byte over the black or white ink. For example, 0.10
        // becomes 26 (0x1A).
        int fill = ColorUtils.withAlpha((Math.round(fillAlpha * 255f) << 24) | ink, alpha);
        graphics.fillRoundedGradient(x0, y0, x1, y0 + h, fill, fill, fill, fill, h * 0.34f);

        int text = ColorUtils.withAlpha(enabled ? Theme.get().label() : Theme.get().tertiaryLabel(), alpha);
        float top = Fonts.SFPRO_DISPLAY_MEDIUM.topForBaseline(centerY + size * 0.59043f * 0.5f, size);
        // The 11 px of scaled padding is split evenly, leaving 5.5 px on each side of the label.
        Fonts.SFPRO_DISPLAY_MEDIUM.extract(graphics, resetLabel, x0 + (w - Fonts.SFPRO_DISPLAY_MEDIUM.width(resetLabel, size)) / 2f, top, size, text);
    }

    private void extractResetMark(WLGraphics2D graphics, float labelRight, float centerY, float labelSize, int mouseX, int mouseY, float dt, float alpha, boolean available) {
        if (resetLabel != null) {
            // A set label always replaces the glyph, whatever the option's own reset state.
            extractResetChip(graphics, centerY, mouseX, mouseY, dt, alpha);
            return;
        }
        boolean show = resettable(available);
        resetAnim = MathUtils.approach(resetAnim, show ? 1f : 0f, RESET_SPEED, dt);
        if (resetAnim <= 0.001f) {
            resetX1 = resetX0; // zero width -> clicks pass through this row even when invisible
            return;
        }
        float size = labelSize * RESET_SIZE_RATIO;
        float x = labelRight + RESET_GAP * uiScale;
        float y = centerY - size / 2f;

        // The hit box extends 3 scaled px beyond the glyph on every side to make it easier to hit.
        float slop = RESET_SLOP * uiScale;
        resetX0 = x - slop;
        resetY0 = y - slop;
        resetX1 = x + size + slop;
        resetY1 = y + size + slop;
        boolean hovered = show && !PopoverHost.anyOpen()
            && mouseX >= resetX0 && mouseX < resetX1 && mouseY >= resetY0 && mouseY < resetY1;
        WLRenderSystem.cursors().requestIf(hovered, Cursors.Cursor.POINTER);
        resetHover = MathUtils.approach(resetHover, hovered ? 1f : 0f, RESET_SPEED, dt);

        int color = ColorUtils.lerpColor(Theme.get().tertiaryLabel(), Theme.get().label(), resetHover);
        Icons.RESET.extract(graphics, x, y, size, ColorUtils.withAlpha(color, alpha * resetAnim));
    }

    @Override
    public boolean interceptClick(MouseButtonEvent event) {
        // Resettability is checked again at click time because the option may have changed since
        // the last frame set the hit box.
        if (resetAnim < 0.5f || PopoverHost.anyOpen() || !resettable(option.isAvailable())) {
            return false;
        }
        if (event.x() < resetX0 || event.x() >= resetX1 || event.y() < resetY0 || event.y() >= resetY1) {
            return false;
        }
        if (resetAction != null) {
            resetAction.run();
            return true;
        }
        // The value is reset first so that runChange sees the default.
        option.reset();
        option.runChange();
        // The HUD layout attached to the option is reset as well, and the HUD spaces are saved so
        // the reset persists.
        if (option.getHudSpace() != null) {
            option.getHudSpace().reset();
            WalksyLib.getInstance().getHudSpaces().save();
        }
        return true; // consume the click so it doesn't also start a drag/toggle beneath
    }

    /**
     * {@code true} if {@link #extract} draws the description at the common availability dim; overridden to opt a
     * row out.
     */
    protected boolean dimsDescription() {
        return true;
    }

    // The eased availability (0..1), for subclasses that dim their own content.
    protected final float availability() {
        return availFade;
    }

    /**
     * {@code true} while the pointer is over a floating {@code PopoverHost} panel. A row widget under the pointer
     * then treats itself as not hovered, so it doesn't glow through it. {@link #extract} gates its hover from this.
     */
    protected static boolean coveredByOverlay(double mouseX, double mouseY) {
        return PopoverHost.anyPanelContains(mouseX, mouseY);
    }

    protected abstract void extractControl(WLGraphics2D graphics, int mouseX, int mouseY, float partialTick, float alpha, boolean available);

    /**
     * Height of this row's label + control band — the row height, capped at 22 scaled px. {@link #isOverRow}
     * gates hit-testing on it so a click in the description/extra band isn't read as a row interaction.
     */
    protected float rowLabelHeight() {
        // Example: a 60 px row at scale 1 yields 22. A shorter row yields its own height.
        return Math.min(getHeight(), 22f * uiScale);
    }

    // True when this row is active and its option is available.
    protected final boolean isInteractive() {
        // This uses the raw availability rather than the eased fade, so interaction stops at once
        // while the dim animates.
        return this.active && this.option.isAvailable();
    }

    protected final boolean isOverRow(double mouseX, double mouseY) {
        return mouseX >= this.getX() && mouseX < this.getX() + this.getWidth() && mouseY >= this.getY() && mouseY < this.getY() + rowLabelHeight();
    }

    protected float controlAreaX() {
        // The control area always starts at 55% of the row width, and the description wraps to
        // this same edge.
        return this.getX() + this.getWidth() * 0.55f;
    }

    protected float controlAreaWidth() {
        // Runs from the control area start to the right padding.
        return this.getX() + this.getWidth() - PADDING * uiScale - controlAreaX();
    }

    protected float labelAlpha(float alpha) {
        return alpha;
    }

}
