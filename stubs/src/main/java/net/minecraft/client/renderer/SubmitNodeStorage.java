// Host stand-in for Minecraft's net.minecraft.client.renderer.SubmitNodeStorage: not the real class; only what WalksyLib calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.rendertype.RenderType;

/** Takes the frame's submissions and draws nothing. */
public class SubmitNodeStorage implements SubmitNodeCollector {
    /**
     * The renderer is never run here, unlike in the game.
     */
    @Override
    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
    }

    public void clear() {
    }
}
