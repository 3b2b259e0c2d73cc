/*
 * Hooks the head and tail of Connection's static genericsFtw, which receives each packet with its
 * listener, and raises START_RECEIVE_PACKET and END_RECEIVE_PACKET around it. Both events pass
 * listeners the packet, the listener and a helper that reruns the packet's handling on the client
 * thread.
 */
package main.walksy.lib.core.mixin.events;

import main.walksy.lib.api.event.Cancellable;
import main.walksy.lib.api.event.WalksyLibEvents;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;

import org.apache.logging.log4j.util.TriConsumer;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Connection.class)
public class ConnectionMixin {
    // Handles a packet on the client thread, as the game does with the packets it re-schedules there.
    @Unique
    private static final TriConsumer<Minecraft, Packet<?>, PacketListener> ENSURE_RUNNING_ON_SAME_THREAD =
            (minecraft, packet, listener) -> minecraft.execute(() -> walksylib$handle(packet, listener));

    // Cancelling drops the packet before its listener sees it.
    @Inject(method = "genericsFtw", at = @At("HEAD"), cancellable = true)
    private static void walksylib$onStartReceivePacket(Packet<?> packet, PacketListener listener, CallbackInfo ci) {
        // A fresh Cancellable per packet, so a cancel from one packet never carries over to the
        // next.
        Cancellable cancellable = new Cancellable();

        WalksyLibEvents.START_RECEIVE_PACKET.invoker().receive(packet, listener,
                ENSURE_RUNNING_ON_SAME_THREAD, cancellable);

        if (cancellable.isCancelled()) ci.cancel();
    }

    @Inject(method = "genericsFtw", at = @At("TAIL"))
    private static void walksylib$onEndReceivePacket(Packet<?> packet, PacketListener listener, CallbackInfo ci) {
        // The Cancellable passed here is never read, so cancelling from an end listener has no
        // effect.
        WalksyLibEvents.END_RECEIVE_PACKET.invoker().receive(packet, listener,
                ENSURE_RUNNING_ON_SAME_THREAD, new Cancellable());
    }

    /**
     * The generic parameter lets an untyped listener be handed to the packet's typed handle
     * method.
     */
    @Unique
    @SuppressWarnings("unchecked")
    private static <T extends PacketListener> void walksylib$handle(Packet<T> packet, PacketListener listener) {
        // The cast is unchecked, so the listener must be of the type this packet expects.
        packet.handle((T) listener);
    }
}
