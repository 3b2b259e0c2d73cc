/*
 * Shows a numeric option as a row with a slider and an editable number field on the right, and
 * routes mouse, key and character events to that control. The slider reads the option's value live
 * through a supplier and writes back through snap, which rounds to the step grid, clamps to the
 * bounds and keeps the stored number type. A click either focuses the field or starts a track
 * drag, and later drags, releases and keys go to whichever mode is active.
 */
package main.walksy.lib.core.gui.widget.options.types;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import main.walksy.lib.api.config.option.Option;
import main.walksy.lib.core.gui.widget.options.OptionRowWidget;
import main.walksy.lib.core.gui.widget.options.RowContext;
import main.walksy.lib.core.gui.widget.options.control.SliderControl;
import main.walksy.lib.core.render.WLGraphics2D;

import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

/**
 * A number row: label + description on the left and the shared {@link SliderControl}
 * (track + type-on-click number field) on the right. Thin host — the slider
 * behavior lives in the control.
 */
public class NumberOptionWidget extends OptionRowWidget<Number> {
    private static final AtomicLong FADE_KEYS = new AtomicLong(4_240_352L);

    /**
     * Min, max and step are read once when the row is built, while the value is read live through
     * this::value. Each row takes the lowest key of a fresh block of five: the first row moves the
     * counter to 4_240_357 and passes 4_240_353.
     */
    private final SliderControl slider = new SliderControl(
            this::value,
            min(),
            max(),
            increment(),
            FADE_KEYS.addAndGet(5L) - 4L,
            v -> option.setValue(snap(v)),
            true,
            v -> formatValue(),
            SliderControl.Metrics.row(),
            uiScale,
            null);

    public NumberOptionWidget(Option<Number> option, RowContext ctx, int x, int y, int width, int height) {
        super(option, ctx, x, y, width, height);
    }

    private double min() { return option.getMin().doubleValue(); }
    private double max() { return option.getMax().doubleValue(); }
    private double increment() { return option.getIncrement().doubleValue(); }
    private double value() { return option.getValue().doubleValue(); }

    /** Snaps to the step grid and the bounds, then preserves the value's number type. */
    private Number snap(double raw) {
        double min = min();
        double max = max();
        double inc = increment();

        double snapped = raw;
        if (inc > 0.0) {
            // Rounds to the nearest step counted from min: with min 0 and step 0.25, raw 0.6 gives
            // 2.4 steps, rounded to 2, so 0.5. A step of zero or less skips this rounding.
            snapped = min + Math.round((raw - min) / inc) * inc;
        }
        // Clamping runs after rounding, so a step past max is pulled back: with max 1 and step
        // 0.3, raw 1.2 rounds to 1.2 and then becomes 1.0.
        snapped = Math.max(min, Math.min(max, snapped));

        Number current = option.getValue();
        // The type follows the current value: Integer and Float keep their type, and any other
        // Number comes back as a Double.
        if (current instanceof Integer) return (int) Math.round(snapped);
        if (current instanceof Float) return (float) snapped;
        return snapped;
    }

    /** Displays integers bare, decimals with as many places as the step needs (two by default). */
    private String formatValue() {
        Number v = option.getValue();
        if (v instanceof Integer) return String.valueOf(v.intValue());
        double inc = increment();
        // The number of places is the ceiling of -log10(step), with at least one: a step of 0.05
        // gives 2 places and 0.5 gives 1. A step of 1 or more, or of zero or less, gives 2.
        // Locale.ROOT keeps the decimal point a dot.
        int decimals = inc > 0 && inc < 1 ? Math.max(1, (int) Math.ceil(-Math.log10(inc))) : 2;
        return String.format(Locale.ROOT, "%." + decimals + "f", v.doubleValue());
    }

    @Override
    protected void extractControl(WLGraphics2D graphics, int mouseX, int mouseY, float dt, float alpha, boolean available) {
        slider.setAvailability(availability());
        slider.extractInRow(
                graphics,
                dt,
                controlAreaX(),
                getX() + getWidth() - 8f * uiScale,
                getY(),
                rowLabelHeight(),
                bandAlpha(),
                mouseX,
                mouseY,
                dt);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() != 1 || !isInteractive()) return false;

        // The field is tested before the track, so it gets the click wherever the two overlap.
        if (slider.isOverField(event.x(), event.y())) {
            slider.setFieldFocused(true);
            slider.fieldClicked(event, doubleClick);
            return true;
        }
        slider.setFieldFocused(false); // click the track or empty space -> deselect the field
        if (slider.isOverTrack(event.x(), event.y())) {
            slider.startDrag(event.x());
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        // While the field has focus, drags go to the field and do not move the track.
        if (slider.isFieldFocused()) return slider.fieldDragged(event, dragX, dragY);
        if (!slider.isDragging() || !isInteractive()) return false;
        slider.dragTo(event.x());
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // The slider is always released, but the event counts as handled only if a drag was in
        // progress.
        boolean was = slider.isDragging();
        slider.release();
        return was;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Keys are taken only while the field has focus. Otherwise the method returns false so
        // other handlers can use them.
        return slider.isFieldFocused() && slider.fieldKeyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        return slider.isFieldFocused() && slider.fieldCharTyped(event);
    }

    @Override
    public void setFocused(boolean focused) {
        super.setFocused(focused);
        // Focus elsewhere -> the field loses focus too.
        if (!focused) slider.setFieldFocused(false);
    }
}
