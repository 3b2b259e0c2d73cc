// Host stand-in for Minecraft's net.minecraft.world.InteractionHand: not the real class; only what WalksyLib calls.
package net.minecraft.world;

/** Which hand. */
public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
