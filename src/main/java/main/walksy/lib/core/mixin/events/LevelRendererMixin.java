/*
 * Fires RENDER_3D at the end of each submitEntities call. Listeners get the pose stack and node
 * collector the entities used, plus the client's delta tracker.
 */
package main.walksy.lib.core.mixin.events;

import com.mojang.blaze3d.vertex.PoseStack;

import main.walksy.lib.api.event.WalksyLibEvents;
import main.walksy.lib.api.render.WLGraphics3D;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelRenderer.class)
public class LevelRendererMixin {
    // After the entities, into the same collector, so what listeners submit draws with the world.
    @Inject(method = "submitEntities", at = @At("TAIL"))
    private void walksylib$onRender3D(PoseStack poseStack, SubmitNodeCollector collector, CallbackInfo ci) {
        // A new WLGraphics3D each call. The pose stack is in whatever state it has at the method's
        // end.
        WalksyLibEvents.RENDER_3D.invoker().render(new WLGraphics3D(poseStack, collector, Minecraft.getInstance().getDeltaTracker()));
    }
}
