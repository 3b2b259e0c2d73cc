package main.walksy.lib.core.gui.widget;

import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import main.walksy.lib.core.gui.WLScreen;
import main.walksy.lib.core.gui.WalksyLibPanelScreen;
import main.walksy.lib.core.gui.style.Theme;
import main.walksy.lib.core.gui.style.Type;
import main.walksy.lib.core.gui.widget.options.control.LiquidKnob;
import main.walksy.lib.core.render.Cursors;
import main.walksy.lib.core.render.TextQueueMark;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.WLRenderSystem;
import main.walksy.lib.core.render.font.Fonts;
import main.walksy.lib.core.render.glass.api.GlassStyle;
import main.walksy.lib.core.render.texture.Icons;
import main.walksy.lib.core.utils.ColorUtils;
import main.walksy.lib.core.utils.MathUtils;

import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.util.Mth;

/**
 * Glass search field: a magnifier glyph, a placeholder (shown only while empty and
 * unfocused), the typed text/caret/selection, drawn over a glass capsule. Text clicking,
 * keyboard editing and caret motion come from {@link AbstractTextEditWidget}; Enter runs
 * the submit action and Escape releases focus.
 */
public class SearchBar extends AbstractTextEditWidget {

    /**
     * Shared counter so each bar gets its own fade key; the first bar built takes the start value
     * plus one, and atomic increments keep keys distinct even across threads.
     */
    private static final AtomicLong FADE_KEYS = new AtomicLong(0x5EA2C0);
    private static final float HOVER_SPEED = 14f;
    private static final float FOCUS_SPEED = 12f;
    /** Cap-height ratio so placeholder and text sit optically centred in the bar. */
    private static final float CAP_HEIGHT_RATIO = 0.7f;
    /** Glass layer the field is drawn on. */
    private static final int FIELD_LAYER = 6;

    // Chrome lens tuning applied by sizeChromeLens; the thickness scales with the bar height.
    /** Band as a fraction of the bar's height. */
    private static final float LENS_THICKNESS_RATIO = 0.85f;
    /** Warped fraction of the band. */
    private static final float LENS_REACH = 0.42f;
    /** Chromatic split. */
    private static final float LENS_DISPERSION = 1.5f;
    /** Edge displacement strength. */
    private static final float LENS_STRENGTH = 1.6f;
    /** Refraction factor. */
    private static final float LENS_FACTOR = 1.35f;
    /** Refraction reach used by {@link #deepLens()}. */
    private static final float DEEP_LENS_REACH = 0.225f;

    private String placeholder = "Search";
    private Consumer<String> onChanged;
    private Runnable onSubmit;
    private float cornerRadius;
    private float textSize;
    private int textColor = Theme.get().label();
    private int placeholderColor = Theme.get().secondaryLabel();
    private int accentColor = Theme.get().accent();

    private final GlassStyle style;
    // UI scale captured once at construction.
    private final float uiScale;
    private float hoverAnim;
    private float focusAnim;
    private boolean liftedText;
    private boolean deepLens;

    /** Builds an empty search field that reports every edit to {@code onChanged}. */
    public SearchBar(int x, int y, int width, int height, Consumer<String> onChanged) {
        super(x, y, width, height);
        this.onChanged = onChanged;
        this.uiScale = WLScreen.uiScaleFactor();
        // Half the shorter side makes a full capsule; a 200x24 bar gets a radius of 12.
        this.cornerRadius = 0.5f * Math.min(width, height);
        // Half the bar height, held between the scaled caption and title sizes; a 24px bar asks
        // for 12 before the clamp.
        this.textSize = Mth.clamp(height * 0.5f, Type.CAPTION1.size() * uiScale, Type.TITLE3.size() * uiScale);
        this.style = LiquidKnob.bevelKnobStyle(FIELD_LAYER).fadeKey(FADE_KEYS.incrementAndGet());
    }

    /** Floating chrome style on the field layer with the field tint. */
    public static GlassStyle chromeStyle() {
        return WalksyLibPanelScreen.floatingChromeStyle()
                .layer(FIELD_LAYER)
                .tint(WalksyLibPanelScreen.fieldTintColor(), WalksyLibPanelScreen.fieldTintAlpha());
    }

    /** Scales a shared chrome style to a bar's live on-screen height. */
    public static void sizeChromeLens(GlassStyle style, float height, float uiScale) {
        // Height is divided back to unscaled units, with the scale floored at 0.01 so a zero scale
        // can't divide by zero; height 30 at scale 1.5 gives 20 * 0.85 = 17.
        style.refractionThickness(height / Math.max(0.01f, uiScale) * LENS_THICKNESS_RATIO)
                .refractionReach(LENS_REACH)
                .refractionDispersion(LENS_DISPERSION)
                .refractionStrength(LENS_STRENGTH)
                .refractionFactor(LENS_FACTOR);
    }

    /**
     * A field style copied from the sidebar style, with every visual field pinned
     * through the public GlassStyle setters.
     */
    public static GlassStyle defaultStyle() {
        // Copied so later changes to the shared sidebar style don't affect it.
        return WalksyLibPanelScreen.sidebarStyle().copy().refractionThickness(6f).layer(FIELD_LAYER)
                .tint(Theme.get().fieldTint(), Theme.get().fieldTintAlpha())
                .rimLight(Theme.get().rimLightColor(), 0f)
                .innerShadow(0f)
                .edgeDarken(Theme.get().edgeDarkenColor(), 0f)
                .fresnelFactor(0f)
                .fresnelRange(0f)
                .glareFactor(0f)
                .glareRange(0f)
                .brightEdge(0.45f)
                .shadow(0f, 0f, 0f, 0f)
                .shadowColor(Theme.get().shadowColor(), 0f);
    }

    @Override
    protected void extract(WLGraphics2D graphics, int mouseX, int mouseY, float a) {
        // Animations, cursor and caret timer advance before the alpha check, so they stay current
        // while the bar is fully transparent.
        float dt = WLRenderSystem.frameDeltaSeconds();
        boolean hovered = isHovered() && active;
        boolean focused = isFocused() && active;
        // Text cursor while hovering an active field.
        WLRenderSystem.cursors().requestIf(hovered, Cursors.Cursor.TEXT);
        this.hoverAnim = MathUtils.approach(hoverAnim, hovered ? 1f : 0f, HOVER_SPEED, dt);
        this.focusAnim = MathUtils.approach(focusAnim, focused ? 1f : 0f, FOCUS_SPEED, dt);
        this.caretTimer += dt; // advances the caret blink

        float alpha = Mth.clamp(getAlpha(), 0f, 1f);
        if (alpha <= 0.001f) return;

        GlassStyle base = (active ? style.hoverDarken(hoverAnim) : GlassStyle.inactive(style))
                .scaled(uiScale);
        if (deepLens) {
            // Deep lens: the centre band grows with focus and dispersion is turned off.
            base.refractionThickness(GlassStyle.centreLensBand(graphics.pose(), getHeight(), 2.5f * focusAnim))
                    .refractionDispersion(0f);
        }
        // Fading is applied to a copy, leaving base untouched; at full alpha base is drawn as is.
        GlassStyle drawStyle = alpha < 1f ? base.copy().opacity(base.getOpacity() * alpha) : base;
        graphics.glass()
                .dimensions(getX(), getY(), getWidth(), getHeight())
                .cornerRadius(cornerRadius)
                .style(drawStyle)
                .focus(focusAnim)
                .extract();

        // Icon and field ink. With lifted text, and no content stratum already open, they are
        // drawn into the content stratum and the queued text is marked as content.
        float h = getHeight();
        float cy = getY() + h / 2f;
        float size = textSize;
        float iconSize = h * 0.55f;
        float iconCx = getX() + h * 0.5f;
        int iconColor = Theme.get().label();
        // Skipped when a content stratum is already open, so begin and end are never nested here.
        boolean lift = liftedText && !WLRenderSystem.contentStratum().isActive();
        // Mark is taken before drawing so it covers the text queued inside the stratum.
        TextQueueMark mark = lift ? WLRenderSystem.textMark() : null;
        if (lift) WLRenderSystem.contentStratum().begin();
        // The finally block always closes the stratum and marks the text, even if drawing throws.
        try {
            Icons.SEARCH.extractCentered(graphics, iconCx, cy, iconSize,
                    ColorUtils.withAlpha(iconColor, alpha), 0f);
            extractFieldInk(graphics, focused, alpha, cy, size);
        } finally {
            if (lift) {
                WLRenderSystem.contentStratum().end();
                WLRenderSystem.markContentText(mark);
            }
        }
    }

    /** Selection band, label, and caret. */
    private void extractFieldInk(WLGraphics2D graphics, boolean focused, float alpha, float cy, float size) {
        float textStartX = textStartX();
        float capHeight = size * CAP_HEIGHT_RATIO;
        // Caret spans the cap height plus 1.5 scaled px each side; size 12 at scale 1 gives a half
        // of 4.2 + 1.5 = 5.7.
        float caretHalf = capHeight * 0.5f + 1.5f * uiScale;
        float caretTop = snapToPhysicalPixelY(cy - caretHalf);
        float caretBottom = snapToPhysicalPixelY(cy + caretHalf);
        // Re-lay out so the label scrolls under a long query.
        layoutText(textStartX, innerWidth(), size);
        String value = text.toString();
        int visEnd = lastVisibleEnd;
        float snappedTextStartX = snapToPhysicalPixel(textStartX);
        // Selection sits under the label, clipped to the visible range.
        if (hasSelection()) {
            // Clip the selection to the scrolled window; a selection wholly off screen leaves e <=
            // s1 and draws nothing.
            int s1 = Math.max(selStart(), displayPos);
            int e = Math.min(selEnd(), visEnd);
            if (e > s1) {
                // Widths are measured from displayPos because the text may be scrolled.
                float x1 = snapToPhysicalPixel(snappedTextStartX + Fonts.SFPRO_DISPLAY.width(value.substring(displayPos, s1), size));
                float x2 = snapToPhysicalPixel(snappedTextStartX + Fonts.SFPRO_DISPLAY.width(value.substring(displayPos, e), size));
                graphics.fill(x1, caretTop, x2, caretBottom, ColorUtils.withAlpha(accentColor, 0.35f * alpha), null);
            }
        }
        extractLabel(graphics, alpha);
        // The caret is drawn only inside the visible window; the end position counts, so a caret
        // after the last visible char still shows.
        if (focused && caret >= displayPos && caret <= visEnd && caretVisible()) {
            float cx = snapToPhysicalPixel(snappedTextStartX + Fonts.SFPRO_DISPLAY.width(value.substring(displayPos, caret), size));
            graphics.fill(cx, caretTop, cx + caretWidth(uiScale), caretBottom, ColorUtils.withAlpha(textColor, alpha), null);
        }
    }

    /** Placeholder or typed value, vertically centred on the cap height. */
    private void extractLabel(WLGraphics2D graphics, float alpha) {
        float size = textSize;
        float textStartX = textStartX();
        // Baseline is the bar centre plus half the cap height; y=0, h=24, size 12 gives 12 + 4.2 =
        // 16.2.
        float baseline = getY() + getHeight() / 2f + size * CAP_HEIGHT_RATIO * 0.5f;
        float textTop = Fonts.SFPRO_DISPLAY.topForBaseline(baseline, size) - 0.5f * uiScale;
        String visible = layoutText(textStartX, innerWidth(), size);
        // The placeholder dims with focusAnim, so it fades as focus fades out.
        if (text.isEmpty() && !isFocused()) {
            Fonts.SFPRO_DISPLAY.extract(graphics, placeholder, textStartX, textTop, size,
                    ColorUtils.withAlpha(placeholderColor, (1f - 0.35f * focusAnim) * alpha));
        }
        if (!visible.isEmpty()) {
            Fonts.SFPRO_DISPLAY.extract(graphics, visible, textStartX, textTop, size, ColorUtils.withAlpha(textColor, alpha));
        }
    }

    /** X where the typed/placeholder text starts — just past the magnifier. */
    private float textStartX() {
        // One bar height from the left edge, past the magnifier centred at h/2.
        return getX() + getHeight();
    }

    /** Width the text scrolls within, reserving a trailing inset. */
    private float innerWidth() {
        // Leaves a trailing inset of 0.4 * height, with at least 8 scaled px; x=0, w=200, h=24
        // gives 200 - 9.6 - 24 = 166.4.
        return Math.max(8f * uiScale, getX() + getWidth() - getHeight() * 0.4f - textStartX());
    }

    @Override
    protected void onTextChanged() {
        fireChanged();
    }

    @Override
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

    @Override
    public boolean charTyped(CharacterEvent event) {
        return handleCharTyped(event);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Shared editing keys take priority; only keys they leave unhandled reach Enter and
        // Escape.
        if (handleCommonKeyPress(event)) return true;
        if (!isFocused() || !active) return false;
        switch (event.key()) {
            // Enter and keypad Enter
            case 40, 88 -> {
                // Enter is consumed even when no submit action is set.
                if (onSubmit != null) onSubmit.run();
                return true;
            }
            // Escape
            case 41 -> {
                setFocused(false);
                return true;
            }
        }
        return false;
    }

    /** Empties the field and notifies the change callback. */
    public SearchBar clear() {
        setValue("");
        // Fires whether or not the field was already empty.
        fireChanged();
        return this;
    }


    /** Sets the faint placeholder shown while unfocused and empty. */
    public SearchBar setPlaceholder(String placeholder) {
        // Null is stored as an empty string, so drawing never gets null.
        this.placeholder = placeholder == null ? "" : placeholder;
        return this;
    }

    /** Registers the callback fired with the full value on every edit. */
    public SearchBar setOnChanged(Consumer<String> onChanged) {
        this.onChanged = onChanged;
        return this;
    }

    /** Registers the callback fired when Enter is pressed while focused. */
    public SearchBar setOnSubmit(Runnable onSubmit) {
        this.onSubmit = onSubmit;
        return this;
    }

    /**
     * Draws the icon and text into the content stratum; the glass style stops baking
     * text while this is on.
     */
    public SearchBar setLiftedText(boolean liftedText) {
        this.liftedText = liftedText;
        style.bakesText(!liftedText);
        return this;
    }

    /**
     * Turns on a deep lens: soft-lens mode with {@link #DEEP_LENS_REACH} reach, and a centre
     * band that grows with focus each extract.
     */
    public SearchBar deepLens() {
        deepLens = true;
        // Changes this bar's own style; nothing here turns the deep lens back off.
        style.softLens(true).refractionReach(DEEP_LENS_REACH);
        return this;
    }

    /** Overrides the corner radius, clamped to non-negative. */
    public SearchBar setCornerRadius(float radiusPx) {
        this.cornerRadius = Math.max(0f, radiusPx);
        return this;
    }

    /** Overrides the label and caret font size. */
    public SearchBar setTextSize(float size) {
        // Floored at 1.
        this.textSize = Math.max(1f, size);
        return this;
    }

    /** Sets the typed-text ink color. */
    public SearchBar setTextColor(int color) {
        this.textColor = color;
        return this;
    }

    /** Sets the unfocused placeholder ink color. */
    public SearchBar setPlaceholderColor(int color) {
        this.placeholderColor = color;
        return this;
    }

    /** Sets the selection-highlight color. */
    public SearchBar setAccentColor(int color) {
        this.accentColor = color;
        return this;
    }

    /** The live glass style, exposed for tuning refraction, tint, and colors. */
    public GlassStyle style() {
        return style;
    }

    private void fireChanged() {
        // Sends the full current value; does nothing without a listener.
        if (onChanged != null) onChanged.accept(text.toString());
    }
}
