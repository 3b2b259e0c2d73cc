package main.walksy.lib.core.gui.liquid;

import main.walksy.lib.core.gui.animation.ScreenAnimation;

/**
 * Tunable feel of a {@link LiquidTransition}. The field values are the
 * defaults; {@link #smooth} is a calmer variant without droplets or wobble.
 */
public final class LiquidProfile
{
    /** Shape-blend smoothing at rest. */
    public float restSmoothing = 0.003f;
    /** Shape-blend smoothing mid-melt, so the blobs melt together. */
    public float meltSmoothing = 0.04f;

    /** Number of droplet blobs spread around the primary while melting. */
    public int droplets = 2;
    /** Start spread of the droplets, as a fraction of the target's smaller dimension. */
    public float dropletSpread = 0.55f;
    /** Droplet diameter, as a fraction of the target's smaller dimension. */
    public float dropletSize = 0.34f;

    /** Elastic squash amplitude; 0 = none. */
    public float wobble = 0.1f;
    /** How many squash cycles ring over the animation. */
    public int wobbleCycles = 2;

    /** Bridge ball size between start and target, as a fraction of the primary's smaller dimension. */
    public float bridge = 0.42f;
    /** Seed diameter in px that an open grows out of. */
    public float seedSize = 16f;

    /** How round the primary is held early in the open (0 = off, 1 = fully round). */
    public float roundnessSwell = 0f;

    /** Fraction of the progress over which a residue of the origin rect drains away; 0 = off. */
    public float anchorResidue = 0.0f;

    /**
     * Applied to the clamped progress for value() and the primary's interpolation; melt, wobble,
     * residue and droplets read the raw progress instead.
     */
    public ScreenAnimation.Easing easing = ScreenAnimation.Easing.EASE_OUT_BACK;

    /** Calmer settings: no droplets or wobble, cubic easing. */
    public static LiquidProfile smooth()
    {
        // Each call builds a new instance, so tuning the result never touches another profile.
        // Zero wobble alone switches the squash off, whatever wobbleCycles holds.
        LiquidProfile p = new LiquidProfile();
        p.droplets = 0;
        p.wobble = 0f;
        p.meltSmoothing = 0.03f;
        p.bridge = 0.5f;
        p.easing = ScreenAnimation.Easing.EASE_OUT_CUBIC;
        return p;
    }
}
