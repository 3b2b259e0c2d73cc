// Host stand-in for Minecraft's net.minecraft.network.protocol.game.ClientGamePacketListener: not the real class; only what WalksyLib calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

/** The client's side of the play connection. */
public interface ClientGamePacketListener extends PacketListener {
    void handleLogin(ClientboundLoginPacket packet);

    void handleBundlePacket(ClientboundBundlePacket packet);

    void handleSoundEvent(ClientboundSoundPacket packet);
}
