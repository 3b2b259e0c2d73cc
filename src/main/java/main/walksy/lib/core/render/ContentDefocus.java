package main.walksy.lib.core.render;

/**
 * Content defocus: per-tap offsets and alpha for a ring blur, with no rendering of its own.
 * Consumers push a radius before drawing content and pop it afterwards; tap 0 is the
 * identity tap, followed by an inner and an outer ring of six taps each.
 */
public final class ContentDefocus {
    private static final int RING_TAPS = 12;
    private static final float[] RING_DX = new float[RING_TAPS];
    private static final float[] RING_DY = new float[RING_TAPS];
    // Per-tap weights of the inner and outer ring at full concentration.
    private static final float INNER_WEIGHT = 0.08F;
    private static final float OUTER_WEIGHT = 0.055F;
    // Total ring weight: six inner plus six outer taps; identity keeps the rest.
    private static final float RING_WEIGHT_SUM = 0.80999994F;
    // Radii at or below this count as inactive.
    private static final float MIN_ACTIVE = 0.25F;
    // Radius at which the ring weights reach their full value.
    private static final float CONCENTRATION_RANGE = 2.5F;

    // Saved radii for nested pushes; pops beyond this depth restore 0.
    private static final int MAX_DEPTH = 8;
    private static final float[] STACK = new float[MAX_DEPTH];

    private int depth;
    private float radius;

    static {
        for (var i = 0; i < 6; i++) {
            // Inner ring at 0.55 of the radius starting at 45°, outer ring at the full
            // radius starting at 15°, both in 60° steps.
            final var inner = Math.toRadians(45.0 + i * 60.0);
            // For example, the first inner tap has offset (0.389, 0.389) times the radius, since
            // cos 45° × 0.55 ≈ 0.389.
            RING_DX[i] = (float) (Math.cos(inner) * 0.55);
            RING_DY[i] = (float) (Math.sin(inner) * 0.55);
            final var outer = Math.toRadians(15.0 + i * 60.0);
            RING_DX[6 + i] = (float) Math.cos(outer);
            RING_DY[6 + i] = (float) Math.sin(outer);
        }
    }

    /** Saves the current radius and sets a new one, clamped to be non-negative. */
    public void push(final float radiusPx) {
        if (depth < MAX_DEPTH) {
            STACK[depth] = radius;
        }
        // Depth still counts past MAX_DEPTH, so pushes and pops stay balanced even when radii are
        // no longer saved.
        depth++;
        radius = Math.max(0, radiusPx);
    }

    public void pop() {
        // A pop with no matching push clamps depth at 0 and restores STACK[0].
        depth = Math.max(0, depth - 1);
        radius = depth < MAX_DEPTH ? STACK[depth] : 0;
    }

    public boolean isActive() {
        // Radii of 0.25 px or less are treated as no blur.
        return radius > MIN_ACTIVE;
    }

    /** {@link #RING_TAPS} + identity. */
    public int tapCount() {
        return RING_TAPS + 1;
    }

    /** Tap {@code i}'s x offset in px; the identity tap has none. */
    public float tapDx(final int i) {
        // Valid i is 0..12. Taps 1..6 are the inner ring and 7..12 the outer ring; any other i
        // throws.
        return i == 0 ? 0 : RING_DX[i - 1] * radius;
    }

    public float tapDy(final int i) {
        return i == 0 ? 0 : RING_DY[i - 1] * radius;
    }

    /**
     * The tap's ARGB with its alpha scaled by the tap's weight; RGB is unchanged.
     */
    public int tapColor(final int argb, final int i) {
        // Ring weights grow linearly with radius up to CONCENTRATION_RANGE; the identity
        // tap loses the same share.
        final var t = Math.min(1.0F, radius / CONCENTRATION_RANGE);
        // For example, radius 1.25 gives t = 0.5: identity 1 − 0.405 = 0.595, inner 0.04, outer
        // 0.0275. Alpha 255 at an inner tap becomes round(10.2) = 10.
        final var w = i == 0
                ? 1.0F - RING_WEIGHT_SUM * t
                : i <= RING_TAPS / 2 ? INNER_WEIGHT * t : OUTER_WEIGHT * t;
        // The unsigned shift keeps alpha at or above 128 from going negative.
        final var a = Math.round(((argb >>> 24) & 0xFF) * w);
        return (a << 24) | (argb & 0xFFFFFF);
    }
}
