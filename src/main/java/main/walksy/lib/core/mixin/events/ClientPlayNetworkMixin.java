/*
 * Hooks the client's packet listener to announce server joins and leaves, forward sound packets to
 * the library, and wrap each packet handled from a bundle with start and end events. On join,
 * listeners receive the login packet first and the library's own join handling runs after them. On
 * close, leave listeners fire right away on the calling thread, while the library's own handling
 * is queued onto the client executor. For bundled packets, a start listener can cancel a
 * sub-packet, which then skips both its normal handling and the end event.
 */
package main.walksy.lib.core.mixin.events;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import main.walksy.lib.api.event.Cancellable;
import main.walksy.lib.api.event.WalksyLibEvents;
import main.walksy.lib.api.event.impl.ClientJoinServerEvent;
import main.walksy.lib.api.event.impl.ClientLeftServerEvent;
import main.walksy.lib.api.event.impl.MainThreadPacketEvent;
import main.walksy.lib.core.WalksyLib;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundLoginPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ClientPacketListener.class)
public class ClientPlayNetworkMixin {
    /**
     * TAIL of handleLogin, so both calls run only after the login packet has been fully applied.
     */
    @Inject(method = "handleLogin", at = @At("TAIL"))
    private void walksylib$onJoinedServer(ClientboundLoginPacket clientPacket, CallbackInfo ci) {
        WalksyLibEvents.CLIENT_JOIN_SERVER.invoker().join(clientPacket);
        WalksyLib.getInstance().onJoinedServer();
    }

    /**
     * HEAD of close, so leave listeners run before the listener's own teardown.
     */
    @Inject(method = "close", at = @At("HEAD"))
    private void walksylib$onLeftServer(CallbackInfo ci) {
        WalksyLibEvents.CLIENT_LEFT_SERVER.invoker().leave();

        // Run the library's leave handling on the main thread.
        Minecraft.getInstance().execute(() ->
                WalksyLib.getInstance().onLeftServer());
    }

    // Runs first on the network thread; WalksyLib only takes the sound when it runs again on the client thread.
    @Inject(method = "handleSoundEvent", at = @At("HEAD"))
    private void walksylib$onSoundEvent(ClientboundSoundPacket packet, CallbackInfo ci) {
        WalksyLib.getInstance().onSoundEvent(packet.getSound(), packet.getX(), packet.getY(), packet.getZ());
    }

    /**
     * Wraps each Packet.handle call inside handleBundlePacket, so this runs once per sub-packet of
     * a bundle and never for packets that arrive on their own.
     */
    @WrapOperation(method = "handleBundlePacket", at = @At(value = "INVOKE", target = "Lnet/minecraft/network/protocol/Packet;handle(Lnet/minecraft/network/PacketListener;)V"))
    private void walksylib$onBundledPacket(Packet<?> clientPlayPacket, PacketListener clientPlayNetworkHandler, Operation<Void> original) {
        // A fresh flag per sub-packet keeps one listener's cancel from carrying over to the next
        // packet in the bundle.
        Cancellable cancellable = new Cancellable();

        WalksyLibEvents.START_RECEIVE_PACKET_MAIN.invoker().receive(clientPlayPacket,
                clientPlayNetworkHandler, cancellable);

        // Returning without calling original drops the packet: the listener never handles it and
        // END_RECEIVE_PACKET_MAIN is not fired for it.
        if (cancellable.isCancelled()) return;

        original.call(clientPlayPacket, clientPlayNetworkHandler);

        // The end event gets its own new Cancellable that is never read, so cancelling here has no
        // effect because the packet has already been handled.
        WalksyLibEvents.END_RECEIVE_PACKET_MAIN.invoker().receive(clientPlayPacket,
                clientPlayNetworkHandler, new Cancellable());
    }
}
