/*
 * Fans each reported sound out to a list of registered attributors, along with the regular tick
 * and clear calls. The list can change while these loops run.
 */
package main.walksy.lib.core.sound;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import main.walksy.lib.api.sound.SoundAttributor;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.phys.Vec3;

public final class SoundAttributors {

	/**
	 * A copy-on-write list lets register and unregister run while onSound, tick or clear is
	 * looping. Each loop walks the snapshot taken when it started.
	 */
	private final List<SoundAttributor<?>> attributors = new CopyOnWriteArrayList<>();

	public void register(final SoundAttributor<?> attributor) {
		// Registering the same attributor twice keeps one entry, so it is not called twice per
		// event.
		if (!this.attributors.contains(attributor)) {
			this.attributors.add(attributor);
		}
	}

	public void unregister(final SoundAttributor<?> attributor) {
		this.attributors.remove(attributor);
	}

	public void onSound(final Holder<SoundEvent> sound, final double x, final double y, final double z) {
		// One Vec3 is built per sound and handed to every attributor.
		final Vec3 position = new Vec3(x, y, z);
		for (final SoundAttributor<?> attributor : this.attributors) {
			attributor.onSound(sound, position);
		}
	}

	public void tick() {
		for (final SoundAttributor<?> attributor : this.attributors) {
			attributor.tick();
		}
	}

	public void clear() {
		for (final SoundAttributor<?> attributor : this.attributors) {
			attributor.clear();
		}
	}

}
