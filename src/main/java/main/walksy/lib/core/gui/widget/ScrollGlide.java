/*
 * Eases a scroll value toward a target along a quadratic ease-out curve whose duration shrinks as
 * the user-scaled rate rises. Callers are expected to call step every frame, passing its previous
 * result back as current. A new target, or a current value the glide did not produce, restarts the
 * curve. Velocity is carried over only when the glide was undisturbed.
 */
package main.walksy.lib.core.gui.widget;

import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.render.DevicePixels;

public final class ScrollGlide {
	/**
	 * Duration is 3 / rate, so a rate of 6 gives 0.5 s.
	 */
	private static final float DURATION_PER_RATE = 3F;

	private boolean active;
	private float from;
	private float to;
	private float duration;
	private float elapsed;
	private float lastOutput;

	public float step(float current, float target, float authoredRate, float dtSeconds) {
		float rate = WalksyLib.getInstance().getAppearancePage().scrollGlideSpeed(authoredRate);
		if (rate <= 0F || current == target) return settle(target);

		// Restarts when the target changes or the caller moved the value; lastOutput is how
		// outside changes are detected.
		if (!active || target != to || current != lastOutput) {
			float carried = active && (current == lastOutput) ? velocity() : 0F;
			begin(current, target, carried, DURATION_PER_RATE / rate);
		}
		// Zero, negative or non-finite deltas do not advance time.
		if (dtSeconds > 0F && Float.isFinite(dtSeconds)) elapsed += dtSeconds;
		if (elapsed >= duration) return settle(target);

		// quadratic ease-out
		float u = elapsed / duration;
		// At u = 0.5 the output has covered three quarters of the distance.
		lastOutput = from + (to - from) * u * (2F - u);
		return lastOutput;
	}

	private void begin(float current, float target, float carried, float baseDuration) {
		float distance = target - current;
		boolean sameWay = carried != 0F && Math.signum(carried) == Math.signum(distance);
		float fresh = 2F * distance / baseDuration;
		// When the carried velocity is higher and in the same direction, the duration is chosen so
		// the start speed 2d/T equals it. For example, d = 100 and carried = 600 give T = 0.333
		// instead of the base 0.5, where the fresh speed would be 400.
		duration = sameWay && Math.abs(carried) > Math.abs(fresh) ? 2F * distance / carried : baseDuration;
		from = current;
		to = target;
		elapsed = 0F;
		lastOutput = current;
		active = true;
	}

	private float velocity() {
		if (!active || duration <= 0F) return 0F;
		float u = Math.min(1F, elapsed / duration);
		// The derivative of the ease-out curve: 2(to−from)/duration·(1−u).
		return 2F * (to - from) / duration * (1F - u);
	}

	private float settle(float target) {
		active = false;
		lastOutput = target;
		return target;
	}

	public static float shown(float scrollY) {
		// Snaps the value to the device pixel grid for display only, leaving the glide state
		// untouched.
		return DevicePixels.snapY(scrollY);
	}
}
