/*
 * After each loading overlay render, gives the panel warmup a turn once a fade-out start time is
 * set, and delays the fade by the amount the warmup returns.
 */
package main.walksy.lib.core.mixin.core.render.perf;

import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.render.GuiContext;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.LoadingOverlay;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LoadingOverlay.class)
public abstract class LoadingOverlayWarmupMixin {

    @Shadow
    private long fadeOutStart;

    @Inject(
            method = "extractRenderState(Lnet/minecraft/client/gui/GuiGraphicsExtractor;IIF)V",
            at = @At("RETURN")
    )
    private void walksylib$warmPanel(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta,
                                     CallbackInfo ci) {
        // Once the fade-out has started, push it back by the time spent warming the panel
        if (this.fadeOutStart != -1L) {
            // A return of 0 leaves the fade unchanged; any other value is added straight to the
            // timestamp, so it has to share fadeOutStart's time unit.
            this.fadeOutStart += WalksyLib.getInstance().getPanelWarmup()
                    .onLoadingFinished(GuiContext.graphics(context));
        }
    }
}
