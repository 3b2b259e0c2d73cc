// Host stand-in for Minecraft's net.minecraft.sounds.SoundEvent: not the real class; only what WalksyLib calls.
package net.minecraft.sounds;

import java.util.Optional;

import net.minecraft.resources.Identifier;

/** A sound, by id; a fixed range overrides the volume-based range. */
public record SoundEvent(Identifier location, Optional<Float> fixedRange) {
    public static SoundEvent createVariableRangeEvent(Identifier location) {
        return new SoundEvent(location, Optional.empty());
    }
}
