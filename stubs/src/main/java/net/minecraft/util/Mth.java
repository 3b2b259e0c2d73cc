// Host stand-in for Minecraft's net.minecraft.util.Mth: not the real class; only what WalksyLib calls.
package net.minecraft.util;

/** Small math helpers. */
public final class Mth {
    private Mth() {}

    public static int clamp(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    public static float clamp(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    public static double clamp(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    public static float lerp(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    public static int floor(float value) {
        return (int) Math.floor(value);
    }

    public static int ceil(float value) {
        return (int) Math.ceil(value);
    }

    /**
     * HSV to packed {@code 0xRRGGBB}. Hue wraps around 1; saturation and value are in [0, 1].
     */
    public static int hsvToRgb(float hue, float saturation, float value) {
        // Subtracting the floor wraps any hue, negatives included, into [0, 1); the game's version
        // truncates hue times 6 and throws when that sector comes out negative.
        float h = (hue - (float) Math.floor(hue)) * 6.0f;
        int sector = (int) h % 6;
        float f = h - (int) h;
        float p = value * (1.0f - saturation);
        float q = value * (1.0f - f * saturation);
        float t = value * (1.0f - (1.0f - f) * saturation);
        float r;
        float g;
        float b;
        switch (sector) {
            case 0 -> { r = value; g = t; b = p; }
            case 1 -> { r = q; g = value; b = p; }
            case 2 -> { r = p; g = value; b = t; }
            case 3 -> { r = p; g = q; b = value; }
            case 4 -> { r = t; g = p; b = value; }
            default -> { r = value; g = p; b = q; }
        }
        int ri = clamp((int) (r * 255.0f), 0, 255);
        int gi = clamp((int) (g * 255.0f), 0, 255);
        int bi = clamp((int) (b * 255.0f), 0, 255);
        return ri << 16 | gi << 8 | bi;
    }
}
