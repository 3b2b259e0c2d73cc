// Host stand-in for Minecraft's net.minecraft.core.WritableRegistry: not the real class; only what WalksyLib calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

/** A registry values can still be added to. */
public interface WritableRegistry<T> extends Registry<T> {
    Holder.Reference<T> register(ResourceKey<T> key, T value);
}
