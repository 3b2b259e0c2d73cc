package main.walksy.lib.core.gui.animation;

import net.minecraft.util.Mth;

import org.joml.Matrix3x2fStack;

public final class Materialize {

    private static final float START_SCALE = 0.96f;
    private static final float RISE_PX = 2.5f;
    private static final float SPAN = 0.6f;

    private Materialize() {

    }

    /**
     * Index 0 runs over reveal 0 to 0.6; with count 5, index 4 starts at 0.4 and reaches 1 at
     * reveal 1.0. A single item just follows reveal.
     */
    public static float stagger(float reveal, int index, int count) {
        if (count <= 1) {
            return Mth.clamp(reveal, 0f, 1f);
        }

        // Start times are spread so the last item still gets a full SPAN to finish.
        final float start = (1f - SPAN) * ((float) index / (count - 1));
        return Mth.clamp((reveal - start) / SPAN, 0f, 1f);
    }

    public static float enter(Matrix3x2fStack pose, float p, float cx, float cy, float uiScale) {
        final float e = easeOutCubic(Mth.clamp(p, 0f, 1f));

        // At p = 0 the content is at 96% size and 2.5 * uiScale px lower. Every enter() must be
        // paired with exit() on the same stack.
        final float scale = START_SCALE + (1f - START_SCALE) * e;
        final float rise = (1f - e) * RISE_PX * uiScale;

        // Scales about (cx, cy) while rising into place; exit() pops the matrix.
        pose.pushMatrix();
        pose.translate(cx, cy + rise);
        pose.scale(scale, scale);
        pose.translate(-cx, -cy);

        return e;
    }

    public static void exit(Matrix3x2fStack pose) {
        pose.popMatrix();
    }

    private static float easeOutCubic(float t) {
        final float inv = 1f - t;
        return 1f - inv * inv * inv;
    }
}
