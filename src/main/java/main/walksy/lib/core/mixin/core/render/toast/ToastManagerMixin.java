/*
 * Before vanilla toasts are extracted each frame, draws the library's toasts and the performance
 * monitor window into the same GUI graphics.
 */
package main.walksy.lib.core.mixin.core.render.toast;

import java.util.BitSet;

import main.walksy.lib.core.render.GuiContext;
import main.walksy.lib.core.render.perf.PerformanceMonitorWindow;
import main.walksy.lib.core.toast.ToastRenderer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.toasts.ToastManager;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ToastManager.class)
public abstract class ToastManagerMixin {

    @Shadow
    @Final
    private BitSet occupiedSlots;

    @Inject(method = "extractRenderState", at = @At("HEAD"))
    private void walksylib$extractToasts(GuiGraphicsExtractor graphics, CallbackInfo ci) {
        // BitSet.length() is one past the highest occupied slot, so with slots 0 and 2 filled the
        // offset passed is 3 * 32 = 96, one 32-unit step per slot up to the highest used.
        ToastRenderer.render(GuiContext.graphics(graphics), this.occupiedSlots.length() * 32.0F);
        PerformanceMonitorWindow.get().extract(GuiContext.graphics(graphics));
    }
}
