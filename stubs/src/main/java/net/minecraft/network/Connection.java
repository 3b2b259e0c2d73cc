// Host stand-in for Minecraft's net.minecraft.network.Connection: not the real class; only what WalksyLib calls.
package net.minecraft.network;

import net.minecraft.network.protocol.Packet;

/** The connection's receiving end: each packet that arrives goes to its listener (on the netty thread in the game). */
public class Connection {
    private final PacketListener packetListener;

    public Connection(PacketListener packetListener) {
        this.packetListener = packetListener;
    }

    /** A packet arrived; it is handled while the listener still accepts messages. */
    public void channelRead0(Packet<?> packet) {
        // Handler exceptions propagate here, while Minecraft's Connection catches some of them.
        if (this.packetListener.isAcceptingMessages()) {
            genericsFtw(packet, this.packetListener);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends PacketListener> void genericsFtw(Packet<T> packet, PacketListener listener) {
        packet.handle((T) listener);
    }
}
