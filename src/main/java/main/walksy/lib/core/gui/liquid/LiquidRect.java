package main.walksy.lib.core.gui.liquid;

/**
 * One blob as a rounded rect. Coordinates and corner radius are in pixels.
 */
public record LiquidRect(float x, float y, float w, float h, float cornerRadius)
{

    public float centerX()
    {
        return x + 0.5f * w;
    }

    public float centerY()
    {
        return y + 0.5f * h;
    }

    /** The radius clamped to what the rect can geometrically hold. */
    public float clampedRadius()
    {
        // A 40x10 rect with radius 8 yields 5, half its shorter side.
        return Math.min(cornerRadius, 0.5f * Math.min(w, h));
    }

    /**
     * The int arguments widen to float.
     */
    public static LiquidRect of(int x, int y, int w, int h, float cornerRadius) {
        return new LiquidRect(x, y, w, h, cornerRadius);
    }

    /** Linear interpolation; clamp with {@link #clampedRadius} before drawing. */
    public static LiquidRect lerp(LiquidRect a, LiquidRect b, float t)
    {
        // t is not clamped, so values outside 0..1 extrapolate past either endpoint.
        return new LiquidRect(
            a.x + (b.x - a.x) * t,
            a.y + (b.y - a.y) * t,
            a.w + (b.w - a.w) * t,
            a.h + (b.h - a.h) * t,
            a.cornerRadius + (b.cornerRadius - a.cornerRadius) * t
        );
    }

    /**
     * The round blob a fresh shape starts from: a circle of {@code size} px
     * (at least 2) centred on the panel.
     */
    public static LiquidRect seed(LiquidRect panel, float size)
    {
        // The 2 px floor keeps the seed non-degenerate; a size of 0 still gives a 2 px circle.
        float s = Math.max(2f, size);
        return new LiquidRect(
            panel.centerX() - 0.5f * s, panel.centerY() - 0.5f * s,
            s, s, 0.5f * s
        );
    }

    /** A circular satellite blob at (cx, cy) with diameter {@code d}. */
    public static LiquidRect circle(float cx, float cy, float d)
    {
        // A radius of half the diameter makes the rect fully round.
        return new LiquidRect(cx - 0.5f * d, cy - 0.5f * d, d, d, 0.5f * d);
    }
}
