// Host stand-in for Minecraft's net.minecraft.core.HolderGetter: not the real class; only what WalksyLib calls.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

/** Finds entries and tags by key. */
public interface HolderGetter<T> {
    Optional<Holder.Reference<T>> get(ResourceKey<T> key);
}
