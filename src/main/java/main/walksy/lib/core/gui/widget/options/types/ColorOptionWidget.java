/*
 * Draws a color option row as a rounded checkerboard capsule, where the option's color covers the
 * checker pattern in proportion to its alpha. Clicking the capsule with button 1 opens a picker
 * popover anchored to it. The constructor builds the glass styles and knobs, drawing their fade
 * keys from one static counter. It also wires ColorPickerBody callbacks that copy the option's
 * WLColor, change the copy and set it back. While the popover is open, pickerActive stops the row
 * from drawing its swatch, and the popover's onClosed clears it and restarts the checker reveal.
 * PickerPopover stacks rows whose Y positions chain from one another, tracks mouse drags in a Drag
 * state set on click and reset on release, and sends key input to a focused picker-body field or
 * else to the SpeedField.
 */
package main.walksy.lib.core.gui.widget.options.types;

import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import main.walksy.lib.api.config.option.Option;
import main.walksy.lib.api.config.value.WLColor;
import main.walksy.lib.core.gui.WLScreen;
import main.walksy.lib.core.gui.animation.Materialize;
import main.walksy.lib.core.gui.liquid.LiquidRect;
import main.walksy.lib.core.gui.modal.PopoverHost;
import main.walksy.lib.core.gui.style.Theme;
import main.walksy.lib.core.gui.widget.AbstractTextEditWidget;
import main.walksy.lib.core.gui.widget.SearchBar;
import main.walksy.lib.core.gui.widget.WLButton;
import main.walksy.lib.core.gui.widget.options.OptionRowWidget;
import main.walksy.lib.core.gui.widget.options.RowContext;
import main.walksy.lib.core.gui.widget.options.control.ColorPickerBody;
import main.walksy.lib.core.gui.widget.options.control.LiquidKnob;
import main.walksy.lib.core.gui.widget.options.control.LiquidKnob2D;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.WLRenderSystem;
import main.walksy.lib.core.render.font.Fonts;
import main.walksy.lib.core.render.glass.api.GlassStyle;
import main.walksy.lib.core.utils.ColorUtils;
import main.walksy.lib.core.utils.MathUtils;

import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.util.Mth;

/**
 * Color option row: a swatch backing capsule at the row's right edge, overlaid with
 * a checkerboard pattern that shows the color's opacity.
 * The checkerboard renders via flat fills plus scissor-clipped rounded fills for
 * the round caps.
 *
 * Clicking the swatch opens a color picker popover anchored to it.
 */
public class ColorOptionWidget extends OptionRowWidget<WLColor> {

    // Rendering object types (Glass and Render Stratums)

    private static final AtomicLong FADE_KEYS = new AtomicLong(0x00C01000L);

    /**
     * Layer index passed through layer(...) to the slider track, speed field and chroma switch
     * styles, and twice to ColorPickerBody.Layers.
     */
    private static final int PICKER_TRACK_LAYER = 31;

    /**
     * Layer index used only by fillStyle, the accent fill drawn from the speed track's start to
     * its knob.
     */
    private static final int PICKER_FILL_LAYER = 32;

    /**
     * Layer index given to all three knobs and as the first ColorPickerBody.Layers value.
     */
    private static final int PICKER_KNOB_LAYER = 33;

    // Color Swatch Textures and Hover Effect constants

    private static final float HOVER_SPEED = 14.0F;

    /**
     * HOVER_POP is multiplied by hoverAnim and uiScale and added to every side. At full hover with
     * uiScale 2, the capsule grows 3 px on each side.
     */
    private static final float HOVER_POP = 1.5F; // Swatch growth on hover

    /**
     * Used as the tint strength both for the engaged chroma switch style and for the popover's
     * origin style.
     */
    private static final float SWATCH_TINT_BOOST = 1.25F; // Color swatch tint booster

    /**
     * Rate at which patternReveal approaches 1 each frame. onClosed resets it to 0, so the pattern
     * grows back in after the picker closes.
     */
    private static final float PATTERN_SPEED = 10.0F; // Value reveal effect speeds

    // Color Picker Popover constants

    private static final float PICKER_WIDTH = 200F;

    /**
     * Inset on every side of the popover. At scale 1 the content width is 200 - 2 * 12 = 176.
     */
    private static final float PICKER_PAD = 12F;

    /**
     * Vertical gap added between most stacked popover rows.
     */
    private static final float PICKER_GAP = 8F;

    /**
     * Box height is the content width times this ratio, so at scale 1 the box is 176 * 0.55 = 96.8
     * tall.
     */
    private static final float BOX_ASPECT = 0.55F;

    /**
     * Height shared by the hue strip and the alpha slider rows.
     */
    private static final float HUE_H = 10F;

    /**
     * Width of one checker cell in the alpha slider track, before scaling.
     */
    private static final float ALPHA_CHECKER_CELL = 5F;

    /**
     * Height of the speed row, which is also the speed field's height.
     */
    private static final float SLIDER_ROW_H = 14F;

    /**
     * Height of the chroma row, which holds the label and the switch.
     */
    private static final float CHROMA_ROW_H = 16F;

    /**
     * Height of both the hex row and the RGB row.
     */
    private static final float HEX_ROW_H = 18F;

    // Shared geometry unit between all Liquid Knob Sliders
    private static final float SLIDER_TRACK_H = 4F;

    /**
     * Knob height at rest. Half of (rest height times SLIDER_KNOB_RATIO) is trimmed from each end
     * of the slider travel.
     */
    private static final float SLIDER_KNOB_REST_H = 10F;

    /**
     * Knob height while the slider is being dragged.
     */
    private static final float SLIDER_KNOB_PRESS_H = 16F;

    /**
     * Knob width as a multiple of its height. At scale 1 the resting knob is 14 wide, so travel
     * starts 7 in from each track end.
     */
    private static final float SLIDER_KNOB_RATIO = 1.4F;

    /**
     * Chroma switch track width. The track sits flush against the content's right edge.
     */
    private static final float SWITCH_W = 30F;

    /**
     * Chroma switch track height. The knob's rest height is this minus twice SWITCH_KNOB_INSET.
     */
    private static final float SWITCH_H = 13F;

    /**
     * Switch knob width-to-height ratio, used by chromaHalfRestW.
     */
    private static final float SWITCH_KNOB_RATIO = 1.5F;

    /**
     * Gap between the switch knob and the track, applied vertically for the rest height and
     * horizontally for the travel limits.
     */
    private static final float SWITCH_KNOB_INSET = 1.2F;
    
    /**
     * Added above and below the track height to give the pressed switch knob height: 13 + 2 * 3.5
     * = 20 at scale 1.
     */
    private static final float SWITCH_KNOB_OUTSET = 3.5F;

    /**
     * Horizontal distance, times the scale, that a chroma press must move before it counts as a
     * drag. A shorter press just toggles on release.
     */
    private static final float CHROMA_DRAG_START_THRESHOLD = 2F;

    /**
     * Width kept free at the right of the speed row for the numeric speed field.
     */
    private static final float SPEED_FIELD_RESERVE = 26F;

    /**
     * Gap between the speed track and its field. It also separates the chroma row from the speed
     * row.
     */
    private static final float SPEED_FIELD_GAP = 4F;

    // Knob diameters at rest and when pressed
    private static final float HUE_KNOB_REST_DIAMETER = 9F;

    /**
     * Pressed diameter of the alpha knob. Half of the rest diameter is the knob's horizontal inset
     * from the slider ends.
     */
    private static final float HUE_KNOB_PRESS_DIAMETER = 18F;

    /**
     * Gap between the twelve swatches in a row. swatchSize is (176 - 11 * 3) / 12 ≈ 11.92 at scale
     * 1.
     */
    private static final float SWATCH_GAP = 3F;

    /**
     * Height reserved for the label text above each swatch row.
     */
    private static final float SWATCH_ROW_LABEL_H = 10F;

    /**
     * Space between a swatch row's label and its swatches.
     */
    private static final float SWATCH_LABEL_GAP = 3F;

    // Colors from the theme

    private static int CHECKER_LIGHT() {
        // Read from Theme.get() on every call, so a theme change shows on the next draw.
        return Theme.get().checkerLight();
    }

    private static int CHECKER_DARK() {
        return Theme.get().checkerDark();
    }

    private static int CHECKER_MEAN() {
        // Base color of the flat blend used while the pattern is not revealed. It is also what the
        // popover tint blends against.
        return Theme.get().checkerMean();
    }

    /**
     * Base glass style for the swatch. The popover's origin style is built from it at layer 30.
     */
    private final GlassStyle swatchStyle; // Swatch glass style

    /**
     * A copy of swatchStyle with refraction, bright edge, edge darkening, inner shadow and rim
     * light all zeroed, leaving a plain blurred capsule.
     */
    private final GlassStyle swatchBackingStyle; // Discreet backing capsule

    private final GlassStyle trackStyle; // Liquid Knob Slider track

    private final GlassStyle fillStyle; // Liquid Knob Slider accent fill

    private final GlassStyle speedFieldStyle; // Speed text field backing capsule

    private final GlassStyle switchOffStyle; // Chroma switch, resting state

    /**
     * Tinted copy of switchOffStyle. extractChromaRow blends between the off and on styles by the
     * knob position.
     */
    private final GlassStyle switchOnStyle; // Chroma switch, engaged state

    /**
     * A single key reused on every frame's blended switch style, so each freshly built style has
     * the same fade key.
     */
    private final long switchTrackFadeKey; // Chroma switch track fade key

    /**
     * Position is the rainbow speed mapped by speed01 into [0, 1].
     */
    private final LiquidKnob speedKnob;

    /**
     * Position 0 means rainbow is off and 1 means on. Values between appear while dragging and
     * animating.
     */
    private final LiquidKnob chromaKnob;

    /**
     * A 2D knob driven along x only. Its y stays fixed at 0.5 and its x follows alpha / 255.
     */
    private final LiquidKnob2D alphaKnob;

    // The shared body for both color pickers (Saturation Value Box, Hue Strip, etc)
    private final ColorPickerBody colorPickerBody;

    private final SpeedField speedField;

    /**
     * Holds only the SpeedField. The picker body's own fields are handled through colorPickerBody.
     */
    private final AbstractTextEditWidget[] textFields; // Delegation target for popover fields and keyboard

    /**
     * Eased toward 1 while hovered and toward 0 otherwise. It scales the swatch grow effect.
     */
    private float hoverAnim;

    private boolean pickerActive; // Set while the popover is open; the swatch then skips its own rendering

    private float patternReveal = 1F; // Checkerboard growth [0, 1]

    /**
     * Backing geometry is recomputed on every extractControl. isOverSwatch and the popover anchor
     * use the values from the last draw, so hit tests made before the first draw see zeros.
     */
    private float backingX;

    private float backingY;

    private float backingW;

    private float backingH;

    /**
     * Fade keys are handed out in order from the static counter, so every widget instance gets
     * keys that no other instance holds.
     */
    public ColorOptionWidget(Option<WLColor> option, RowContext ctx, int x, int y, int w, int h) {
        super(option, ctx, x, y, w, h);
        // The swatch style takes one fresh key from the counter and turns its shadow off with zero
        // size and zero opacity.
        this.swatchStyle = WLButton.panelLens(WLButton.defaultStyle())
                .blurRadius(10)
                .fadeKey(FADE_KEYS.incrementAndGet())
                .shadow(0F, 0F, 0F, 0F)
                .shadowColor(Theme.get().shadowColor(), 0F); // shadow opts out via A=0

        this.swatchBackingStyle = swatchStyle.copy()
                .refractionStrength(0F).refractionThickness(0F)
                .refractionFactor(1F).refractionDispersion(0F).refractionReach(0F)
                .brightEdge(0F)
                .edgeDarken(Theme.get().edgeDarkenColor(), 0F)
                .innerShadow(0F)
                .rimLight(Theme.get().rimLightColor(), 0F);
        // The slider track and switch track styles share PICKER_TRACK_LAYER, and fillStyle sits on
        // PICKER_FILL_LAYER.
        this.trackStyle = LiquidKnob.grayTrackStyle().layer(PICKER_TRACK_LAYER);
        this.fillStyle = LiquidKnob.accentFillStyle().layer(PICKER_FILL_LAYER);
        this.speedFieldStyle = SearchBar.defaultStyle().layer(PICKER_TRACK_LAYER).fadeKey(FADE_KEYS.incrementAndGet());
        this.switchOffStyle = LiquidKnob.grayTrackStyle().layer(PICKER_TRACK_LAYER);
        this.switchOnStyle = switchOffStyle.copy().tint(LiquidKnob.ACCENT_COLOR(), SWATCH_TINT_BOOST);
        this.switchTrackFadeKey = FADE_KEYS.incrementAndGet();

        // Knob start positions come from the option's value at construction, and later frames
        // animate them toward the current value.
        WLColor color = option.getValue();

        // addAndGet(4) moves the shared counter by four, and the knob gets the value at the top of
        // that step.
        this.speedKnob = new LiquidKnob(speed01(color.getRainbowSpeed()), 
                SLIDER_KNOB_RATIO, uiScale, FADE_KEYS.addAndGet(4), PICKER_KNOB_LAYER);

        this.chromaKnob = new LiquidKnob(color.isRainbow() ? 1F : 0F, 
                SWITCH_KNOB_RATIO, uiScale, FADE_KEYS.addAndGet(4), PICKER_KNOB_LAYER);

        this.alphaKnob = new LiquidKnob2D(color.getAlpha() / 255F, 
                0.5F, uiScale, FADE_KEYS.addAndGet(4), PICKER_KNOB_LAYER,
                HUE_KNOB_REST_DIAMETER, HUE_KNOB_PRESS_DIAMETER).withoutInnerShadow();

        // reserve a block of 30 fade keys for the picker body
        long colorPickerFadeKeyBase = FADE_KEYS.addAndGet(30L) - 30L + 1L;

        // Body callbacks in order: hue change, saturation and brightness change, exact RGB entry,
        // and swatch pick. All of them replace the option's value instead of editing it in place.
        this.colorPickerBody = new ColorPickerBody(this.option::getValue,
                t -> mutate(c -> { 
                    // Hue strip
                    c.setHue(t); 
                    // After HSB fields change, syncValueFromHsb is called so the stored color
                    // matches the new hue.
                    c.syncValueFromHsb(); }),
                (sat, val) -> mutate(c -> { 
                    // Updates how intense the color 'is' for the Saturation Brightness Box
                    c.setSaturation(sat);
                    c.setBrightness(val); 
                    c.syncValueFromHsb(); }),
                rgb -> {
                    // Exact RGB from the hex/RGB fields; alpha and additions are kept
                    WLColor current = this.option.getValue();
                    // Only the low 24 bits are unpacked. Any top byte in rgb is ignored, and alpha
                    // comes from the current value.
                    WLColor fresh = new WLColor((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF, current.getAlpha());
                    // Additions are copied from the old value so that RGB entry keeps the color's
                    // extra settings.
                    fresh.setAdditions(current.getAdditions());
                    this.option.setValue(fresh);
                },
                this::applySwatchColor,
                uiScale, colorPickerFadeKeyBase,
                ColorPickerBody.Metrics.rowPicker(),
                new ColorPickerBody.Layers(PICKER_KNOB_LAYER, PICKER_TRACK_LAYER, PICKER_TRACK_LAYER, 30));

        this.speedField = new SpeedField();
        // Text fields that receive focus, key and char events from the popover.
        this.textFields = new AbstractTextEditWidget[] { speedField };
    }

    /**
     * Clamps speed / 100 into [0, 1]. For example 50 gives 0.5, 150 gives 1 and -5 gives 0.
     */
    private static float speed01(int speed) {
        return Math.max(0F, Math.min(1F, speed / 100F));
    }

    /**
     * + binds tighter than &, so this tests (col + row) & 1. Even sums are dark: col 0 row 0 is
     * dark, col 0 row 1 is light, col 1 row 0 is light.
     */
    private static int checkerColor(int col, int row, int dark, int light) {
        return ((col + row & 1) == 0 ? dark : light);
    }

    /**
     * Every edit works on a copy and hands it to setValue, so the option always receives a new
     * WLColor instance.
     */
    private void mutate(Consumer<WLColor> mutator) {
        WLColor updated = option.getValue().copy();
        mutator.accept(updated);
        option.setValue(updated);
    }

    /**
     * Swatch picks keep the current alpha and additions. Only RGB comes from argb, and its top
     * byte is discarded.
     */
    private void applySwatchColor(int argb) {
        WLColor current = option.getValue();
        WLColor fresh = new WLColor((argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF, current.getAlpha());
        fresh.setAdditions(current.getAdditions());
        option.setValue(fresh);
    }

    // Swatch rendering

    @Override
    protected void extractControl(WLGraphics2D graphics, int mouseX, int mouseY, float dt, float a, boolean available) {
        WLColor color = option.getValue();

        // The capsule is 0.65 of the label height tall and 1.9 times that wide. It sits 8 scaled
        // px from the right edge and is centered in the label band. For a 20 px label it is 13
        // tall and 24.7 wide.
        backingH = rowLabelHeight() * 0.65F;
        backingW = backingH * 1.9F;
        backingX = getX() + getWidth() - 8F * this.uiScale - backingW;
        backingY = getY() + (rowLabelHeight() - backingH) / 2F;

        // Hover needs the row to be available and no overlay above the pointer. The cursor request
        // makes the same check and passes availability separately.
        boolean hovered = available && isOverSwatch(mouseX, mouseY) && !coveredByOverlay(mouseX, mouseY);

        WLRenderSystem.cursors().requestControl(isOverSwatch(mouseX, mouseY) && !coveredByOverlay(mouseX, mouseY), available);

        // The hover ease runs before the pickerActive check, and is then forced to 0 while the
        // popover is open. The swatch therefore reappears without a leftover grow effect.
        hoverAnim = MathUtils.approach(hoverAnim, hovered ? 1F : 0F, HOVER_SPEED, dt);

        if (pickerActive) {
            hoverAnim = 0F;
            return; // the popover takes over the swatch while open
        }
        float opacity = bandAlpha();
        // availability() blends the fill from the theme's solid track color toward the option
        // color. At 0 the capsule shows only the theme color.
        float saturation = availability();

        float pop = hoverAnim * HOVER_POP * uiScale;

        float bx0 = backingX - pop;
        float by0 = backingY - pop;
        float bx1 = backingX + backingW + pop;
        float by1 = backingY + backingH + pop;

        // The corner radius is half the grown height, so the backing stays a full capsule at any
        // hover value.
        graphics.glass()
                .dimensions(bx0, by0, bx1 - bx0, by1 - by0)
                .cornerRadius((backingH + pop * 2F) / 2F)
                .style(swatchBackingStyle.scaled(uiScale).opacity(opacity))
                .extract();

        float targetRevealFactor = 1F; // patternReveal easing converge toward here
        patternReveal = MathUtils.approach(patternReveal, targetRevealFactor, PATTERN_SPEED, dt);

        // Both ends are forced opaque so the blend mixes only RGB. The color's own alpha is
        // applied separately through the checker blend.
        int rgb = ColorUtils.lerpColor(Theme.get().trackFillSolid() | 0xFF000000, color.getRGB() | 0xFF000000, saturation);
        extractCheckerboardCapsule(graphics, bx0, by0, bx1, by1, opacity, rgb, color.getAlpha() / 255F, patternReveal);
    }

    /**
     * Draws the capsule as two round caps plus a two-row grid of square cells whose side equals
     * the cap radius. The pattern and alpha values decide how strongly the checker shows through
     * the color.
     */
    private void extractCheckerboardCapsule(WLGraphics2D graphics,
            float x0, float y0, float x1, float y1, float alpha, int targetRgb, float colorAlpha, float pattern) {

        float r = (y1 - y0) / 2F;

        // A zero or negative height or width draws nothing.
        if (r <= 0F || x1 - x0 <= 0F) {
            return;
        }

        // Blends the checker's mean color toward the target by the color's alpha. At alpha 255
        // this is the target itself, and at 0 it is the checker mean.
        int flat = ColorUtils.lerpColor(CHECKER_MEAN(), targetRgb, colorAlpha);

        // Each checker shade is first tinted toward the target by colorAlpha, then mixed from flat
        // by pattern. At pattern 0 both shades equal flat and no checker shows; at 1 the full
        // contrast shows. The row alpha is applied last.
        int light = ColorUtils.withAlpha(ColorUtils.lerpColor(flat, ColorUtils.lerpColor(CHECKER_LIGHT(), targetRgb, colorAlpha), pattern), alpha);
        int dark = ColorUtils.withAlpha(ColorUtils.lerpColor(flat, ColorUtils.lerpColor(CHECKER_DARK(), targetRgb, colorAlpha), pattern), alpha);

        float cell = r;

        // The grid covers only the straight part between the two cap centers, and the caps draw
        // the rounded ends.
        float gx0 = x0 + r;
        float gx1 = x1 - r;
        float centerY = (y0 + y1) / 2F;
        // Column count rounds up, with at least one column, and the last column is clipped at gx1.
        // For a width of 24.7 and r = 6.5, the span is 11.7, giving two columns, the second only
        // 5.2 wide.
        int cols = Math.max(1, (int) Math.ceil((gx1 - gx0) / cell));

        // Round caps get the checker pattern in quadrants

        extractTintedCheckerCircle(graphics, x0 + r, centerY, r, dark, light, false);
        // The right cap's visible half must continue the alternation of the last column. The last
        // column's top is dark when cols is odd, so the cap is flipped then to put light at its
        // top right.
        extractTintedCheckerCircle(graphics, x1 - r, centerY, r, dark, light, (cols & 1) != 0);

        for (int col = 0; col < cols; col++) {
            float cx0 = gx0 + col * cell;
            float cx1 = Math.min(gx1, cx0 + cell);

            if (cx1 <= cx0) {
                continue;
            }
            // Columns are drawn after the caps and cover each cap's inner half, leaving only the
            // outer halves visible.
            graphics.fill(cx0, y0, cx1, y0 + r, checkerColor(col, 0, dark, light), null);
            graphics.fill(cx0, y0 + r, cx1, y1, checkerColor(col, 1, dark, light), null);
        }
    }

    /**
     * Colors the circle's quadrants in diagonal pairs: top-left and bottom-right share one shade,
     * the other two the other. flip swaps the pairs.
     */
    private void extractTintedCheckerCircle(WLGraphics2D graphics,
            float cx, float cy, float r, int dark, int light, boolean flip) {

        int tl = flip ? dark : light;
        int tr = flip ? light : dark;
        int br = flip ? dark : light;
        int bl = flip ? light : dark;

        extractCheckerCircleQuadrant(graphics, cx, cy, r, cx - r, cy - r, tl);
        extractCheckerCircleQuadrant(graphics, cx, cy, r, cx, cy - r, tr);
        extractCheckerCircleQuadrant(graphics, cx, cy, r, cx, cy, br);
        extractCheckerCircleQuadrant(graphics, cx, cy, r, cx - r, cy, bl);
    }

    /**
     * Clips a full circle, drawn as a rounded rectangle with radius r, to one quadrant. The
     * scissor grows by one pixel only on the sides away from the center, so the outer rim is not
     * cut while neighboring quadrants still meet on the center lines.
     */
    private void extractCheckerCircleQuadrant(WLGraphics2D graphics,
            float cx, float cy, float r, float qx0, float qy0, int color) {
        
            float margin = 1F;

        boolean leftHalf = qx0 < cx;
        boolean topHalf = qy0 < cy;

        float sx0f = leftHalf ? qx0 - margin : qx0;
        float sx1f = leftHalf ? qx0 + r : qx0 + r + margin;
        float sy0f = topHalf ? qy0 - margin : qy0;
        float sy1f = topHalf ? qy0 + r : qy0 + r + margin;

        // floor and ceil turn the float bounds into an integer scissor that fully covers them.
        int sx0 = (int) Math.floor(sx0f);
        int sy0 = (int) Math.floor(sy0f);
        int sx1 = (int) Math.ceil(sx1f);
        int sy1 = (int) Math.ceil(sy1f);

        graphics.enableScissor(sx0, sy0, sx1, sy1);

        // The finally block disables the scissor even if the fill throws, so later draws are not
        // clipped.
        try {
            graphics.fillRoundedGradient(cx - r, cy - r, cx + r, cy + r,
                    color, color, color, color, r);

        } finally {
            graphics.disableScissor();
        }
    }

    /**
     * Tests the un-grown capsule with a scaled 2 px margin on every side.
     */
    private boolean isOverSwatch(double mouseX, double mouseY) {
        float slop = 2F * this.uiScale;
        return mouseX >= backingX - slop && mouseX <= backingX + backingW + slop
                && mouseY >= backingY - slop && mouseY <= backingY + backingH + slop;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only button 1 opens the picker, and only when the row is interactive and the context can
        // open a popover. Otherwise the event is left unhandled.
        if (event.button() != 1 || !isInteractive() || ctx == null || ctx.onOpenPopover() == null) {
            return false;
        }

        if (!isOverSwatch(event.x(), event.y())) {
            return false;
        }
        // Set before the popover opens, so the next extractControl stops drawing the row swatch.
        pickerActive = true;

        // The anchor is the capsule without its hover growth, with a corner radius of half its
        // height.
        LiquidRect anchor = new LiquidRect(backingX, backingY, backingW, backingH, backingH / 2F);
        ctx.onOpenPopover().accept(anchor, new PickerPopover());
        
        return true;
    }

    private final class PickerPopover implements PopoverHost.PopoverContent {

        /**
         * Records which control owns the current press. mouseClicked sets it, mouseDragged reads
         * it and mouseReleased resets it.
         */
        private enum Drag { NONE, HUE, BOX, ALPHA, SPEED, CHROMA }

        /**
         * Hidden rows still use up their stagger index, so each section's reveal timing does not
         * change when rows are hidden.
         */
        private static final int SECTIONS = 9; // one per row below

        private Drag drag = Drag.NONE;

        /**
         * Holds the raw pointer value during alpha, speed and chroma drags. The stored values are
         * rounded from it, so the knob follows the pointer smoothly.
         */
        private float dragT; // drag position [0, 1] while a slider or the switch is held

        /**
         * True from a press on the switch until release. The knob uses it to show its pressed
         * size.
         */
        private boolean chromaPressed;

        /**
         * Becomes true once the pointer passes the drag threshold. Until then, a release counts as
         * a tap that toggles.
         */
        private boolean chromaDragStarted;

        /**
         * Pointer x at the switch press, compared against the threshold while dragging.
         */
        private float chromaPressX;

        private float s() {
            return uiScale;
        }

        private float pad() {
            return PICKER_PAD * s();
        }

        private float gap() {
            return PICKER_GAP * s();
        }

        private boolean showAlphaRow() {
            return option.isAlphaEditable();
        }

        private boolean showChromaRow() {
            return option.isChromaEditable();
        }

        private boolean showSpeedRow() {
            // Depends on the current value's rainbow flag, so switching chroma on or off moves
            // every row below it.
            return showChromaRow() && option.getValue().isRainbow();
        }

        // Popover geometry (panel-local), inset by pad

        private float boxY0(int panelY) {
            // Each row's Y builds on the row above. At scale 1 with panelY 0 and width 200: box 12
            // to 108.8, hue 116.8, opacity 134.8, and chroma 152.8, or 134.8 when the alpha row is
            // hidden.
            return panelY + pad();
        }

        private float boxY1(int panelY, int panelW) {
            return boxY0(panelY) + (panelW - pad() * 2F) * BOX_ASPECT;
        }

        private float hueY(int panelY, int panelW) {
            return boxY1(panelY, panelW) + gap();
        }

        private float opacitySliderY(int panelY, int panelW) {
            return hueY(panelY, panelW) + HUE_H * s() + gap();
        }

        // Chroma Row sits beneath the optional opacity row
        private float chromaY(int panelY, int panelW) {
            float y = opacitySliderY(panelY, panelW);
            return showAlphaRow() ? y + HUE_H * s() + gap() : y;
        }

        private float speedY(int panelY, int panelW) {
            float y = chromaY(panelY, panelW);
            // The chroma row adds its height plus SPEED_FIELD_GAP, so with every row shown the
            // speed row starts at 152.8 + 16 + 4 = 172.8.
            return showChromaRow() ? y + CHROMA_ROW_H * s() + SPEED_FIELD_GAP * s() : y;
        }

        // Hex and RGB rows, then swatches; hidden rows collapse
        private float hexY(int panelY, int panelW) {
            float y = speedY(panelY, panelW);
            // With the speed row shown, hex starts at 172.8 + 14 + 8 = 194.8. When hidden, it
            // starts at the speed row's Y and everything below moves up 22.
            return showSpeedRow() ? y + SLIDER_ROW_H * s() + gap() : y;
        }

        private float rgbY(int panelY, int panelW) {
            return hexY(panelY, panelW) + HEX_ROW_H * s() + gap();
        }

        /**
         * Twelve equal swatches fill the content width after eleven gaps.
         */
        private float swatchSize(int panelW) {
            float contentWidth = panelW - pad() * 2F;
            return (contentWidth - SWATCH_GAP * 11F * s()) / 12F;
        }

        private float popularLabelY(int panelY, int panelW) {
            // Continuing the scale-1 example, the popular label sits at 246.8, its swatches at
            // 259.8, and the favorites label at about 279.7.
            return rgbY(panelY, panelW) + HEX_ROW_H * s() + gap();
        }

        private float popularSwatchY(int panelY, int panelW) {
            return popularLabelY(panelY, panelW) + SWATCH_ROW_LABEL_H * s() + SWATCH_LABEL_GAP * s();
        }

        private float favoritesLabelY(int panelY, int panelW) {
            return popularSwatchY(panelY, panelW) + swatchSize(panelW) + gap();
        }

        private float favoritesSwatchY(int panelY, int panelW) {
            return favoritesLabelY(panelY, panelW) + SWATCH_ROW_LABEL_H * s() + SWATCH_LABEL_GAP * s();
        }

        // Chroma Switch geometry
        private float chromaSwitchX0(float x1) {
            return x1 - SWITCH_W * s(); // flush to the content's right edge
        }

        private float chromaHalfRestW() {
            // At scale 1 the rest height is 13 - 2.4 = 10.6, and half the width is 10.6 * 1.5 / 2
            // = 7.95.
            float restH = SWITCH_H * s() - SWITCH_KNOB_INSET * s() * 2F;
            return restH * SWITCH_KNOB_RATIO / 2F;
        }
        // The knob's center, inset by the track's end padding
        private float chromaTravelMin(float x1) {
            // At scale 1 the knob center travels from x1 - 20.85 to x1 - 9.15.
            return chromaSwitchX0(x1) + SWITCH_KNOB_INSET * s() + chromaHalfRestW();
        }

        private float chromaTravelMax(float x1) {
            return x1 - SWITCH_KNOB_INSET * s() - chromaHalfRestW();
        }

        // Speed Track caps short to reserve the field, one gap between
        private float speedTrackX1(float x1) {
            // At scale 1 the speed track ends 30 before the content's right edge.
            return x1 - SPEED_FIELD_RESERVE * s() - SPEED_FIELD_GAP * s();
        }

        @Override
        public int preferredWidth() {
            return Math.round(PICKER_WIDTH * s());
        }

        @Override
        public int preferredHeight() {
            int w = preferredWidth();
            // Height follows the same Y chain with panelY 0. For the example above it is 292.72 +
            // 11.92 + 12 ≈ 317, and hiding the speed row makes the panel shorter.
            return Math.round(favoritesSwatchY(0, w) + swatchSize(w) + pad());
        }

        @Override
        public GlassStyle originStyle() {
            WLColor c = option.getValue();

            // The tint is the color as it looks over the checker: the mean checker shade blended
            // toward opaque RGB by alpha. The alpha byte is masked off before tinting.
            int apparent = ColorUtils.lerpColor(CHECKER_MEAN(), c.getRGB() | 0xFF000000, c.getAlpha() / 255F);
            return swatchStyle.scaled(uiScale).layer(30)
                    .tint(apparent & 0x00FFFFFF, SWATCH_TINT_BOOST);
        }

        @Override
        public int bloomColor() {
            // & binds tighter than |, so the color's RGB is combined with a fixed 0x50 alpha byte.
            return 0x50000000 | option.getValue().getRGB() & 0xFFFFFF;
        }

        @Override
        public boolean growFromTop() {
            return true;
        }

        @Override
        public void onClosed() {
            // Lets the row draw its swatch again, starting from an unrevealed pattern.
            pickerActive = false;
            patternReveal = 0F; // the swatch checkerboard fades back in after closing
        }

        @Override
        public void extract(WLGraphics2D graphics, int panelX, int panelY, int panelW, int panelH,
                int mouseX, int mouseY, float delta, float reveal) {

            // Local copy of the outer body, used for every section drawn below.
            ColorPickerBody colorPickerBody = ColorOptionWidget.this.colorPickerBody;
            WLColor color = option.getValue();
            
            float x0 = panelX + pad();
            float x1 = panelX + panelW - pad();

            float cx = (x0 + x1) / 2F; // sections materialize from the panel's horizontal center
            // delta divided by 20 is the dt given to the body and knob animations. The speed field
            // widget still gets the raw delta.
            float dtSeconds = delta / 20F;

            // Stagger index that advances once per section, whether the section is drawn or not.
            int section = 0;

            float by0 = boxY0(panelY);
            float by1 = boxY1(panelY, panelW);

            // Each Materialize.enter is paired with exit on the same pose. The returned value
            // fades that section's content and is centered on the section's middle.
            float a = Materialize.enter(graphics.pose(), Materialize.stagger(reveal, section++, SECTIONS), cx, (by0 + by1) / 2F, s());
            colorPickerBody.extractBox(graphics, dtSeconds, x0, x1, by0, by1, drag == Drag.BOX, mouseX, mouseY, a);
            Materialize.exit(graphics.pose());

            float hy0 = hueY(panelY, panelW);

            a = Materialize.enter(graphics.pose(), Materialize.stagger(reveal, section++, SECTIONS), cx, hy0 + HUE_H * s() / 2F, s());
            colorPickerBody.extractHueStrip(graphics, dtSeconds, x0, x1, hy0,drag == Drag.HUE, mouseX, mouseY, a);
            Materialize.exit(graphics.pose());

            if (showAlphaRow()) {
                float sliderY = opacitySliderY(panelY, panelW);

                a = Materialize.enter(graphics.pose(), Materialize.stagger(reveal, section++, SECTIONS), cx, sliderY + HUE_H * s() / 2F, s());
                // While an alpha drag is active, the knob follows dragT instead of the stored
                // alpha, which is rounded to whole steps of 255.
                extractAlphaSlider(graphics, dtSeconds, color, x0, x1, sliderY,
                        drag == Drag.ALPHA ? dragT : color.getAlpha() / 255F, drag == Drag.ALPHA, a);
                Materialize.exit(graphics.pose());

            } else {
                // Keeps later sections on their fixed stagger indices when this row is hidden.
                section++;
            }

            if (showChromaRow()) {
                float chY = chromaY(panelY, panelW);

                a = Materialize.enter(graphics.pose(), Materialize.stagger(reveal, section++, SECTIONS), cx, chY + CHROMA_ROW_H * s() / 2F, s());
                extractChromaRow(graphics, dtSeconds, color, x0, x1, chY, a);
                Materialize.exit(graphics.pose());

            } else {
                section++;
            }

            if (showSpeedRow()) {
                float spY = speedY(panelY, panelW);
                float speedX1 = speedTrackX1(x1);

                a = Materialize.enter(graphics.pose(), Materialize.stagger(reveal, section++, SECTIONS), cx, spY + SLIDER_ROW_H * s() / 2F, s());
                extractSlider(graphics, dtSeconds, x0, speedX1, spY,
                        drag == Drag.SPEED ? dragT : speed01(color.getRainbowSpeed()), drag == Drag.SPEED, speedKnob, a);

                SpeedField speed = speedField;

                // The speed field is placed from the layout on every frame. mouseClicked hit-tests
                // against these last-set bounds.
                speed.setX(Math.round(speedX1 + SPEED_FIELD_GAP * s()));
                speed.setY(Math.round(spY));
                speed.setWidth(Math.round(SPEED_FIELD_RESERVE * s()));
                speed.setHeight(Math.round(SLIDER_ROW_H * s()));

                // The field is refreshed from the value only when unfocused, so text being typed
                // is not overwritten.
                if (!speed.isFocused()) {
                    speed.setValue(String.valueOf(color.getRainbowSpeed()));
                }
                speed.setAlpha(a);
                graphics.widget(speed, mouseX, mouseY, delta);
                Materialize.exit(graphics.pose());

            } else {
                section++;
            }

            float hy = hexY(panelY, panelW);
            float hexH = HEX_ROW_H * s();

            a = Materialize.enter(graphics.pose(), Materialize.stagger(reveal, section++, SECTIONS), cx, hy + hexH / 2F, s());
            colorPickerBody.extractHexField(graphics, x0, hy, x1 - x0, hexH, mouseX, mouseY, delta, a);
            Materialize.exit(graphics.pose());

            float rgy = rgbY(panelY, panelW);

            a = Materialize.enter(graphics.pose(), Materialize.stagger(reveal, section++, SECTIONS), cx, rgy + HEX_ROW_H * s() / 2F, s());
            colorPickerBody.extractRgbRow(graphics, x0, x1, rgy, HEX_ROW_H * s(), mouseX, mouseY, delta, a);
            Materialize.exit(graphics.pose());

            float swSize = swatchSize(panelW);

            float pLabelY = popularLabelY(panelY, panelW);
            float pSwatchY = popularSwatchY(panelY, panelW);

            a = Materialize.enter(graphics.pose(), Materialize.stagger(reveal, section++, SECTIONS), cx, pLabelY + (SWATCH_ROW_LABEL_H * s() + SWATCH_LABEL_GAP * s() + swSize) / 2F, s());
            // The popular swatch row is labelled "Main".
            colorPickerBody.extractSwatchLabel(graphics, "Main", x0, pLabelY, a);
            colorPickerBody.extractPopularRow(graphics, dtSeconds, x0, pSwatchY, swSize, mouseX, mouseY, a);
            Materialize.exit(graphics.pose());

            float fLabelY = favoritesLabelY(panelY, panelW);
            float fSwatchY = favoritesSwatchY(panelY, panelW);

            a = Materialize.enter(graphics.pose(), Materialize.stagger(reveal, section++, SECTIONS), cx, fLabelY + (SWATCH_ROW_LABEL_H * s() + SWATCH_LABEL_GAP * s() + swSize) / 2F, s());
            colorPickerBody.extractFavoritesLabel(graphics, x0, fLabelY, mouseX, mouseY, a);
            colorPickerBody.extractFavoritesRow(graphics, dtSeconds, x0, fSwatchY, swSize, mouseX, mouseY, a);
            Materialize.exit(graphics.pose());
        }

        // Alpha slider: checkerboard track under a transparent-to-opaque gradient of the color

        private void extractAlphaSlider(WLGraphics2D graphics, float dt,
                WLColor color, float x0, float x1, float rowY, float target01, boolean dragging, float reveal) {
            // Snapping y0 and the computed y1 gives the track edges whole physical pixels, and r
            // is half the snapped height.
            float y0 = WLScreen.snapPhysical(rowY);
            float y1 = WLScreen.snapPhysical(y0 + HUE_H * s());

            float r = (y1 - y0) / 2F;
            int rgb = color.getRGB() | 0xFF000000;
            
            float gx0 = x0 + r;
            float gx1 = x1 - r;
            
            // The checker is drawn inside a begin/endPopover pair. The finally block ends the pair
            // even if a fill throws.
            WLRenderSystem.contentStratum().beginPopover();
            
            try {
                int light = ColorUtils.withAlpha(CHECKER_LIGHT(), reveal);
                int dark = ColorUtils.withAlpha(CHECKER_DARK(), reveal);
                float cell = ALPHA_CHECKER_CELL * s();
                
                int cols = Math.max(1, (int) Math.ceil((gx1 - gx0) / cell));
                
                float centerY = (y0 + y1) / 2F;
                // Only the left cap gets a checker circle. The right cap is later covered by a
                // solid circle.
                graphics.fillCheckerCircle(x0 + r, centerY, r, reveal, false);
                
                // Uses the same two-row column scheme as the swatch capsule, but with a fixed
                // scaled cell width instead of the radius.
                for (int col = 0; col < cols; col++) {
                    float cx0 = gx0 + col * cell;
                    float cx1 = Math.min(gx1, cx0 + cell);
                    
                    if (cx1 <= cx0) {
                        continue;
                    }
                    
                    graphics.fill(cx0, y0, cx1, y0 + r, checkerColor(col,0, dark, light), null);
                    graphics.fill(cx0, y0 + r, cx1, y1, checkerColor(col, 1, dark, light), null);
                }
            } finally {
                WLRenderSystem.contentStratum().endPopover();
            }
            
            WLRenderSystem.contentStratum().beginPopover();
            
            try {
                int transparent = ColorUtils.withAlpha(rgb, 0F);
                int opaque = ColorUtils.withAlpha(rgb, reveal);
                
                // The color fades across the straight part of the track from transparent to
                // opaque. A radius of 0 gives square ends where the caps join.
                graphics.fillRoundedGradient(gx0, y0, gx1, y1, transparent, opaque, opaque, transparent, 0F);
                // A 2r-wide square with radius r makes a fully opaque circle for the right cap,
                // which matches the end where alphaT reaches 1.
                graphics.fillRoundedGradient(x1 - 2F * r, y0, x1, y1, opaque, opaque, opaque, opaque, r);
            } finally {
                WLRenderSystem.contentStratum().endPopover();
            }
            
            float centerY = (y0 + y1) / 2F;
            // Knob travel is inset by half the rest diameter, so the knob never passes the track
            // ends.
            float insetX = HUE_KNOB_REST_DIAMETER * s() / 2F;
            
            alphaKnob.extract(graphics, dt, target01, 0.5F, dragging, false,  x0 + insetX, x1 - insetX, centerY, centerY, reveal);
        }

        // Slider: glass track, knob, and accent fill up to the knob
        private void extractSlider(WLGraphics2D graphics, float dt,
                float x0, float x1, float y, float target01, boolean dragging, LiquidKnob knob, float reveal) {

            float h = SLIDER_TRACK_H * s();
            // The thin track is centered vertically in the row.
            float sy0 = y + (SLIDER_ROW_H * s() - h) / 2F;

            // track
            graphics.glass().dimensions(x0, sy0, x1 - x0, h)
                    .cornerRadius(h / 2F)
                    .style(trackStyle.copy().scaled(uiScale).opacity(reveal))
                    .extract();

            // knob
            float restH = SLIDER_KNOB_REST_H * s();

            // Knob centers are kept half a knob width from each end. Clicks are mapped the same
            // way by sliderT.
            float travelMin = x0 + restH * SLIDER_KNOB_RATIO / 2F;
            float travelMax = x1 - restH * SLIDER_KNOB_RATIO / 2F;

            knob.extract(graphics, dt, target01,
                    dragging, dragging,
                    travelMin, travelMax,
                    sy0 + h / 2F, restH, SLIDER_KNOB_PRESS_H * s(),
                    reveal);

            // fill
            float fillW = travelMin + (travelMax - travelMin) * Mth.clamp(knob.position01(), 0F, 1F) - x0;

            graphics.glass().dimensions(x0, sy0, fillW, h)
                    .cornerRadius(h / 2F)
                    .style(fillStyle.copy().scaled(uiScale).opacity(reveal))
                    .extract();
        }

        private void extractChromaRow(WLGraphics2D graphics, float dt, WLColor color, float x0, float x1, float y, float reveal) {
            float textSize = LABEL_SIZE * s();
            // Estimated cap height for this text size, used only to center the label's caps in the
            // row.
            float cap = textSize * 0.59043F;
            float baseline = y + CHROMA_ROW_H * s() / 2F + cap * 0.5F; // center the caps

            Fonts.SFPRO_DISPLAY.extract(graphics, "Chroma", x0, Fonts.SFPRO_DISPLAY.topForBaseline(baseline, textSize), textSize, ColorUtils.withAlpha(Theme.get().label(), reveal));

            // Switch track crossfades from the off to the on style with the knob position

            float swW = SWITCH_W * s();
            float swH = SWITCH_H * s();
            float sx0 = chromaSwitchX0(x1);
            float syc = y + CHROMA_ROW_H * s() / 2F;
            float restH = swH - SWITCH_KNOB_INSET * s() * 2F;

            // A press counts as dragging only after the threshold is passed, so a tap leaves the
            // knob heading to the stored state.
            boolean dragging = drag == Drag.CHROMA && chromaPressed && chromaDragStarted;
            
            float knobTarget = dragging? dragT : color.isRainbow() ? 1F: 0F;
            
            chromaKnob.extract(graphics, dt, knobTarget, chromaPressed, dragging, 
                    chromaTravelMin(x1), chromaTravelMax(x1), syc, restH, swH + SWITCH_KNOB_OUTSET * 2F * s(), reveal);
            
            // The blended style takes the fixed switch fade key before scaling and opacity are
            // applied.
            GlassStyle track = GlassStyle.lerp(switchOffStyle, switchOnStyle, chromaKnob.position01())
                    .layer(PICKER_TRACK_LAYER).fadeKey(switchTrackFadeKey).scaled(uiScale).opacity(reveal);
            
            graphics.glass()
                    .dimensions(sx0, syc - swH / 2F, swW, swH)
                    .cornerRadius(swH / 2F)
                    .style(track)
                    .extract();
        }

        /**
         * Maps across the full slider width with no knob inset. For x0 100, x1 276 and pointer
         * 188, the result is 0.5.
         */
        private float alphaT(double mouseX, float x0, float x1) {
            return Mth.clamp((float) ((mouseX - x0) / (x1 - x0)), 0F, 1F);
        }

        /**
         * Maps over the knob travel range, matching extractSlider. Points past either end clamp to
         * 0 or 1.
         */
        private float sliderT(double mouseX, float x0, float x1) {
            float restH = SLIDER_KNOB_REST_H * s();

            float travelMin = x0 + restH * SLIDER_KNOB_RATIO / 2F;
            float travelMax = x1 - restH * SLIDER_KNOB_RATIO / 2F;
            
            return Mth.clamp((float) ((mouseX - travelMin) / (travelMax - travelMin)), 0F, 1F);
        }

        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick,
                int panelX, int panelY, int panelW, int panelH) {

            // Only buttons 1 and 3 are handled, and button 3 goes only to the favorites row.
            if (event.button() != 1 && event.button() != 3) {
                return false;
            }

            ColorPickerBody colorPickerBody = ColorOptionWidget.this.colorPickerBody;
            double mx = event.x();
            double my = event.y();

            float x0 = panelX + pad();
            float x1 = panelX + panelW - pad();

            // Button 3 only goes to the favorites row
            if (event.button() == 3) {
                // Button 3 is reported as handled even when it lands outside the favorites row.
                colorPickerBody.handleFavoritesRowClick(event, mx, my, x0, favoritesSwatchY(panelY, panelW), swatchSize(panelW));
                return true;
            }

            WLColor color = option.getValue();

            // A click on a picker body field takes focus from the text fields

            if (colorPickerBody.fieldClicked(event, doubleClick, mx, my)) {
                // Clicking a body field removes focus from the popover's own text fields, so only
                // one field receives keys.
                for (AbstractTextEditWidget field : textFields) {
                    field.setFocused(false);
                }
                return true;
            }

            AbstractTextEditWidget clicked = null;

            for (AbstractTextEditWidget field : textFields) {
                // A hidden speed row keeps stale bounds from its last draw, so it is skipped.
                if (field == speedField && !showSpeedRow()) {
                    continue;
                }
                if (mx >= field.getX() && mx < field.getX() + field.getWidth()
                        && my >= field.getY() && my < field.getY() + field.getHeight()) {
                    clicked = field;
                }
            }
            
            // Body field focus is cleared, then exactly the clicked text field is focused. A click
            // that misses everything leaves no field focused.
            colorPickerBody.clearFieldFocus();
            
            for (AbstractTextEditWidget field : textFields) {
                field.setFocused(field == clicked);
            }

            if (clicked != null) {
                clicked.onClick(event, doubleClick);
                return true;
            }

            // Hit tests run top to bottom: box, hue, alpha, chroma switch, speed, then the swatch
            // rows. Each hit starts a drag or acts at once.
            float by0 = boxY0(panelY);
            float by1 = boxY1(panelY, panelW);
            
            if (my >= by0 && my < by1 && mx >= x0 && mx < x1) {
                drag = Drag.BOX;
                colorPickerBody.applyBox(mx, my, x0, x1, by0, by1);
                return true;
            }

            float hy = hueY(panelY, panelW);
            
            if (my >= hy && my < hy + HUE_H * s() && mx >= x0 && mx < x1) {
                drag = Drag.HUE;
                colorPickerBody.applyHue(mx, x0, x1);
                return true;
            }

            float ay = opacitySliderY(panelY, panelW);
            
            if (option.isAlphaEditable() && my >= ay && my < ay + HUE_H * s() && mx >= x0 && mx < x1) {
                drag = Drag.ALPHA;
                dragT = alphaT(mx, x0, x1);
                // dragT becomes a 0 to 255 alpha. 0.5 rounds 127.5 up to 128.
                mutate(c -> c.setAlpha(Math.round(dragT * 255F)));
                return true;
            }

            float cy = chromaY(panelY, panelW);
            float syc = cy + CHROMA_ROW_H * s() / 2F;
            float swH = SWITCH_H * s();
            float chromaSlop = 2F * s();
            
            // The hit area is the switch track plus a scaled 2 px margin. A press only records
            // state, and the value changes on release.
            if (showChromaRow() && mx >= chromaSwitchX0(x1) - chromaSlop && mx <= x1 + chromaSlop
                    && my >= syc - swH / 2F - chromaSlop && my <= syc + swH / 2F + chromaSlop) {
                drag = Drag.CHROMA;
                chromaPressed = true;
                chromaDragStarted = false;
                chromaPressX = (float) mx;
                return true;
            }

            float sy = speedY(panelY, panelW);
            float speedX1 = speedTrackX1(x1);
            
            // The speed area ends at the track's end. The field beside it was already hit-tested
            // above.
            if (showSpeedRow() && my >= sy && my < sy + SLIDER_ROW_H * s() && mx >= x0 && mx < speedX1) {
                drag = Drag.SPEED;
                dragT = sliderT(mx, x0, speedX1);
                // dragT becomes a speed from 0 to 100. 0.37 gives 37.
                mutate(c -> c.setRainbowSpeed(Math.round(dragT * 100F)));
                
                return true;
            }

            float swSize = swatchSize(panelW);

            float pSwatchY = popularSwatchY(panelY, panelW);
            
            if (colorPickerBody.handlePopularRowClick(event, mx, my, x0, pSwatchY, swSize)) {
                return true;
            }

            float fSwatchY = favoritesSwatchY(panelY, panelW);
            
            if (colorPickerBody.handleFavoritesRowClick(event, mx, my, x0,fSwatchY, swSize)) {
                return true;
            }

            // Any button-1 click inside the panel is consumed, even when it lands on no control.
            return true;
        }

        @Override
        public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY,
                int panelX, int panelY, int panelW, int panelH) {
            ColorPickerBody colorPickerBody = ColorOptionWidget.this.colorPickerBody;
            
            double mx = event.x();
            double my = event.y();
            
            float x0 = panelX + pad();
            float x1 = panelX + panelW - pad();
            
            // Each drag kind keeps updating its control until release, even after the pointer
            // leaves the control's row.
            switch (drag) {
                case HUE -> colorPickerBody.applyHue(mx, x0, x1);
                case BOX -> colorPickerBody.applyBox(mx, my, x0, x1, boxY0(panelY), boxY1(panelY, panelW));
                case ALPHA -> { dragT = alphaT(mx, x0, x1); mutate(c -> c.setAlpha(Math.round(dragT * 255F))); }
                case SPEED -> { dragT = sliderT(mx, x0, speedTrackX1(x1)); mutate(c -> c.setRainbowSpeed(Math.round(dragT * 100F))); }
                
                case CHROMA -> {
                    // The drag state latches: once the pointer passes the threshold it stays a
                    // drag for the rest of the press.
                    if (!chromaDragStarted && Math.abs((float) mx - chromaPressX) > CHROMA_DRAG_START_THRESHOLD * s()) {
                        chromaDragStarted = true;
                    }
                    
                    if (chromaDragStarted) {
                        float travelMin = chromaTravelMin(x1);
                        float travelMax = chromaTravelMax(x1);
                        
                        // dragT maps the pointer over the switch knob's travel, so the knob tracks
                        // the pointer until release decides the state.
                        dragT = Mth.clamp((float) ((mx - travelMin) / (travelMax - travelMin)), 0F, 1F);
                    }
                }

                // With no control drag active, the drag goes to a focused text field for
                // selection, first a body field and then the speed field.
                default -> {
                    if (colorPickerBody.isFieldFocused()) {
                        return colorPickerBody.fieldDragged(event, dragX, dragY);
                    }
                    
                    AbstractTextEditWidget focused = focusedTextField();
                    return focused != null && focused.mouseDragged(event, dragX, dragY);
                }
            }
            
            return true;
        }

        @Override
        public boolean mouseReleased(MouseButtonEvent event) {
            // A drag sets rainbow by whether the knob passed the middle, changing the value only
            // if it differs. A tap toggles the current state.
            if (drag == Drag.CHROMA) {
                boolean value = option.getValue().isRainbow();
                if (chromaDragStarted) {
                    boolean next = dragT > 0.5F;
                    if (next != value) {
                        mutate(c -> c.setRainbow(next));
                    }
                } else if (chromaPressed) {
                    mutate(c -> c.setRainbow(!value));
                }
                chromaPressed = false;
                chromaDragStarted = false;
            }
            drag = Drag.NONE;
            return false;
        }

        @Override
        public boolean keyPressed(KeyEvent event) {
            ColorPickerBody colorPickerBody = ColorOptionWidget.this.colorPickerBody;
            // Keys go first to a focused body field and only then to the popover's own text field.
            if (colorPickerBody.isFieldFocused()) {
                return colorPickerBody.fieldKeyPressed(event);
            }
            AbstractTextEditWidget focused = focusedTextField();
            return focused != null && focused.keyPressed(event);
        }

        @Override
        public boolean charTyped(CharacterEvent event) {
            ColorPickerBody colorPickerBody = ColorOptionWidget.this.colorPickerBody;
            if (colorPickerBody.isFieldFocused()) {
                return colorPickerBody.fieldCharTyped(event);
            }
            AbstractTextEditWidget focused = focusedTextField();
            return focused != null && focused.charTyped(event);
        }

        /**
         * Returns the first focused field in textFields, or null when none is focused.
         */
        private AbstractTextEditWidget focusedTextField() {
            for (AbstractTextEditWidget field : textFields) {
                if (field.isFocused()) {
                    return field;
                }
            }
            return null;
        }
    }

    private final class SpeedField extends AbstractTextEditWidget {

        SpeedField() {
            // The bounds are placeholders. extract sets the real bounds on every frame before
            // drawing.
            super(0, 0, 1, 1);
            // Three characters allow up to "100", the top of the accepted range.
            setMaxLength(3);
        }

        @Override
        protected void insertText(String raw) {
            // Non-digit characters are dropped, so inserting "4a2" adds "42".
            StringBuilder digits = new StringBuilder(raw.length()); // digits only
            
            for (int i = 0; i < raw.length(); i++) {
                char c = raw.charAt(i);
                if (Character.isDigit(c)) {
                    digits.append(c);
                }
            }
            super.insertText(digits.toString());
        }

        @Override
        protected void onTextChanged() {
            String text = getValue();
            
            // An empty field leaves the speed unchanged, so the user can clear it and type again.
            if (text.isEmpty()) {
                return;
            }
            
            int parsed;
            
            try {
                parsed = Integer.parseInt(text);
            } catch (NumberFormatException ignored) {
                return;
            }
            
            // Parsed values are clamped to 0 to 100, so typing 250 stores 100.
            final int clamped = Math.max(0, Math.min(100, parsed));
            mutate(c -> c.setRainbowSpeed(clamped));
        }

        @Override
        protected void extract(WLGraphics2D graphics, int mouseX, int mouseY, float a) {
            float alpha = Math.max(0F, Math.min(1F, getAlpha())); // field's own Alpha
            
            // A nearly invisible field skips all drawing.
            if (alpha <= 0.001F) {
                return;
            }

            float dt = WLRenderSystem.frameDeltaSeconds();
            extractFieldGlass(graphics, speedFieldStyle, alpha, ColorOptionWidget.this.uiScale, dt);

            float textStartX = getX() + 4F * ColorOptionWidget.this.uiScale;
            // Text gets a scaled 4 px margin on each side, with an inner width of at least 4.
            float innerWidth = Math.max(4F, getWidth() - 8F * ColorOptionWidget.this.uiScale);
            // Text size is the row label size, capped at 55% of the field height.
            float size = Math.min(OptionRowWidget.LABEL_SIZE * ColorOptionWidget.this.uiScale, getHeight() * 0.55F);
            
            String visible = layoutText(textStartX, innerWidth, size);
            // The cap height is estimated as 0.7 of the size and used to center the baseline
            // vertically.
            float capHeight = size * 0.7F;
            float baseline = getY() + getHeight() / 2F + capHeight * 0.5F;
            float textTop = Fonts.SFPRO_DISPLAY.topForBaseline(baseline, size);
            if (!visible.isEmpty()) {
                Fonts.SFPRO_DISPLAY.extract(graphics, visible, textStartX, textTop, size, ColorUtils.withAlpha(Theme.get().label(), alpha));
            }
            extractCaretAndSelection(graphics, "", textStartX, size, alpha, ColorOptionWidget.this.uiScale);
        }

        @Override
        public boolean keyPressed(KeyEvent event) {
            // Shared editing keys are handled first, and only unhandled keys reach the focus-drop
            // check below.
            if (handleCommonKeyPress(event)) {
                return true;
            }
            
            // An unfocused or inactive field does not take the remaining keys.
            if (!isFocused() || !active) {
                return false;
            }
            
            switch (event.key()) {
                // Return, Escape and keypad Enter drop focus
                case 40, 41, 88 -> {
                    setFocused(false);
                    return true;
                }
                default -> {
                    return false;
                }
            }
        }
    }
}
