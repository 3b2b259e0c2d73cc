package main.walksy.lib.core.gui.widget.options.control;

import main.walksy.lib.core.gui.style.Theme;
import main.walksy.lib.core.gui.style.UiStyle;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.glass.api.GlassStyle;
import main.walksy.lib.core.utils.MathUtils;

import net.minecraft.util.Mth;

/**
 * A glass knob sliding along one axis, its position driven by a damped spring toward the
 * caller's target. A press grows it from its rest height to its press height and eases its width
 * from {@link #restWidthRatio} to the pressed ratio; a drag makes it follow the target directly,
 * handing the drag's speed to the spring once let go. The host draws the track around it.
 */
public final class LiquidKnob {
    /** The knob layer of a control placed without a layer base, above its track (10) and fill (11). */
    private static final int KNOB_LAYER = 12;
    static final float PRESS_SPEED = 18f;
    /** Damping ratios: a bouncy knob overshoots the end it lands on, a plain one barely does. */
    static final float DAMPING = 0.85f;
    private static final float BOUNCY_DAMPING = 0.55f;

    private final float widthRatio;
    private final float uiScale;
    private final GlassStyle style;
    private final Spring spring;
    private float restWidthRatio;
    private float press;
    private float availFade = 1f;

    public LiquidKnob(float initial01, float widthRatio, float uiScale, long fadeKey, int layer) {
        this(initial01, widthRatio, uiScale, fadeKey, layer, false);
    }

    /**
     * @param bouncy whether the spring overshoots the end it lands on, as a switch's knob does
     */
    public LiquidKnob(float initial01, float widthRatio, float uiScale, long fadeKey, int layer, boolean bouncy) {
        this.widthRatio = widthRatio;
        this.restWidthRatio = widthRatio;
        this.uiScale = uiScale;
        this.style = bevelKnobStyle(layer).fadeKey(fadeKey);
        this.spring = new Spring(initial01, bouncy ? BOUNCY_DAMPING : DAMPING);
    }

    /** The width-to-height ratio at rest; the constructor's ratio applies while pressed. */
    public LiquidKnob restWidthRatio(float ratio) {
        this.restWidthRatio = ratio;
        return this;
    }

    /**
     * Steps the knob toward {@code target01} and draws it centred on {@code centerY}, its centre
     * mapped from 0..1 onto {@code travelMin..travelMax}. Heights are in scaled px.
     */
    public void extract(WLGraphics2D graphics, float dt, float target01, boolean pressed, boolean dragging,
                        float travelMin, float travelMax, float centerY, float restH, float pressH, float alpha) {
        // While dragging, the knob sits on the target. Its speed is recorded, so the spring
        // carries it on once let go.
        if (dragging) {
            spring.follow(target01, dt);
        } else {
            spring.step(target01, dt);
        }
        press = MathUtils.approach(press, pressed ? 1f : 0f, PRESS_SPEED, dt);
        float h = restH + (pressH - restH) * press;
        // Height and width ratio both blend by press. For example, restH 10 and pressH 14 at press
        // 0.5 give h = 12; with ratios 1.5 and 2 that makes w = 21.
        float w = h * (restWidthRatio + (widthRatio - restWidthRatio) * press);
        // A bouncy spring can pass 0 or 1, so the centre can briefly leave the travel range.
        float cx = travelMin + (travelMax - travelMin) * spring.value;
        graphics.glass()
                .dimensions(cx - w / 2f, centerY - h / 2f, w, h)
                .cornerRadius(h / 2f)
                .style(material().scaled(uiScale).opacity(alpha))
                .extract();
    }

    /** The knob glass, faded toward its inactive look as availability drops. */
    private GlassStyle material() {
        // Near full availability the base style is returned unchanged, with no blend.
        if (availFade >= 0.999f) {
            return style;
        }
        // The blended style gets the base layer and fade key set again.
        return GlassStyle.lerp(GlassStyle.inactive(style), style, availFade)
                .layer(style.getLayer()).fadeKey(style.getFadeKey());
    }

    /** The knob centre's live position along its travel, 0..1 (a bouncy knob briefly overshoots). */
    public float position01() {
        return spring.value;
    }

    public void setAvailability(float amount) {
        availFade = Mth.clamp(amount, 0f, 1f);
    }

    /** Puts the knob at its last target, at rest and unpressed. */
    public void settle() {
        spring.settle();
        press = 0f;
    }

    /** Resumes a carried spring state. */
    public void seedSpring(float value, float velocity) {
        // Only value and velocity are set; the spring's target stays as it was.
        spring.value = value;
        spring.velocity = velocity;
    }

    public float springValue() {
        return spring.value;
    }

    public float springVelocity() {
        return spring.velocity;
    }

    public static int knobLayer() {
        return KNOB_LAYER;
    }

    /** The accent as a glass tint colour (no alpha byte). */
    public static int ACCENT_COLOR() {
        return Theme.get().accentRgb();
    }

    /** A track's gray glass: a flat groove in the theme's track fill, on layer 10. A fresh style each call. */
    public static GlassStyle grayTrackStyle() {
        return new GlassStyle().flat().blurRadius(2)
                .tint(Theme.get().trackFill(), Theme.get().trackFillAlpha())
                .innerShadow(Theme.get().innerShadow())
                .layer(10);
    }

    /** The track glass tinted with the accent, on layer 11 (under the knob). A fresh style each call. */
    public static GlassStyle accentFillStyle() {
        return grayTrackStyle().tint(ACCENT_COLOR(), 1.25f).layer(11);
    }

    /**
     * The beveled knob glass: a faintly tinted lens with a rim light, inner shadow and the chrome
     * shadow. A fresh style each call, so callers may change it.
     */
    public static GlassStyle bevelKnobStyle(int layer) {
        Theme theme = Theme.get();
        return new GlassStyle().layer(layer).blurRadius(0)
                .tint(theme.knobBody(), theme.fillPrimary())
                .bevel(4f)
                .refractionStrength(1f).refractionThickness(8f).refractionFactor(1.6f).refractionDispersion(2f)
                .glareFactor(theme.chromeGlareFactor())
                .rimLight(theme.rimLightColor(), theme.rimLightChrome())
                .edgeDarken(theme.edgeDarkenColor(), theme.chromeEdgeDarken())
                .innerShadow(theme.innerShadow())
                .toneRange(theme.toneFloor(), theme.toneCeiling()).chroma(theme.chroma())
                .shadow(theme.chromeShadowExpand(), theme.chromeShadowFactor(), 0f, theme.chromeShadowOffsetY())
                .shadowColor(theme.shadowColor(), theme.chromeShadowAlpha());
    }

    /**
     * A damped spring toward a target, integrated in small semi-implicit Euler steps. It lands at
     * once under the Minecraft style, which drops all motion.
     */
    static final class Spring {
        private static final float OMEGA = 26f;
        private static final float STEP = 1f / 120f;
        private static final float MAX_DT = 0.1f;

        float value;
        float velocity;
        private float target;
        private final float damping;

        Spring(float at, float damping) {
            this.value = at;
            this.target = at;
            this.damping = damping;
        }

        void step(float target, float dt) {
            this.target = target;
            // Under the Minecraft style every step lands on the target with no motion.
            if (UiStyle.minecraft()) {
                settle();
                return;
            }
            // Rejects zero, negative, NaN and infinite dt; the negated test also catches NaN.
            if (!(dt > 0f) || !Float.isFinite(dt)) {
                return;
            }
            // dt is capped at MAX_DT, so a long stall moves at most 12 fixed substeps. For
            // example, dt = 0.02 runs 1/120, 1/120 and a last step of about 0.0033.
            for (float left = Math.min(dt, MAX_DT); left > 0f; left -= STEP) {
                float h = Math.min(STEP, left);
                // Semi-implicit: velocity takes the spring force ω²(target − value) less damping
                // 2ζω·velocity, then position moves with the new velocity.
                velocity += (OMEGA * OMEGA * (target - value) - 2f * damping * OMEGA * velocity) * h;
                value += velocity * h;
            }
        }

        /** Sits on the target, keeping the speed it moved at for the spring to carry on with. */
        void follow(float target, float dt) {
            if (dt > 0f && Float.isFinite(dt)) {
                // The speed is in units per second, for step to carry on after release. An
                // unusable dt keeps the last speed.
                velocity = (target - value) / dt;
            }
            value = target;
            this.target = target;
        }

        void settle() {
            value = target;
            velocity = 0f;
        }
    }
}
