// Host stand-in for Minecraft's net.minecraft.client.gui.render.pip.GuiEntityRenderer: not the real class; only what WalksyLib calls.
package net.minecraft.client.gui.render.pip;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.state.gui.pip.GuiEntityRenderState;

/** Entities shown in the GUI; the entity itself is not drawn into the texture. */
public class GuiEntityRenderer extends PictureInPictureRenderer<GuiEntityRenderState> {
    @Override
    protected void renderToTexture(GuiEntityRenderState state, PoseStack pose) {
        pose.translate(state.translation().x(), state.translation().y(), state.translation().z());
        pose.mulPose(state.rotation());
    }

    @Override
    public Class<GuiEntityRenderState> getRenderStateClass() {
        return GuiEntityRenderState.class;
    }
}
