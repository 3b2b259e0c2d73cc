/*
 * Draws a pill-shaped glass button with an optional icon and an optional text label, and runs a
 * callback when a press is released over it. Each frame, extract eases the hover, press,
 * availability and warp values toward targets, draws the glass enlarged by the press amount, and
 * then draws the icon and label inside a lifted text stratum. The icon and label are stretched to
 * match the glass. A press starts in mouseClicked and ends in mouseReleased, or in extract once
 * the left button is no longer down. Each instance takes its own glass fade key from a shared
 * counter.
 */
package main.walksy.lib.core.gui.widget;

import java.util.concurrent.atomic.AtomicLong;

import main.walksy.lib.core.gui.WLScreen;
import main.walksy.lib.core.gui.style.Theme;
import main.walksy.lib.core.gui.style.Type;
import main.walksy.lib.core.gui.style.UiStyle;
import main.walksy.lib.core.gui.widget.options.control.LiquidKnob;
import main.walksy.lib.core.render.ContentStretch;
import main.walksy.lib.core.render.TextQueueMark;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.WLRenderSystem;
import main.walksy.lib.core.render.font.Fonts;
import main.walksy.lib.core.render.glass.api.GlassStyle;
import main.walksy.lib.core.render.texture.ListIcons;
import main.walksy.lib.core.utils.ColorUtils;
import main.walksy.lib.core.utils.MathUtils;

import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

public class ResetButton extends WLWidget {
    /**
     * Every constructed button takes the next value from this counter as its glass fade key, so no
     * two instances get the same key.
     */
    private static final java.util.concurrent.atomic.AtomicLong FADE_KEYS = new java.util.concurrent.atomic.AtomicLong(777_943_815L);

    /**
     * These are speeds for MathUtils.approach with the frame delta; pressing in is faster than
     * easing back out. PRESS_GROW is the fractional growth at full press: a 100-wide button grows
     * by 3 px on each side.
     */
    private static final float HOVER_SPEED = 14F, AVAIL_SPEED = 10F, PRESS_IN_SPEED = 22F, PRESS_OUT_SPEED = 14F, PRESS_GROW = 0.06F;

    private static final float CAP_HEIGHT_RATIO = 0.7F;
    private static final float BASELINE_LIFT = 0.5F;
    /**
     * Text size is half the height, clamped between the caption and title sizes times the UI
     * scale; for example, a height of 20 gives 10 before the clamp.
     */
    private static final float TEXT_SIZE_HEIGHT_RATIO = 0.5F;
    private static final float TEXT_SIZE_MIN = Type.CAPTION1.size();
    private static final float TEXT_SIZE_MAX = Type.TITLE2.size();
    /**
     * In preferredWidth, the padding on each side of the label is half the button height.
     */
    private static final float HORIZONTAL_PADDING_RATIO = 0.5F;
    /**
     * Shifts the label left by 7% of its text size.
     */
    private static final float OPTICAL_CENTER_NUDGE = 0.07F;

    /**
     * Default layer; the constructor treats layers above 30 as popover content.
     */
    private static final int GLASS_LAYER = 6;

    /**
     * The icon square's side is 62% of the shorter edge, so a 24-high button gets a 14.88 icon.
     */
    private static final float ICON_SIZE_RATIO = 0.62F;

    private static final float DIMMED_ICON_ALPHA = 0.4F;

    private final String label;
    private final Runnable onRelease;

    /**
     * Read once at construction, so this instance keeps the scale that applied when it was built.
     */
    private final float uiScale = WLScreen.uiScaleFactor();
    /**
     * Half the shorter side, which rounds both short ends fully into a pill.
     */
    private final float cornerRadius;
    private final float textSize;
    private final GlassStyle style;
    private final boolean popoverContent;

    /**
     * Set by mouseClicked; cleared by mouseReleased or by extract.
     */
    private boolean pressed;
    /**
     * availAnim starts at 1, so an initially active button does not fade in, and an inactive one
     * fades down from full.
     */
    private float warpX, warpY, hoverAnim, pressAnim, availAnim = 1F;
    @Nullable
    private String iconItem;

    private boolean iconDimmed;

    public ResetButton(int x, int y, int w, int h, String label, Runnable onRelease) {
        this(x, y, w, h, label, onRelease, GLASS_LAYER);
    }

    public ResetButton(int x, int y, int w, int h, String label, Runnable onRelease, int layer) {
        super(x, y, w, h);
        // A null label becomes empty, which turns off label drawing and preferred-width text.
        this.label = label == null ? "" : label;
        this.onRelease = onRelease;
        this.cornerRadius = 0.5F * Math.min(w, h);
        this.textSize = Mth.clamp(h * TEXT_SIZE_HEIGHT_RATIO, TEXT_SIZE_MIN * uiScale, TEXT_SIZE_MAX * uiScale);
        // The unique key goes on this instance's own style.
        this.style = knobStyle(layer).fadeKey(FADE_KEYS.incrementAndGet());
        // layers above 30 belong to popovers
        this.popoverContent = layer > 30;
        setMessage(Component.literal(this.label));
    }

    public static GlassStyle knobStyle(int layer) {
        return LiquidKnob.bevelKnobStyle(layer).smoothing(0F);
    }

    /**
     * Uses 30 as the popover boundary layer, the same threshold the constructor uses.
     */
    public static void lift(boolean popover, Runnable body) {
        lift(popover, 30, body);
    }

    /**
     * Opens a stratum only when none of the requested kind is active, so nested calls run inside
     * the outer stratum and do not end it early. The text mark is taken before the body runs so
     * that text queued by the body can be assigned to the stratum. The finally block ends the
     * stratum even if the body throws.
     */
    public static void lift(boolean popover, int boundaryLayer, Runnable body) {
        boolean lift = popover ? !WLRenderSystem.contentStratum().isPopoverActive()
                : !WLRenderSystem.contentStratum().isActive();
        TextQueueMark mark = lift ? WLRenderSystem.textMark() : null;
        if (lift && popover) WLRenderSystem.contentStratum().beginPopover(boundaryLayer);
        else if (lift) WLRenderSystem.contentStratum().begin();
        try {
            body.run();
        } finally {
            if (lift && popover) {
                WLRenderSystem.contentStratum().endPopover();
                WLRenderSystem.markPopoverText(mark);
            } else if (lift) {
                WLRenderSystem.contentStratum().end();
                WLRenderSystem.markContentText(mark);
            }
        }
    }

    public void icon(@Nullable String itemId, boolean dimmed) {
        this.iconItem = itemId;
        this.iconDimmed = dimmed;
    }

    /**
     * Uses the same text-size formula as the constructor and never returns less than the height.
     * For example, a height of 20 and a text width of 30 give 30 + 2·10 = 50, and an empty label
     * gives a 20-wide circle.
     */
    public static int preferredWidth(String label, int height) {
        float ui = WLScreen.uiScaleFactor();
        float size = Mth.clamp(height * TEXT_SIZE_HEIGHT_RATIO, TEXT_SIZE_MIN * ui, TEXT_SIZE_MAX * ui);
        float textW = Fonts.SFPRO_DISPLAY.width(label, size);
        float pad = height * HORIZONTAL_PADDING_RATIO;
        return Math.max(height, Math.round(textW + 2F * pad));
    }

    /**
     * Near the ends it returns the full or inactive style without blending. A blended style has
     * the layer and fade key set again explicitly, so it draws on this button's layer with its
     * key.
     */
    private GlassStyle materialFor(float avail) {
        if (avail >= 0.999F) return style;
        GlassStyle off = GlassStyle.inactive(style);
        if (avail <= 0.001F) return off;
        GlassStyle m = GlassStyle.lerp(off, style, avail);
        m.layer(style.getLayer());
        if (style.hasFadeKey()) m.fadeKey(style.getFadeKey());
        return m;
    }

    @Override
    protected void extract(WLGraphics2D graphics, int mouseX, int mouseY, float a) {
        float dt = WLRenderSystem.frameDeltaSeconds();
        // Ends the press once the left button is up, so a release that never reached mouseReleased
        // still ends it.
        if (pressed && !WLButton.isLeftMouseDown()) pressed = false;
        boolean held = pressed;
        // While held, the button stays hovered even after the cursor leaves it.
        boolean hovered = (isHovered() || held) && active;
        WLRenderSystem.cursors().requestControl(isHovered() || held, active);

        hoverAnim = MathUtils.approach(hoverAnim, hovered ? 1F : 0F, HOVER_SPEED, dt);
        pressAnim = MathUtils.approach(pressAnim, held ? 1F : 0F, held ? PRESS_IN_SPEED : PRESS_OUT_SPEED, dt);
        // Warp follows the cursor only while held and not in Minecraft style; otherwise it eases
        // back to 0.
        warpX = MathUtils.approach(warpX, held && !UiStyle.minecraft()
                ? WLButton.warpTarget(mouseX, getX() + getWidth() / 2.0F, getWidth() / 2.0F, uiScale) : 0F, 16F, dt);
        warpY = MathUtils.approach(warpY, held && !UiStyle.minecraft()
                ? WLButton.warpTarget(mouseY, getY() + getHeight() / 2.0F, getHeight() / 2.0F, uiScale) : 0F, 16F, dt);
        availAnim = MathUtils.approach(availAnim, active ? 1F : 0F, AVAIL_SPEED, dt);

        float alpha = Mth.clamp(getAlpha(), 0F, 1F);
        // The animations above have already advanced, so they keep moving while the button is
        // invisible.
        if (alpha <= 0.001F) return;

        // The glass grows about its centre; width and height are kept at least 1.
        float grow = UiStyle.minecraft() ? 0F : PRESS_GROW * pressAnim;
        float gx = grow * getWidth() / 2F, gy = grow * getHeight() / 2F;
        float glassX = getX() - gx, glassY = getY() - gy;
        float glassW = Math.max(1F, getWidth() + 2F * gx);
        float glassH = Math.max(1F, getHeight() + 2F * gy);

        GlassStyle base = materialFor(availAnim).scaled(uiScale);
        // Opacity is scaled on a copy, so the alpha applies only to this draw.
        GlassStyle drawStyle = alpha < 1F ? base.copy().opacity(base.getOpacity() * alpha) : base;
        graphics.glass().dimensions(glassX, glassY, glassW, glassH)
                .cornerRadius(Math.min(cornerRadius * (1F + grow), Math.min(glassW, glassH) / 2F))
                .style(drawStyle).hover(active ? hoverAnim : 0F).stretch(warpX, warpY).extract();

        if (label.isEmpty() && iconItem == null) return;
        if (hovered && !label.isEmpty()) Fonts.SFPRO_DISPLAY.warmStretched(textSize);
        // The icon is drawn first, so the label lands on top of it.
        lift(popoverContent, () -> {
            if (iconItem != null) extractIcon(graphics, alpha);
            if (!label.isEmpty()) extractLabel(graphics, alpha);
        });
    }

    /**
     * Recomputes the same glass rectangle as extract so the stretch matches the glass. The icon is
     * centred on the unscaled bounds, and ContentStretch applies the 1+grow scale.
     */
    private void extractIcon(WLGraphics2D graphics, float alpha) {
        float grow = UiStyle.minecraft() ? 0F : PRESS_GROW * pressAnim;
        float gx = grow * getWidth() / 2F, gy = grow * getHeight() / 2F;
        float glassX = getX() - gx, glassY = getY() - gy;
        float glassW = Math.max(1F, getWidth() + 2F * gx);
        float glassH = Math.max(1F, getHeight() + 2F * gy);
        float size = Math.min(getWidth(), getHeight()) * ICON_SIZE_RATIO;
        float ix = getX() + (getWidth() - size) / 2F;
        float iy = getY() + (getHeight() - size) / 2F;
        float a = alpha * (iconDimmed ? DIMMED_ICON_ALPHA : 1F);
        ContentStretch.run(ContentStretch.of(graphics.pose(), glassX, glassY, glassW, glassH,
                warpX, warpY, 1F + grow), () -> ListIcons.extractItem(graphics, iconItem, ix, iy, size, a));
    }

    private void extractLabel(WLGraphics2D graphics, float alpha) {

        float grow = UiStyle.minecraft() ? 0F : PRESS_GROW * pressAnim;
        float gx = grow * getWidth() / 2F, gy = grow * getHeight() / 2F;
        float glassX = getX() - gx, glassY = getY() - gy;
        float glassW = Math.max(1F, getWidth() + 2F * gx);
        float glassH = Math.max(1F, getHeight() + 2F * gy);

        float size = textSize;
        float textW = Fonts.SFPRO_DISPLAY.width(label, size);
        float cx = getX() + getWidth() / 2F, cy = getY() + getHeight() / 2F;
        // Centres the text horizontally, then applies the optical nudge.
        float tx = cx - textW / 2F - OPTICAL_CENTER_NUDGE * size;
        float capH = size * CAP_HEIGHT_RATIO;
        // Puts the baseline half a cap height below centre so capitals sit vertically centred; at
        // size 10, caps are 7 high and the baseline is at cy+3.5.
        float baseline = cy + BASELINE_LIFT * capH;
        float contentY = Fonts.SFPRO_DISPLAY.topForBaseline(baseline, size) - BASELINE_LIFT * uiScale;
        // Inactive buttons use the tertiary label colour.
        int textColor = ColorUtils.withAlpha(active ? Theme.get().label() : Theme.get().tertiaryLabel(), alpha);
        ContentStretch.run(ContentStretch.of(graphics.pose(), glassX, glassY, glassW, glassH,
                warpX, warpY, 1F + grow), () -> Fonts.SFPRO_DISPLAY.extract(graphics, label, tx, contentY, size, textColor));
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Starts a press only for button index 1 on an active button under the cursor.
        if (event.button() != 1 || !active || !isMouseOver(event.x(), event.y())) return false;
        pressed = true;
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        // Claims drag events for the whole press.
        return pressed;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (!pressed) return false;
        pressed = false;
        // Dragging off before release cancels the callback, but the event is still consumed.
        if (isMouseOver(event.x(), event.y()) && onRelease != null) onRelease.run();
        return true;
    }


}
