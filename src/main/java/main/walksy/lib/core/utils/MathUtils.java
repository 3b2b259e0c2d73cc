package main.walksy.lib.core.utils;

import main.walksy.lib.core.gui.style.UiStyle;

public final class MathUtils{
	private MathUtils() {}

	/**
	 * Frame-rate independent exponential approach from {@code current} toward {@code target}.
	 * The step rate is {@code speed} per second, so the motion looks the same at 30 or 240 fps.
	 * A non-positive or non-finite {@code dt} leaves {@code current} unchanged.
	 * <p>
	 * {@link UiStyle#minecraft() Under the stock style} the motion is dropped entirely and
	 * {@code target} is returned straight away.
	 */
	public static float approach(float current, float target, float speed, float dt) {
		// Checked before dt, so the stock style snaps to target even on a zero-length frame.
		if (UiStyle.minecraft()) return target;
		if (dt <= 0f || !Float.isFinite(dt)) return current;

		// For example, speed 10 and dt 0.1 give a step of 1 - e^-1 ≈ 0.632. Two frames of 0.05
		// cover the same fraction, which keeps the motion independent of frame rate.
		float step = 1f - (float) Math.exp(-speed * dt);
		return current + (target - current) * step;
	}
}
