/*
 * Intercepts the picture-in-picture blit so the preview entity system can take the freshly
 * rendered texture instead of it being drawn into the GUI.
 */
package main.walksy.lib.core.mixin.core.render.preview;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.render.gpu.WLTexture;

import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PictureInPictureRenderer.class)
public abstract class PictureInPictureCaptureMixin {

    @Shadow
    private GpuTextureView textureView;

    @Inject(method = "blitTexture", at = @At("HEAD"), cancellable = true)
    private void walksylib$capturePreviewEntity(PictureInPictureRenderState guiEntityRenderState,
                                                GuiRenderState guiRenderState,
                                                CallbackInfo ci) {
        // With no texture view there is nothing to hand over, so vanilla blitting proceeds
        // unchanged.
        if (this.textureView == null) {
            return;
        }
        // The texture is wrapped with a repeat-addressed, nearest-filter sampler from the shared
        // cache.
        boolean captured = WalksyLib.getInstance().getPreviewEntities().capture(guiEntityRenderState,
                WLTexture.wrap(this.textureView, RenderSystem.getSamplerCache().getRepeat(FilterMode.NEAREST)));
        // Cancelling only on a successful capture skips vanilla's blit; otherwise the state is
        // drawn normally.
        if (captured) {
            ci.cancel();
        }
    }
}
