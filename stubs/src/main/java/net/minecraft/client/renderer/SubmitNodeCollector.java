// Host stand-in for Minecraft's net.minecraft.client.renderer.SubmitNodeCollector: not the real class; only what WalksyLib calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.rendertype.RenderType;

/** Collects what the world frame will draw. */
public interface SubmitNodeCollector {
    /** Geometry emitted later by {@code renderer}, under the pose current now, in {@code renderType}. */
    void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer);

    @FunctionalInterface
    interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }
}
