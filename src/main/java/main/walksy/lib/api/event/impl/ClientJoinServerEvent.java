/*
 * A functional callback that receives the client-bound login packet.
 */
package main.walksy.lib.api.event.impl;

import net.minecraft.network.protocol.game.ClientboundLoginPacket;

@FunctionalInterface
public interface ClientJoinServerEvent {
    void join(ClientboundLoginPacket packet);
}
