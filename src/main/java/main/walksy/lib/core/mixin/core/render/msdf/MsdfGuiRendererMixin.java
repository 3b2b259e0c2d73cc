/*
 * Adds library drawing at two points in the GUI renderer: faded items are flushed after item
 * elements are prepared, and at the end of each draw the queued text, the top glass layer and dev
 * output are flushed in that order.
 */
package main.walksy.lib.core.mixin.core.render.msdf;

import java.util.List;

import main.walksy.lib.core.render.WLRenderSystem;
import main.walksy.lib.core.render.texture.ItemModels;

import net.minecraft.client.gui.render.GuiItemAtlas;
import net.minecraft.client.gui.render.GuiRenderer;
import net.minecraft.client.renderer.state.gui.GuiRenderState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GuiRenderer.class)
public class MsdfGuiRendererMixin {

    /**
     * Shadowed so the draw hook can see whether the renderer had any pending draws.
     */
    @Shadow
    @Final
    private List<?> draws;

    @Shadow
    @Final
    private GuiRenderState renderState;

    @Shadow
    private GuiItemAtlas itemAtlas;

    // Faded and stratum items are blitted from the item atlas once vanilla has filled it; this empties their queue.
    @Inject(method = "prepareItemElements", at = @At("RETURN"))
    private void walksylib$flushFadedItems(CallbackInfo ci) {
        ItemModels.flushFaded(this.itemAtlas, this.renderState);
    }

    @Inject(method = "draw", at = @At("RETURN"))
    private void walksylib$flushMsdfText(CallbackInfo ci) {
        // Text is flushed only when the renderer had draws; glass top and dev output are flushed
        // regardless.
        if (!this.draws.isEmpty()) {
            WLRenderSystem.flushText();
        }
        WLRenderSystem.renderGlassTop();
        WLRenderSystem.flushDev();
    }
}
