/*
 * Drives a panel's open and close animation. open() and close() set a target of 1 or 0 and a
 * speed, update(delta) moves the raw progress exponentially toward that target, and compute()
 * eases the progress and maps it onto a panel rectangle and corner radius for the chosen Style.
 * value() gives the same eased progress alone. When UiStyle.minecraft() is on, update() jumps
 * straight to the target, so the panel appears or vanishes in one frame.
 */
package main.walksy.lib.core.gui.animation;

import main.walksy.lib.core.gui.style.UiStyle;

import net.minecraft.util.Mth;

import org.jetbrains.annotations.NotNull;

public final class ScreenAnimation {

    /**
     * Rates per unit of delta for the exponential approach; closing is faster, so a panel leaves
     * sooner than it arrives.
     */
    private static final float OPEN_SPEED = 1.0f;
    private static final float CLOSE_SPEED = 1.5f;

    /**
     * Raw progress, eased only when read; it only ever moves toward target.
     */
    private float progress = 0.0f;
    private float target = 0.0f;
    private float speed = OPEN_SPEED;
    private boolean skipNextUpdate = false;

    private final Style style;
    private final Easing easing;

    public ScreenAnimation(Style style, Easing easing) {
        this.style = style;
        this.easing = easing;
    }

    public ScreenAnimation(Style style) {
        this(style, Easing.EASE_OUT_QUAD);
    }

    /**
     * Sets skipNextUpdate so the first update() after a reset leaves progress at 0 for one more
     * frame.
     */
    public void reset() {
        progress = 0.0f;
        target = 0.0f;
        speed = OPEN_SPEED;
        skipNextUpdate = true;
    }

    public void open() {
        target = 1.0f;
        speed = OPEN_SPEED;
    }

    public void close() {
        target = 0.0f;
        speed = CLOSE_SPEED;
    }

    public boolean isClosing() {
        // target only ever holds 0 or 1, so comparing with 0.5 tells which way the animation runs.
        return target < 0.5f;
    }

    public boolean isDoneClosing() {
        // The exponential approach never reaches 0 exactly, so below 0.01 counts as fully closed.
        return isClosing() && progress < 0.01f;
    }

    public float value() {
        return ease(Mth.clamp(progress, 0.0f, 1.0f));
    }

    public void update(float delta) {
        // In minecraft style the skip flag is cleared as well, so leaving that style later does
        // not swallow a frame.
        if (UiStyle.minecraft()) {
            skipNextUpdate = false;
            progress = target;
            return;
        }
        if (skipNextUpdate) {
            skipNextUpdate = false;
            return;
        }

        // Frame-rate independent exponential approach towards the target.
        final float t = 1.0f - (float) Math.exp(-speed * delta);
        // Example: speed 1 and delta 1 give t = 1 - e^-1 ≈ 0.632, so progress goes 0 → 0.632 →
        // 0.865 over two such frames.
        progress += (target - progress) * t;
    }

    /**
     * Takes the final rectangle (tx, ty, tw, th); each style changes only some of x, y, w, h and
     * leaves the rest at the final values.
     */
    public PanelState compute(int tx, int ty, int tw, int th) {
        final float raw = Mth.clamp(progress, 0.0f, 1.0f);
        final float t = ease(raw);

        int x = tx;
        int y = ty;
        int w = tw;
        int h = th;

        switch (style) {
            case SCALE -> {
                // Example: tw 200 at t 0.5 gives w 100 and x = tx + 50, keeping the panel centred;
                // the 2-pixel floor keeps it visible at t 0.
                w = Math.max(2, Math.round(tw * t));
                h = Math.max(2, Math.round(th * t));
                x = tx + (tw - w) / 2;
                y = ty + (th - h) / 2;
            }
            case SLIDE_TOP -> {
                // At t 0 the panel sits one full height above its final place and slides down into
                // it.
                final int offset = Math.round(th * (1.0f - t));
                x = tx;
                y = ty - offset;
            }
            case SLIDE_BOTTOM -> {
                final int offset = Math.round(th * (1.0f - t));
                x = tx;
                y = ty + offset;
            }
            case SLIDE_LEFT -> {
                final int offset = Math.round(tw * (1.0f - t));
                x = tx - offset;
                y = ty;
            }
            case SLIDE_RIGHT -> {
                final int offset = Math.round(tw * (1.0f - t));
                x = tx + offset;
                y = ty;
            }
            case FLIP -> {

                // Only the height changes, about the vertical centre, so the panel looks as if it
                // turns on a horizontal axis.
                h = Math.max(2, Math.round(th * t));
                x = tx;
                y = ty + (th - h) / 2;
            }
            case WIPE_HORIZONTAL -> {
                // First half grows a thin horizontal line, second half opens it vertically.
                if (raw < 0.5f) {
                    // Uses raw rather than t to split the halves; each half maps its own range to
                    // 0..1 and is eased separately.
                    final float pt = ease(raw * 2.0f);
                    w = Math.max(2, Math.round(tw * pt));
                    h = 2;
                    x = tx + (tw - w) / 2;
                    y = ty + (th - h) / 2;
                } else {
                    final float pt = ease((raw - 0.5f) * 2.0f);
                    w = tw;
                    h = Math.max(2, Math.round(th * pt));
                    x = tx;
                    y = ty + (th - h) / 2;
                }
            }
        }

        // Capped at 14 and at half the shorter side; a 2-pixel-tall line gets radius 1.
        final float cornerRadius = Math.min(14.0f, 0.5f * Math.min(w, h));
        return new PanelState(x, y, w, h, cornerRadius);
    }

    public record PanelState(int x, int y, int w, int h, float cornerRadius) {
        @Override
        @NotNull
        public String toString() {
            return "";
        }
    }

    public static ScreenAnimation scale() {
        return new ScreenAnimation(Style.SCALE, Easing.EASE_OUT_QUAD);
    }

    /**
     * EASE_OUT_BACK and EASE_OUT_ELASTIC go past 1, so the panel briefly grows beyond its final
     * size before settling.
     */
    public static ScreenAnimation scaleBounce() {
        return new ScreenAnimation(Style.SCALE, Easing.EASE_OUT_BACK);
    }

    public static ScreenAnimation scaleElastic() {
        return new ScreenAnimation(Style.SCALE, Easing.EASE_OUT_ELASTIC);
    }

    public static ScreenAnimation slideTop() {
        return new ScreenAnimation(Style.SLIDE_TOP, Easing.EASE_OUT_CUBIC);
    }

    public static ScreenAnimation slideBottom() {
        return new ScreenAnimation(Style.SLIDE_BOTTOM, Easing.EASE_OUT_CUBIC);
    }

    public static ScreenAnimation slideLeft() {
        return new ScreenAnimation(Style.SLIDE_LEFT, Easing.EASE_OUT_CUBIC);
    }

    public static ScreenAnimation slideRight() {
        return new ScreenAnimation(Style.SLIDE_RIGHT, Easing.EASE_OUT_CUBIC);
    }

    public static ScreenAnimation flip() {
        return new ScreenAnimation(Style.FLIP, Easing.EASE_OUT_QUAD);
    }

    public static ScreenAnimation wipeHorizontal() {
        return new ScreenAnimation(Style.WIPE_HORIZONTAL, Easing.EASE_OUT_QUAD);
    }

    private float ease(float t) {
        return ease(easing, t);
    }

    /**
     * Every curve maps 0 to 0 and 1 to 1. For example, EASE_OUT_QUAD at 0.5 gives 0.75.
     */
    public static float ease(Easing easing, float t) {
        return switch (easing) {
            case LINEAR -> t;
            case EASE_OUT_QUAD -> 1.0f - (1.0f - t) * (1.0f - t);
            case EASE_OUT_CUBIC -> 1.0f - (float) Math.pow(1.0f - t, 3.0);
            case EASE_OUT_BACK -> easeOutBack(t);
            case EASE_OUT_ELASTIC -> easeOutElastic(t);
            case EASE_OUT_BOUNCE -> easeOutBounce(t);
        };
    }

    /**
     * At t 0, s is -1 and the result is 1 - 2.70158 + 1.70158 = 0; between the ends it peaks above
     * 1.
     */
    private static float easeOutBack(float t) {
        final float c1 = 1.70158f;
        final float c3 = c1 + 1.0f;
        final float s = t - 1.0f;
        return 1.0f + c3 * s * s * s + c1 * s * s;
    }

    private static float easeOutElastic(float t) {
        // Returns the end points exactly, because the formula at t 1 only comes close to 1.
        if (t == 0.0f || t == 1.0f) return t;
        final float c4 = (float) (2.0 * Math.PI / 3.0);
        return (float) (Math.pow(2.0, -10.0 * t) * Math.sin((t * 10.0 - 0.75) * c4) + 1.0);
    }

    /**
     * Four parabolas split at 1/2.75, 2/2.75 and 2.5/2.75, each one lower and higher up than the
     * last; at t 1 the last gives 0.015625 + 0.984375 = 1.
     */
    private static float easeOutBounce(float t) {
        final float n1 = 7.5625f;
        final float d1 = 2.75f;
        if (t < 1.0f / d1) {
            return n1 * t * t;
        } else if (t < 2.0f / d1) {
            t -= 1.5f / d1;
            return n1 * t * t + 0.75f;
        } else if (t < 2.5f / d1) {
            t -= 2.25f / d1;
            return n1 * t * t + 0.9375f;
        } else {
            t -= 2.625f / d1;
            return n1 * t * t + 0.984375f;
        }
    }

    public enum Style {
        SCALE,
        SLIDE_TOP,
        SLIDE_BOTTOM,
        SLIDE_LEFT,
        SLIDE_RIGHT,
        FLIP,
        WIPE_HORIZONTAL
    }

    public enum Easing {
        LINEAR,
        EASE_OUT_QUAD,
        EASE_OUT_CUBIC,
        EASE_OUT_BACK,
        EASE_OUT_ELASTIC,
        EASE_OUT_BOUNCE
    }
}
