// Host stand-in for Minecraft's net.minecraft.network.protocol.Packet: not the real class; only what WalksyLib calls.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

/** A message that knows which listener method handles it. */
public interface Packet<T extends PacketListener> {
    void handle(T listener);
}
