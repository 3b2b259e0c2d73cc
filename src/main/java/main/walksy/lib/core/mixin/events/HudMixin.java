/*
 * Runs after the vanilla HUD's render state is extracted each frame and adds WalksyLib's HUD
 * drawing on top.
 */
package main.walksy.lib.core.mixin.events;

import main.walksy.lib.api.event.WalksyLibEvents;
import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.render.GuiContext;
import main.walksy.lib.core.render.WLGraphics2D;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Hud.class)
public class HudMixin {
    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void walksylib$onRenderHud(GuiGraphicsExtractor extractor, DeltaTracker deltaTracker, CallbackInfo ci) {
        // One wrapper serves both calls below, so they share the same pose and scissor.
        WLGraphics2D graphics = GuiContext.graphics(extractor);
        // HUD spaces are submitted first and RENDER_HUD listeners after them.
        WalksyLib.getInstance().getHudSpaces().renderAll(graphics);
        WalksyLibEvents.RENDER_HUD.invoker().render(graphics, deltaTracker);
    }
}
