// Host stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundLoginPacket: not the real class; only what WalksyLib calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** The server's "you joined" packet: the stand-in carries the player's entity id and the hardcore flag. */
public record ClientboundLoginPacket(int playerId, boolean hardcore) implements Packet<ClientGamePacketListener> {
    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleLogin(this);
    }
}
