package main.walksy.lib.core.gui.liquid;

import net.minecraft.util.Mth;

/**
 * Tunable feel of a morph between two shapes. The field values are the
 * defaults; the setters clamp their input.
 */
public final class MorphProfile
{
    /** How strongly the corners are held round during the morph, 0..1. */
    public float roundnessSwell = 1.0f;
    /** Point in the morph, 0..1, at which the rounding is set. */
    public float roundSetAt = 0.62f;
    /** Ticks over which the rounding sets. */
    public float roundSetTicks = 4f;

    /** Strength of the origin residue, 0..1; 0 = off. */
    public float anchorResidue = 0.65f;
    /** Bridge ball size; 0 = no bridge. */
    public float bridge = 0.5f;

    /** Close speed. */
    public float closeSpeed = 1.0f;

    /** The default profile. */
    public static MorphProfile apple()
    {
        // Each call returns a new instance holding the field defaults.
        return new MorphProfile();
    }

    /** Rounding set at the very end, over more ticks, with a stronger residue. */
    public static MorphProfile blobby()
    {
        MorphProfile p = new MorphProfile();
        // Setting at 1 delays the rounding until the very end of the morph.
        p.roundSetAt = 1f;
        p.roundSetTicks = 5.5f;
        p.anchorResidue = 0.75f;
        return p;
    }

    /** Swell off, with a lighter residue and bridge. */
    public static MorphProfile crisp()
    {
        MorphProfile p = new MorphProfile();
        // Zero swell leaves the corners to plain interpolation.
        p.roundnessSwell = 0f;
        p.anchorResidue = 0.35f;
        p.bridge = 0.3f;
        return p;
    }

    /** A plain morph with no swell, residue or bridge. */
    public static MorphProfile dropdown()
    {
        MorphProfile p = new MorphProfile();
        p.roundnessSwell = 0f;
        // Residue and bridge at 0 leave a single morphing shape.
        p.anchorResidue = 0f;
        p.bridge = 0f;
        return p;
    }

    /**
     * The setters clamp, but the public fields can be written directly, which bypasses these
     * bounds.
     */
    public MorphProfile roundnessSwell(float v) { roundnessSwell = Mth.clamp(v, 0f, 1f); return this; }
    public MorphProfile roundSetAt(float v) { roundSetAt = Mth.clamp(v, 0f, 1f); return this; }
    /**
     * Kept at or above 0.01, so the tick count never reaches zero or goes negative.
     */
    public MorphProfile roundSetTicks(float v) { roundSetTicks = Math.max(0.01f, v); return this; }
    public MorphProfile anchorResidue(float v) { anchorResidue = Mth.clamp(v, 0f, 1f); return this; }
    public MorphProfile bridge(float v) { bridge = Math.max(0f, v); return this; }
    /**
     * Kept at or above 0.1.
     */
    public MorphProfile closeSpeed(float v) { closeSpeed = Math.max(0.1f, v); return this; }

    /** Detached copy, so a working profile can be tuned without mutating a shared one. */
    public MorphProfile copy()
    {
        // Copies field by field, so any new field must be added here too or copies fall back to
        // its default.
        MorphProfile p = new MorphProfile();
        p.roundnessSwell = roundnessSwell;
        p.roundSetAt = roundSetAt;
        p.roundSetTicks = roundSetTicks;
        p.anchorResidue = anchorResidue;
        p.bridge = bridge;
        p.closeSpeed = closeSpeed;
        return p;
    }
}
