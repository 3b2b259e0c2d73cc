// Host stand-in for Fabric API's net.fabricmc.fabric.api.networking.v1.PacketSender: not the real interface; only what WalksyLib calls.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public interface PacketSender {
    void sendPacket(CustomPacketPayload payload);
}
