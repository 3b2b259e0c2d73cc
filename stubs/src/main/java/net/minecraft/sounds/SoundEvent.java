// Host stand-in for Minecraft's net.minecraft.sounds.SoundEvent: not the real class; only what WalksyLib calls.
package net.minecraft.sounds;

import java.util.Optional;

import net.minecraft.resources.Identifier;

/** A sound, by id; a fixed range overrides the volume-based range. */
public record SoundEvent(Identifier location, Optional<Float> fixedRange) {
    public static SoundEvent createVariableRangeEvent(Identifier location) {
        return new SoundEvent(location, Optional.empty());
    }

    public static SoundEvent createFixedRangeEvent(Identifier location, float range) {
        return new SoundEvent(location, Optional.of(range));
    }

    /** The distance the sound carries at a volume. */
    public float getRange(float volume) {
        return this.fixedRange.orElse(volume > 1.0f ? 16.0f * volume : 16.0f);
    }
}
