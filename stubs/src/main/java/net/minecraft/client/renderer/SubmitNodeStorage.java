// Host stand-in for Minecraft's net.minecraft.client.renderer.SubmitNodeStorage: not the real class; only what WalksyLib calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.renderer.rendertype.RenderType;

/** Keeps every submission in order, with a copy of the pose it was submitted under. */
public class SubmitNodeStorage implements SubmitNodeCollector {
    private final List<CustomGeometrySubmit> customGeometry = new ArrayList<>();

    @Override
    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        this.customGeometry.add(new CustomGeometrySubmit(poseStack.last().copy(), renderType, renderer));
    }

    public List<CustomGeometrySubmit> customGeometry() {
        return Collections.unmodifiableList(this.customGeometry);
    }

    public void clear() {
        this.customGeometry.clear();
    }

    public record CustomGeometrySubmit(PoseStack.Pose pose, RenderType renderType, CustomGeometryRenderer renderer) {
        /** Runs the renderer into a buffer in the render type's vertex format and returns it. */
        public BufferBuilder build() {
            VertexFormat format = this.renderType.pipeline().getVertexFormat(0);
            BufferBuilder builder = new BufferBuilder(format != null ? format : DefaultVertexFormat.POSITION_COLOR);
            this.renderer.render(this.pose, builder);
            return builder;
        }
    }
}
