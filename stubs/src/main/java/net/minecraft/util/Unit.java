// Host stand-in for Minecraft's net.minecraft.util.Unit: not the real class; only what WalksyLib calls.
package net.minecraft.util;

/** A value carrying no information. */
public enum Unit {
    INSTANCE
}
