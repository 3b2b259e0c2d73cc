package main.walksy.lib.core.gui.widget.options.control;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import main.walksy.lib.core.gui.liquid.LiquidRect;
import main.walksy.lib.core.gui.style.Theme;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.glass.api.GlassStyle;
import main.walksy.lib.core.utils.MathUtils;

import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.util.Mth;

/**
 * Capsule toggle control: a glass track with a {@link LiquidKnob}. A still press flips the
 * value; a drag moves the knob and commits the end it lands on. The track fill blends between
 * the gray off style and the accent on style.
 */
public final class ToggleControl {
    /** Track size (base, before ui scale). */
    public static final float TRACK_W = 30f;
    public static final float TRACK_H = 13f;
    /** Gap between the resting knob and each track end. */
    public static final float KNOB_REST_INSET = 1.2f;
    public static final float KNOB_PRESS_OUTSET = 3.5f;
    /** Knob width as a multiple of its rest height. */
    public static final float KNOB_WIDTH_RATIO = 1.5f;

    /** Horizontal cursor travel that turns a press into a drag (scaled at use). */
    private static final float DRAG_START_THRESHOLD = 2f;
    private static final float TRACK_COLOR_SPEED = 14f;

    private final BooleanSupplier value;
    private final float uiScale;
    private final long fadeKeyBase;
    private final Consumer<Boolean> onCommit;

    /** Hysteresis latch for the track's color, set once the knob nears either end. */
    private boolean trackOn;

    /** Track fill mix, 0 = off (gray), 1 = on (accent). */
    private float trackColorMix;

    /** Availability fade level (1 = fully available, 0 = unavailable). */
    private float availFade = 1f;

    /** Unscaled, unfaded track materials - built once. */
    private final GlassStyle trackOffStyle;
    private final GlassStyle trackOnStyle;

    private final LiquidKnob knob;

    private boolean pressed;
    /** Latched once the press travels past the drag threshold; a still press is a click (flip). */
    private boolean dragStarted;
    /** Press origin for the drag-threshold check. */
    private float pressX;
    /** Live drag fraction 0..1; drives the knob's position while {@link #dragStarted}. */
    private float dragT;

    /** Screen span of the track for hit-testing and drag mapping. */
    private float trackX0, trackY0, trackX1;
    private float trackH;

    /**
     * Carried spring state per animation key, so a rebuilt toggle resumes its knob motion and
     * track color instead of starting fresh.
     */
    private static final Map<Object, float[]> CARRIED = new WeakHashMap<>();
    private final Object animationKey;

    public ToggleControl(BooleanSupplier value, float uiScale, long fadeKeyBase,
                         Consumer<Boolean> onCommit, Integer layerBase) {
        this(value, uiScale, fadeKeyBase, onCommit, layerBase, null);
    }

    /**
     * @param animationKey a stable per-control object so a rebuild resumes the knob motion, or
     *                     {@code null} to start from the current value
     */
    public ToggleControl(BooleanSupplier value, float uiScale, long fadeKeyBase,
                         Consumer<Boolean> onCommit, Integer layerBase, Object animationKey) {
        this.animationKey = animationKey;
        this.value = value;
        this.uiScale = uiScale;
        this.fadeKeyBase = fadeKeyBase;
        this.onCommit = onCommit;

        // The knob draws one layer above the track.
        int knobLayer = layerBase != null ? layerBase + 1 : 12;
        this.knob = new LiquidKnob(value.getAsBoolean() ? 1f : 0f,
                KNOB_WIDTH_RATIO,
                uiScale, fadeKeyBase + 1, knobLayer, true);
        this.trackOffStyle = LiquidKnob.grayTrackStyle();
        if (layerBase != null) {
            trackOffStyle.layer(layerBase);
        }
        // Copied after the layer is set, so the on style shares the off style's layer.
        this.trackOnStyle = trackOffStyle.copy().tint(LiquidKnob.ACCENT_COLOR(), 1.25f);

        // Start at the current value; a carried state for the same key overrides it.
        this.trackOn = value.getAsBoolean();
        this.trackColorMix = trackOn ? 1f : 0f;
        float[] carried = animationKey == null ? null : CARRIED.get(animationKey);
        if (carried != null) {
            // Array layout matches carry(): [0] spring value, [1] velocity, [2] color mix. trackOn
            // still comes from the value, and the latch corrects it once the knob reaches an end.
            knob.seedSpring(carried[0], carried[1]);
            this.trackColorMix = carried[2];
        }
    }

    /** Store the live spring state so a rebuilt control resumes mid-flight. */
    private void carry() {
        if (animationKey != null) {
            CARRIED.put(animationKey, new float[]{
                    knob.springValue(), knob.springVelocity(), trackColorMix});
        }
    }

    /** The knob's resting height. */
    private float knobRestHeight() {
        // (13 - 2 * 1.2) * uiScale, i.e. 10.6 at scale 1.
        return (TRACK_H - 2f * KNOB_REST_INSET) * uiScale;
    }

    /** Leftmost knob-center x on screen. */
    private float knobTravelMin() {
        // Example at uiScale 1: rest height 10.6, knob width 15.9, so min = x0 + 1.2 + 7.95 = x0 +
        // 9.15. Max mirrors it at x1 - 9.15, leaving 11.7 of travel on the 30-wide track.
        return trackX0 + KNOB_REST_INSET * uiScale + knobRestHeight() * KNOB_WIDTH_RATIO / 2f;
    }

    /** Rightmost knob-center x on screen. */
    private float knobTravelMax() {
        return trackX1 - KNOB_REST_INSET * uiScale - knobRestHeight() * KNOB_WIDTH_RATIO / 2f;
    }

    /** Whether the point lies on the track, with a small slop around it. */
    public boolean isOverControl(double mouseX, double mouseY) {
        float slop = 2f * uiScale;
        return mouseX >= trackX0 - slop && mouseX <= trackX1 + slop
                && mouseY >= trackY0 - slop && mouseY <= trackY0 + trackH + slop;
    }

    public boolean isPressed() {
        return pressed;
    }

    /** Paint the capsule track + knob. {@code (x1, rowY, rowHeight)} anchor the control to the row's right. */
    public void extract(WLGraphics2D graphics, float dt,
                        float alpha, float x1, float rowY, float rowHeight) {
        boolean value = this.value.getAsBoolean();
        // The knob follows a drag; otherwise it heads to the value's end.
        boolean dragging = pressed && dragStarted;
        float knobTarget = dragging ? dragT : (value ? 1f : 0f);

        float trackW = TRACK_W * uiScale, trackH = TRACK_H * uiScale;
        float x0 = x1 - trackW, y0 = rowY + (rowHeight - trackH) / 2f;
        // Hit tests and drag mapping read these cached bounds. They stay 0 until the first paint,
        // so input only lines up after the control has been drawn.
        this.trackX0 = x0;
        this.trackY0 = y0;
        this.trackX1 = x1;
        this.trackH = trackH;

        knob.extract(graphics, dt, knobTarget, pressed, dragging,
                knobTravelMin(), knobTravelMax(),
                y0 + trackH / 2f, knobRestHeight(), 20f * uiScale, alpha);

        // The track color switches only once the knob reaches either end.
        float pos = knob.position01();
        // Hysteresis: between 0.02 and 0.98 the latch keeps its last state, so the color does not
        // flicker while the knob is mid-track.
        if (pos >= 0.98f) {
            trackOn = true;
        } else if (pos <= 0.02f) {
            trackOn = false;
        }
        trackColorMix = MathUtils.approach(trackColorMix, trackOn ? 1f : 0f, TRACK_COLOR_SPEED, dt);

        // Stored after every paint so a rebuild picks up this frame's spring and color.
        carry();

        graphics.glass()
                .dimensions(x0, y0, trackW, trackH)
                .cornerRadius(trackH / 2f)
                .style(trackMaterial().scaled(uiScale).opacity(alpha)).extract();
    }

    /**
     * The track's material: the live {@link #trackStyle} while fully available, blended toward
     * the inactive glass with the track fill tint as availability fades.
     */
    private GlassStyle trackMaterial() {
        GlassStyle live = trackStyle();
        // Near full availability the live style is used as is, skipping the blend.
        if (availFade >= 0.999f) {
            return live;
        }
        GlassStyle off = GlassStyle.inactive(live)
                .tint(Theme.get().trackFillSolid(), Theme.tintAlpha(0.9f));
        GlassStyle blend = availFade <= 0.001f ? off : GlassStyle.lerp(off, live, availFade);
        // The blend takes the live style's layer and fade key.
        blend.layer(live.getLayer());
        if (live.hasFadeKey()) {
            blend.fadeKey(live.getFadeKey());
        }
        return blend;
    }

    /** Sets the availability fade (clamped to 0..1) and forwards it to the knob. */
    public void setAvailability(float amount) {
        availFade = Math.max(0f, Math.min(1f, amount));
        knob.setAvailability(availFade);
    }

    /** The live track style, its tint blended between the off and on styles by {@link #trackColorMix}. */
    private GlassStyle trackStyle() {
        float offA = trackOffStyle.getTintAlpha(), onA = trackOnStyle.getTintAlpha();
        // The tint alpha is mixed linearly, e.g. off 0.2 and on 0.6 at mix 0.5 give 0.4.
        float mixA = offA + (onA - offA) * trackColorMix;
        return trackOffStyle.copy()
                .tint(blendTint(trackOffStyle.getTintColor(), offA, trackOnStyle.getTintColor(), onA, trackColorMix, mixA), mixA)
                .fadeKey(fadeKeyBase);
    }

    /** Ends any press and settles the knob. */
    public void settle() {
        pressed = false;
        dragStarted = false;
        knob.settle();
        carry();
    }

    /** The track bounds as a rounded rect. */
    public LiquidRect anchorRect() {
        return new LiquidRect(trackX0, trackY0, trackX1 - trackX0, trackH, trackH / 2f);
    }

    /** The track style, scaled and placed on {@code panelLayer}. */
    public GlassStyle originStyle(int panelLayer) {
        return trackStyle().scaled(uiScale).layer(panelLayer);
    }

    public boolean mouseClicked(MouseButtonEvent event) {
        // A press only starts for button 1 on the track (with slop).
        if (event.button() != 1 || !isOverControl(event.x(), event.y())) {
            return false;
        }
        pressed = true;
        dragStarted = false;
        pressX = (float) event.x();
        return true;
    }

    public boolean mouseDragged(MouseButtonEvent event) {
        if (!pressed) {
            return false;
        }
        // The threshold is 2 * uiScale pixels of horizontal travel. Once latched, it holds until
        // release or cancel.
        if (!dragStarted && Math.abs(event.x() - pressX) > DRAG_START_THRESHOLD * uiScale) {
            dragStarted = true;
        }
        if (dragStarted) {
            // Map the cursor over the knob center's travel to [0,1].
            float t0 = knobTravelMin();
            float t1 = knobTravelMax();
            dragT = Mth.clamp((float) ((event.x() - t0) / (t1 - t0)), 0f, 1f);
        }
        return true;
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        if (!pressed) {
            return false;
        }
        pressed = false;
        boolean value = this.value.getAsBoolean();
        if (dragStarted) {
            // Dragged: commit the end the knob landed on.
            boolean next = dragT > 0.5f;
            // No commit when the drag ends on the current value.
            if (next != value) {
                onCommit.accept(next);
            }
        } else if (isOverControl(event.x(), event.y())) {
            // Stationary press released on the track: flip the value.
            onCommit.accept(!value);
        }
        dragStarted = false;
        return true;
    }

    public void cancel() {
        // Unlike settle, this neither settles the knob nor stores the carried state.
        pressed = false;
        dragStarted = false;
    }

    // ---- track color blend ----

    /**
     * Alpha-weighted blend of the off and on tint colors: each channel is mixed premultiplied by
     * its alpha, then divided by the mixed alpha.
     */
    private static int blendTint(int offColor, float offA, int onColor, float onA, float t, float mixA) {
        // A near-zero mixed alpha would make the premultiplied division blow up, so the off color
        // is returned as is.
        if (mixA <= 1.0e-4f) {
            return offColor;
        }
        // Only RGB is blended; the result has no alpha bits, since the alpha travels separately as
        // mixA.
        int r = premul((offColor >> 16) & 0xFF, offA, (onColor >> 16) & 0xFF, onA, t, mixA);
        int g = premul((offColor >> 8) & 0xFF, offA, (onColor >> 8) & 0xFF, onA, t, mixA);
        int b = premul(offColor & 0xFF, offA, onColor & 0xFF, onA, t, mixA);
        return (r << 16) | (g << 8) | b;
    }

    private static int premul(int offCh, float offA, int onCh, float onA, float t, float mixA) {
        // Example: off channel 100 at alpha 0.2, on channel 200 at alpha 0.6, t = 0.5 gives (10 +
        // 60) / 0.4 = 175. A plain lerp gives 150, so the more opaque color dominates.
        float blended = (offCh * offA * (1f - t) + onCh * onA * t) / mixA;
        // Rounding and the clamp keep each channel within 0..255.
        return (int) Mth.clamp(Math.round(blended), 0f, 255f);
    }
}
