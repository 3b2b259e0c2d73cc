// Host stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket: not the real class; only what WalksyLib calls.
package net.minecraft.network.protocol.game;

import com.mojang.authlib.GameProfile;

import java.util.List;

import net.minecraft.network.protocol.Packet;

/** Players joining the server's player list (the stand-in carries their profiles only). */
public record ClientboundPlayerInfoUpdatePacket(List<GameProfile> newEntries) implements Packet<ClientGamePacketListener> {
    public ClientboundPlayerInfoUpdatePacket {
        newEntries = List.copyOf(newEntries);
    }

    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handlePlayerInfoUpdate(this);
    }
}
