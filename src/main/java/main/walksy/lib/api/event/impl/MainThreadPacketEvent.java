package main.walksy.lib.api.event.impl;

import main.walksy.lib.api.event.Cancellable;

import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;

/**
 * Fired on the main client thread for a packet; cancelling consumes it.
 */
@FunctionalInterface
public interface MainThreadPacketEvent {
    /**
     * The listener argument is the packet's own handler, not this event's listener.
     */
    void receive(Packet<?> packet, PacketListener listener, Cancellable cancellable);
}
