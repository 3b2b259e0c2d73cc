package main.walksy.lib.core.utils;

import net.minecraft.util.Mth;

/**
 * ARGB colour helpers - alpha scaling and linear blends. All inputs and outputs are
 * {@code 0xAARRGGBB} {@code int}s.
 */
public final class ColorUtils {
	private ColorUtils() {}

	/** Scales the alpha channel of {@code argb} by {@code factor} (clamped 0..1), keeping RGB. */
	public static int withAlpha(int argb, float factor) {
		// >>> keeps alpha from sign-extending when it is 0x80 or more. For example, alpha 0x80
		// with factor 0.5 gives 0x40.
		int a = Math.round(((argb >>> 24) & 0xFF) * Mth.clamp(factor, 0f, 1f));
		return (a << 24) | (argb & 0x00FFFFFF);
	}

	/** Linearly blends two ARGB colours; {@code t = 0} returns {@code from}, {@code t = 1} returns {@code to}. */
	public static int lerpColor(int from, int to, float t) {
		float u = Mth.clamp(t, 0f, 1f);
		int out = 0;
		for (int shift = 0; shift < 32; shift += 8) {
			int a = (from >>> shift) & 0xFF;
			int b = (to >>> shift) & 0xFF;
			// u is clamped, so each channel stays within 0..255. For example, 0 to 255 at u 0.5
			// gives 127.5, which rounds to 128.
			out |= Math.round(a + (b - a) * u) << shift;
		}
		return out;
	}
}
