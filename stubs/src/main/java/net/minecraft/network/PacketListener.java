// Host stand-in for Minecraft's net.minecraft.network.PacketListener: not the real class; only what WalksyLib calls.
package net.minecraft.network;

/** Something packets are handed to. */
public interface PacketListener {
    default boolean isAcceptingMessages() {
        return true;
    }
}
