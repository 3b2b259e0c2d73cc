// Host stand-in for Minecraft's net.minecraft.network.syncher.EntityDataAccessor: not the real class; only what WalksyLib calls.
package net.minecraft.network.syncher;

/** The slot of one synced entity value; the stand-in keys values by id only. */
public record EntityDataAccessor<T>(int id) {
}
