/*
 * Brackets each local player tick with start and end events and passes the player itself; the
 * library's own per-tick hook runs at the end, after the tick body and before the end listeners.
 */
package main.walksy.lib.core.mixin.events;

import main.walksy.lib.api.event.WalksyLibEvents;
import main.walksy.lib.api.event.impl.LocalPlayerTickEvent;
import main.walksy.lib.core.WalksyLib;

import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = LocalPlayer.class)
public class LocalPlayerMixin {
    @Inject(method = "tick", at = @At("HEAD"))
    public void onStartTick(CallbackInfo ci) {
        // The (Object) cast is needed because the mixin class is not a LocalPlayer subtype at
        // compile time, although at runtime this is the player.
        WalksyLibEvents.START_LOCAL_PLAYER_TICK.invoker()
                .tick((LocalPlayer) (Object) this);
    }

    @Inject(method = "tick", at = @At("TAIL"))
    public void onEndTick(CallbackInfo ci) {
        // Runs ahead of END_LOCAL_PLAYER_TICK listeners, so they see the library's state after its
        // tick work.
        WalksyLib.getInstance().onLocalPlayerTick();
        WalksyLibEvents.END_LOCAL_PLAYER_TICK.invoker()
                .tick((LocalPlayer) (Object) this);
    }
}
