package main.walksy.lib.core.gui.widget.options.control;

import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.glass.api.GlassStyle;
import main.walksy.lib.core.utils.MathUtils;

/**
 * The {@link LiquidKnob} glass as a round knob moving in x and y inside a rectangle: one spring per
 * axis, grown from its rest to its press diameter while dragged.
 */
public final class LiquidKnob2D {
    private final float uiScale;
    private final float restDiameter;
    private final float pressDiameter;
    private final GlassStyle style;
    private final LiquidKnob.Spring x;
    private final LiquidKnob.Spring y;
    /**
     * How far the knob has grown toward its press diameter, from 0 at rest to 1 fully pressed.
     */
    private float press;

    /**
     * @param restDiameter  the diameter at rest, before the UI scale
     * @param pressDiameter the diameter while dragged, before the UI scale
     */
    public LiquidKnob2D(float x01, float y01, float uiScale, long fadeKey, int layer, float restDiameter,
                        float pressDiameter) {
        this.uiScale = uiScale;
        this.restDiameter = restDiameter;
        this.pressDiameter = pressDiameter;
        this.style = LiquidKnob.bevelKnobStyle(layer).fadeKey(fadeKey);
        this.x = new LiquidKnob.Spring(x01, LiquidKnob.DAMPING);
        this.y = new LiquidKnob.Spring(y01, LiquidKnob.DAMPING);
    }

    /** Drops the inner shadow, for a knob sitting on a bright colour field. */
    public LiquidKnob2D withoutInnerShadow() {
        style.innerShadow(0f);
        return this;
    }

    /**
     * Steps the knob toward {@code (tx01, ty01)} and draws it, its centre mapped onto
     * {@code [x0, x1] x [y0, y1]}. While {@code following} (the value animates on its own, as a
     * rainbow or pulsing colour does) the knob sits on the target instead of chasing it, so a hue
     * wrapping from 1 to 0 jumps rather than sweeping back across the strip.
     */
    public void extract(WLGraphics2D graphics, float dt, float tx01, float ty01, boolean dragging, boolean following,
                        float x0, float x1, float y0, float y1, float alpha) {
        x.step(tx01, dt);
        y.step(ty01, dt);
        // The springs settle after stepping, so while following, the knob sits on the target
        // instead of easing toward it.
        if (following) {
            x.settle();
            y.settle();
        }
        press = MathUtils.approach(press, dragging ? 1f : 0f, LiquidKnob.PRESS_SPEED, dt);
        // The diameter is interpolated by press, then scaled. Rest 14, press 20, press 0.5 and
        // uiScale 2 give (14 + 6 * 0.5) * 2 = 34.
        float d = (restDiameter + (pressDiameter - restDiameter) * press) * uiScale;
        float cx = x0 + (x1 - x0) * x.value;
        float cy = y0 + (y1 - y0) * y.value;
        // A square whose corner radius is half its side draws as a circle centred on (cx, cy).
        graphics.glass()
                .dimensions(cx - d / 2f, cy - d / 2f, d, d)
                .cornerRadius(d / 2f)
                .style(style.scaled(uiScale).opacity(alpha))
                .extract();
    }
}
