// Host stand-in for Minecraft's net.minecraft.client.renderer.state.gui.ColoredRectangleRenderState: not the real class; only what WalksyLib calls.
package net.minecraft.client.renderer.state.gui;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2f;
import org.joml.Vector2f;

/** A rectangle filled with a vertical gradient from {@code col1} (top) to {@code col2} (bottom). */
public record ColoredRectangleRenderState(
        RenderPipeline pipeline,
        TextureSetup textureSetup,
        Matrix3x2f pose,
        int x0,
        int y0,
        int x1,
        int y1,
        int col1,
        int col2,
        @Nullable ScreenRectangle scissorArea
) implements GuiElementRenderState {
    @Override
    public void buildVertices(VertexConsumer consumer) {
        vertex(consumer, this.x0, this.y0).setColor(this.col1);
        vertex(consumer, this.x0, this.y1).setColor(this.col2);
        vertex(consumer, this.x1, this.y1).setColor(this.col2);
        vertex(consumer, this.x1, this.y0).setColor(this.col1);
    }

    private VertexConsumer vertex(VertexConsumer consumer, float x, float y) {
        Vector2f p = this.pose.transformPosition(x, y, new Vector2f());
        return consumer.addVertex(p.x, p.y, 0.0F);
    }

    @Override
    @Nullable
    public ScreenRectangle bounds() {
        return GuiElementRenderState.boundsOf(this.x0, this.y0, this.x1, this.y1, this.pose, this.scissorArea);
    }
}
