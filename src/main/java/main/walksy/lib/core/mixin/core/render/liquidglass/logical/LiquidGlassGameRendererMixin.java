/*
 * Hooks the game renderer to drive the glass effect: a frame begins at the start of each extract
 * call, the vanilla blur pass runs only when the glass uniforms ask for it, and glass is drawn
 * once blur processing returns.
 */
package main.walksy.lib.core.mixin.core.render.liquidglass.logical;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.resource.GraphicsResourceAllocator;

import main.walksy.lib.core.render.WLRenderSystem;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.PostChain;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GameRenderer.class)
public abstract class LiquidGlassGameRendererMixin {

    @Inject(method = "extract", at = @At("HEAD"))
    private void walksylib$beginGuiFrame(DeltaTracker tickCounter, boolean tick, CallbackInfo ci) {
        WLRenderSystem.beginFrame();
    }

    @Redirect(
            method = "processBlurEffect",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/renderer/PostChain;process(Lcom/mojang/blaze3d/pipeline/RenderTarget;Lcom/mojang/blaze3d/resource/GraphicsResourceAllocator;)V"
            )
    )
    private void walksylib$blurOnlyForScreens(PostChain chain, RenderTarget target,
                                              GraphicsResourceAllocator pool) {
        // When the uniforms do not want vanilla blur the post chain is skipped entirely, leaving
        // the target unblurred for the glass pass.
        if (WLRenderSystem.glassUniforms().wantsVanillaBlur()) {
            chain.process(target, pool);
        }
    }

    @Inject(method = "processBlurEffect", at = @At("RETURN"))
    private void walksylib$renderLiquidGlass(CallbackInfo ci) {
        // Runs at return, so glass draws over whatever the blur step left in the target.
        WLRenderSystem.renderGlass();
    }
}
