/*
 * Hooks the client's lifecycle. When resource loading finishes, the library readies itself and
 * then CLIENT_READY fires. Each client tick is wrapped in start and end events, and closing the
 * client notifies the library before shutdown goes on.
 */
package main.walksy.lib.core.mixin.events;

import main.walksy.lib.api.event.WalksyLibEvents;
import main.walksy.lib.api.event.impl.ClientReadyEvent;
import main.walksy.lib.api.event.impl.ClientTickEvent;
import main.walksy.lib.core.WalksyLib;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Minecraft.class)
public class MinecraftMixin {

    /**
     * The library readies itself before CLIENT_READY listeners run, so those listeners can already
     * rely on it.
     */
    @Inject(method = "onResourceLoadFinished", at = @At("TAIL"))
    private void walksylib$onClientReady(CallbackInfo ci) {
        WalksyLib.getInstance().onClientReady();
        WalksyLibEvents.CLIENT_READY.invoker().ready((Minecraft) (Object) this);
    }

    @Inject(method = "tick", at = @At("HEAD"))
    public void onStartTick(CallbackInfo ci) {
        WalksyLibEvents.START_CLIENT_TICK.invoker()
                .tick((Minecraft) (Object) this);
    }

    // The library handles the end of the tick before the end-tick listeners run.
    @Inject(method = "tick", at = @At("TAIL"))
    public void onEndTick(CallbackInfo ci) {
        // Cast once and reused so the library and the listeners receive the same client instance.
        Minecraft minecraft = (Minecraft) (Object) this;
        WalksyLib.getInstance().onClientTickEnd(minecraft);
        WalksyLibEvents.END_CLIENT_TICK.invoker()
                .tick(minecraft);
    }

    /**
     * HEAD of close, ahead of the client's own shutdown; no event is published here, only the
     * library is told.
     */
    @Inject(method = "close", at = @At("HEAD"))
    private void walksylib$onClientStopping(CallbackInfo ci) {
        WalksyLib.getInstance().onClientStopping();
    }
}
