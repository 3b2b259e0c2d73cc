package main.walksy.lib.core.gui.widget;

import java.util.concurrent.atomic.AtomicLong;

import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.gui.WLScreen;
import main.walksy.lib.core.gui.style.Theme;
import main.walksy.lib.core.gui.style.Type;
import main.walksy.lib.core.gui.style.UiStyle;
import main.walksy.lib.core.gui.widget.options.control.LiquidKnob;
import main.walksy.lib.core.platform.WLClient;
import main.walksy.lib.core.render.ContentStretch;
import main.walksy.lib.core.render.DevicePixels;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.WLRenderSystem;
import main.walksy.lib.core.render.font.Fonts;
import main.walksy.lib.core.render.glass.api.GlassStyle;
import main.walksy.lib.core.utils.ColorUtils;
import main.walksy.lib.core.utils.MathUtils;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

/**
 * A push button: a centred label inside a glass pill.
 *
 * <p>Firing is click-then-release: {@link #onClick} arms the press and {@link #onRelease} disarms
 * and - if the button is active and the release is inside the bounds - fires the press action.
 *
 * <p>If the left mouse button is found up while the press is still armed (the release was never
 * delivered), {@link #extract} clears the arm and, when the button is hovered, schedules the press
 * action on the client.
 */
public class WLButton extends WLWidget {

    /** Source of per-button fade keys so each button fades independently. */
    private static final AtomicLong FADE_KEYS = new AtomicLong(0x00B07701L);

    private static final float HOVER_SPEED = 14.0f;
    private static final float PRESS_IN_SPEED = 22.0f;
    private static final float PRESS_OUT_SPEED = 14.0f;
    private static final float PRESS_GROW = 0.06f;
    private static final float WARP_MAX = 8.0f;
    private static final float WARP_REACH = 26.0f;
    static final float WARP_SPEED = 16.0f;

    /**
     * Offset of the label's top above the vertical centre, as a fraction of the text size, used when
     * the label is not drawn pixelated.
     */
    private static final float BASELINE_CENTER = 0.572f;

    private String label;
    private PressAction onPress;
    /** Corner radius in pixels. Defaults to half the smaller dimension (a fully rounded pill). */
    private float cornerRadius;
    private float textSize;
    private int textColor = ColorUtils.withAlpha(Theme.get().label(), 0.95f);
    private int textColorHovered = Theme.get().label();
    /** The button's own glass; mutable through {@link #style()}. */
    private GlassStyle style;
    /** UI scale, resolved once at construction. */
    private final float uiScale = WLScreen.uiScaleFactor();

    /** 0..1 hover amount, eased. Drives the glass hover bloom and the text colour. */
    private float hoverAnim;
    /** 0..1 press amount: eases in faster than it eases out. Drives the press growth. */
    private float pressAnim;
    /** Eased cursor warp while the press is held. */
    private float warpX;
    private float warpY;
    /** Content transform of the last drawn frame; {@code null} when nothing was drawn. */
    @Nullable
    private ContentStretch stretch;

    /** True while a press is held on the button. */
    private boolean armed;
    /** Flat chrome with refraction and lighting stripped (see {@link #flat()}). */
    private boolean flat;

    /** Refraction thickness of an icon well as a fraction of its diameter. */
    private static final float ICON_REFRACTION_THICKNESS_RATIO = 1.0f / 3.0f;

    /**
     * @param label         optional label ("" for a background-only button)
     * @param onPress       invoked on release inside the bounds ({@link #setOnPress} rewires it later)
     */
    public WLButton(int x, int y, int width, int height, String label, PressAction onPress) {
        this(x, y, width, height, label, onPress, false);
    }

    /** A label-less button using the beveled knob glass. */
    public static WLButton icon(int x, int y, int width, int height, PressAction onPress) {
        return new WLButton(x, y, width, height, "", onPress, true);
    }

    protected WLButton(int x, int y, int width, int height, String label, PressAction onPress, boolean chromeGlass) {
        super(x, y, width, height);
        this.label = label == null ? "" : label;
        this.onPress = onPress;
        // With width 100 and height 20 the radius is 10, giving fully rounded ends.
        this.cornerRadius = 0.5f * Math.min(width, height);
        // Half the height, kept between the CAPTION1 and TITLE2 sizes at the current UI scale.
        this.textSize = Mth.clamp(height * 0.5f, Type.CAPTION1.size() * this.uiScale, Type.TITLE2.size() * this.uiScale);
        // Each button takes a fresh key from the shared counter. `chromeGlass` selects the bevel
        // knob glass instead of the reset knob glass.
        this.style = (chromeGlass ? LiquidKnob.bevelKnobStyle(10) : ResetButton.knobStyle(10)).fadeKey(FADE_KEYS.incrementAndGet());
        setMessage(Component.literal(this.label));
    }

    /**
     * Sets the refraction thickness for an icon well of the given diameter, divided by the UI scale
     * that the rendering path multiplies back in.
     */
    public static void sizeIconRefraction(GlassStyle style, float diameter) {
        // The scale is floored at 0.01 to avoid dividing by zero. Diameter 30 at scale 1.5 gives
        // an authored size of 20 and a thickness of about 6.67, never below 1.
        float authored = diameter / Math.max(0.01f, WLScreen.uiScaleFactor());
        style.refractionThickness(Math.max(1.0f, authored * ICON_REFRACTION_THICKNESS_RATIO));
    }

    /** The shared button look: {@code SearchBar}'s default style on layer 10. */
    public static GlassStyle defaultStyle() {
        return SearchBar.defaultStyle().layer(10);
    }

    /** Applies the stronger lens used by panel surfaces to the given style. */
    public static GlassStyle panelLens(GlassStyle style) {
        return style
                .refractionStrength(1.2f)
                .refractionThickness(14.0f)
                .refractionFactor(2.0f)
                .refractionDispersion(4.0f);
    }

    /** Resets all interaction animation and clears the armed press. */
    public void settleInteraction() {
        this.hoverAnim = 0.0f;
        this.pressAnim = 0.0f;
        this.warpX = 0.0f;
        this.warpY = 0.0f;
        // With no stretch, content draws untransformed until the next frame sets one.
        this.stretch = null;
        this.armed = false;
    }

    @Override
    protected void extract(WLGraphics2D graphics, int mouseX, int mouseY, float delta) {
        float md = WLRenderSystem.frameDeltaSeconds();
        boolean hovered = isHovered() && this.active;
        // The release was never delivered: clear the arm and fire if the cursor is still over the button.
        if (this.armed && !isLeftMouseDown()) {
            this.armed = false;
            // Only an active, hovered button fires here, because `hovered` already includes
            // `active`. Moving off the button before the lost release cancels the press.
            if (hovered) WLClient.schedule(this::fire);
        }
        // Read after the disarm above, so a lost release ends the held animation and warp in this
        // same frame.
        boolean held = this.armed;
        // The control cursor is requested while hovered even when inactive, and while held even if
        // the cursor has left the bounds.
        WLRenderSystem.cursors().requestControl(isHovered() || held, this.active);

        this.hoverAnim = MathUtils.approach(this.hoverAnim, (hovered || held) && this.active ? 1.0f : 0.0f, HOVER_SPEED, md);
        // Asymmetric press spring: in fast, out gentle.
        this.pressAnim = MathUtils.approach(this.pressAnim, held ? 1.0f : 0.0f,
                held ? PRESS_IN_SPEED : PRESS_OUT_SPEED, md);

        // While held, the cursor outside the bounds pulls the shape; otherwise the warp eases back to rest.
        this.warpX = MathUtils.approach(this.warpX,
                held ? warpTarget(mouseX, this.getX() + this.getWidth() / 2.0f, this.getWidth() / 2.0f, this.uiScale) : 0.0f,
                WARP_SPEED, md);
        this.warpY = MathUtils.approach(this.warpY,
                held ? warpTarget(mouseY, this.getY() + this.getHeight() / 2.0f, this.getHeight() / 2.0f, this.uiScale) : 0.0f,
                WARP_SPEED, md);

        // The animations above still advance while fully transparent, so they do not jump when the
        // button fades back in. Clearing `stretch` makes `stretchContent` run untransformed.
        float alpha = Mth.clamp(this.getAlpha(), 0.0f, 1.0f);
        if (alpha <= 0.001f) {
            this.stretch = null;
            return;
        }

        // Flat buttons and the Minecraft UI style neither grow nor warp.
        boolean still = this.flat || UiStyle.minecraft();

        // The press grows the shape about its centre.
        final float press = still ? 0.0f : PRESS_GROW * this.pressAnim;
        // The scale is 1.06 at full press. For a width of 100, `wOuter` is 106 and `baseOX` is -3,
        // so the shape grows 3 px on each side about its centre.
        float scaleX = 1.0f + press, scaleY = 1.0f + press;
        float wtx = still ? 0.0f : this.warpX;
        float wty = still ? 0.0f : this.warpY;

        float wOuter = this.getWidth() * scaleX;
        float hOuter = this.getHeight() * scaleY;
        float baseOX = (this.getWidth() - wOuter) / 2.0f;
        float baseOY = (this.getHeight() - hOuter) / 2.0f;
        float gx = this.getX() + baseOX, gy = this.getY() + baseOY;
        // Floored at 1 px so a zero-size button still gives the glass a non-empty rectangle.
        float gwRaw = Math.max(1.0f, wOuter);
        float ghRaw = Math.max(1.0f, hOuter);
        this.stretch = ContentStretch.of(graphics.pose(), gx, gy, gwRaw, ghRaw, wtx, wty, 1.0f + press);

        GlassStyle base = (this.active ? this.style : GlassStyle.inactive(this.style)).scaled(this.uiScale);
        // The style's opacity is multiplied by the widget alpha only while the button is partly
        // faded.
        GlassStyle drawStyle = alpha < 1.0f ? base.opacity(base.getOpacity() * alpha) : base;
        // The radius is scaled with the press but capped at half the smaller side, so it never
        // exceeds a full pill.
        graphics.glass()
                .dimensions(gx, gy, gwRaw, ghRaw)
                .cornerRadius(Math.min(this.cornerRadius * scaleY, Math.min(gwRaw, ghRaw) / 2.0f))
                .style(drawStyle)
                .hover(this.active && !this.flat ? this.hoverAnim : 0.0f)
                .stretch(wtx, wty)
                .extract();

        // A background-only button stops after the glass. `label` is never null because the
        // constructor and `setLabel` map null to "".
        if (this.label.isEmpty()) return;

        float type = this.textSize;
        float w = Fonts.SFPRO_DISPLAY.width(this.label, type);
        if (hovered) Fonts.SFPRO_DISPLAY.warmStretched(type);

        // Centre the label on the button's unscaled bounds.
        float textCX = this.getX() + this.getWidth() / 2.0f;
        float textCY = this.getY() + this.getHeight() / 2.0f;
        boolean pixel = Fonts.SFPRO_DISPLAY.pixelated(type);
        float textX = pixel
                ? Fonts.SFPRO_DISPLAY.leftForPixelCenter(textCX, this.label, type)
                : textCX - w / 2.0f;
        // In the non-pixelated path the top sits `BASELINE_CENTER * type` above the centre. A size
        // of 16 puts it 9.152 px above.
        float textY = pixel
                ? Fonts.SFPRO_DISPLAY.topForPixelCenter(textCY, type)
                : textCY - BASELINE_CENTER * type;
        int tColor = ColorUtils.lerpColor(this.textColor, this.textColorHovered, this.hoverAnim);
        if (!this.active) tColor = ColorUtils.withAlpha(tColor, 0.5f);
        int tint = ColorUtils.withAlpha(tColor, alpha);
        // The label is drawn under the same content transform as the glass, so it grows and warps
        // with the shape.
        ResetButton.lift(this.style.getLayer() > 30, this.style.getLayer(), () -> stretchContent(() ->
                Fonts.SFPRO_DISPLAY.extract(graphics, this.label, textX, textY, type, tint)));
    }


    public void onClick(MouseButtonEvent mouseButtonEvent, boolean doubleClick) {
        // Arms even when inactive. Whether the press fires is decided on release.
        this.armed = true;
    }

    /** Disarms the press and fires it if the button is active and the release is inside the bounds. */
    public void onRelease(MouseButtonEvent mouseButtonEvent) {
        // A release without a prior arm is ignored, so a press that started elsewhere never fires
        // this button.
        if (!this.armed) return;
        this.armed = false;

        if (this.active && isMouseOver(mouseButtonEvent.x(), mouseButtonEvent.y())) this.fire();
    }

    @Override
    public boolean keyPressed(KeyEvent keyInput) {
        if (!this.active || !this.visible) return false;
        int key = keyInput.key();
        // Only these three key codes activate the button. Any other key returns false and is left
        // for other handlers. Inactive or hidden buttons ignore every key.
        if (key != 40 && key != 88 && key != 44) return false;
        activateFromKeyboard();
        return true;
    }

    private void fire() {
        // A null press action makes firing a no-op.
        if (this.onPress == null) return;
        this.onPress.onPress(this);
    }

    private void activateFromKeyboard() {
        // The keyboard fires immediately without arming. Setting `pressAnim` to 1 makes the press
        // ease back out at `PRESS_OUT_SPEED`.
        this.pressAnim = 1.0f;
        fire();
    }

    static boolean isLeftMouseDown() {
        return WalksyLib.getInstance().getMouseHandler().isLeftDown();
    }

    /** Replaces the label and updates the widget message to match. */
    public WLButton setLabel(String label) {
        this.label = label == null ? "" : label;
        this.setMessage(Component.literal(this.label));
        return this;
    }

    /** Re-points the press action. */
    public WLButton setOnPress(PressAction onPress) {
        this.onPress = onPress;
        return this;
    }

    /** Overrides the corner radius (pixels, at least 0). */
    public WLButton setCornerRadius(float radiusPx) {
        this.cornerRadius = Math.max(0.0f, radiusPx);
        return this;
    }

    public float getCornerRadius() {
        return this.cornerRadius;
    }


    /** Replaces the label's text size (pixels). */
    public WLButton setTextSize(float size) {
        // The text size never drops below the snapped size of zero.
        this.textSize = Math.max(DevicePixels.snapSizeY(0.0f), size);
        return this;
    }

    /** Overrides the resting label colour. */
    public WLButton setTextColor(int color) {
        this.textColor = color;
        return this;
    }

    /** Overrides the resting label colour and the colour it moves toward on hover. */
    public WLButton setTextColor(int color, int hoveredColor) {
        this.textColor = color;
        this.textColorHovered = hoveredColor;
        return this;
    }

    public String getLabel() {
        return this.label;
    }

    /** The button's glass style, mutable. */
    public GlassStyle style() {
        return this.style;
    }


    /** Runs {@code body} under the button's current content transform. */
    public void stretchContent(Runnable body) {
        ContentStretch.run(this.stretch, body);
    }

    public boolean isArmed() {
        return this.armed;
    }


    /**
     * Switches to flat chrome: the default style on the same layer and fade key, with refraction,
     * bevel, glare, fresnel, shadow and rim light zeroed.
     */
    public WLButton flat() {
        this.flat = true;
        // Replaces the style object, so a reference taken earlier from `style()` no longer affects
        // this button. The layer and fade key carry over.
        this.style = defaultStyle()
                .layer(this.style.getLayer())
                .fadeKey(this.style.getFadeKey());
        this.style
                .refractionStrength(0.0f)
                .refractionThickness(0.0f)
                .refractionReach(0.0f)
                .refractionDispersion(0.0f)
                .refractionFactor(1.0f)
                .bevel(0.0f)
                .lensFold(0.0f)
                .brightEdge(0.0f)
                .edgeDarken(0.0f)
                .innerShadow(0.0f)
                .glareFactor(0.0f)
                .glareRange(0.0f)
                .fresnelFactor(0.0f)
                .fresnelRange(0.0f)
                .rimLight(Theme.get().rimLightColor(), 0.0f);
        return this;
    }

    /**
     * Passes the release to {@code button} if it is non-null and armed.
     *
     * @return whether the release was passed on
     */
    public static boolean release(@Nullable WLButton button, MouseButtonEvent event) {
        // Only an armed button receives the release, so an unarmed one is never fired through this
        // path.
        if (button == null || !button.isArmed()) return false;
        button.mouseReleased(event);
        return true;
    }


    @FunctionalInterface
    public interface PressAction {
        void onPress(WLButton button);
    }

    /**
     * Warp offset for a cursor coordinate: zero within the half-span around the centre; beyond it a
     * capped {@code t/(1+t)} response up to {@code WARP_MAX}, with cap and reach scaled by the UI scale.
     */
    static float warpTarget(double cursor, float center, float half, float uiScale) {
        // With uiScale 1, a cursor 26 px past the edge gives t = 1 and a 4 px offset. The offset
        // approaches 8 px but never reaches it, and its sign follows the side of the cursor.
        float delta = (float) cursor - center;
        float outside = Math.abs(delta) - half;
        // A cursor inside the half-span, or exactly on its edge, does not warp.
        if (outside <= 0.0f) return 0.0f;
        float t = outside / (WARP_REACH * uiScale);
        return Math.signum(delta) * WARP_MAX * uiScale * (t / (1.0f + t));
    }
}
