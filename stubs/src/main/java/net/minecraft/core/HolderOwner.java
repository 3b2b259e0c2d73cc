// Host stand-in for Minecraft's net.minecraft.core.HolderOwner: not the real class; only what WalksyLib calls.
package net.minecraft.core;

/** Whoever hands out a holder (a registry or a lookup). */
public interface HolderOwner<T> {
}
