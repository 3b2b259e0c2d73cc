// Host stand-in for Minecraft's net.minecraft.client.renderer.state.gui.GuiElementRenderState: not the real class; only what WalksyLib calls.
package net.minecraft.client.renderer.state.gui;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2fc;
import org.joml.Vector2f;

/** One element of the GUI frame: its vertices, pipeline, textures, scissor and screen bounds. */
public interface GuiElementRenderState {
    void buildVertices(VertexConsumer consumer);

    RenderPipeline pipeline();

    TextureSetup textureSetup();

    @Nullable
    ScreenRectangle scissorArea();

    @Nullable
    ScreenRectangle bounds();

    /**
     * The screen rectangle covered by ({@code x0},{@code y0})-({@code x1},{@code y1}) under {@code pose}, cut by
     * {@code scissor}; null when nothing is left.
     */
    @Nullable
    static ScreenRectangle boundsOf(float x0, float y0, float x1, float y1, Matrix3x2fc pose,
                                    @Nullable ScreenRectangle scissor) {
        float minX = Float.POSITIVE_INFINITY;
        float minY = Float.POSITIVE_INFINITY;
        float maxX = Float.NEGATIVE_INFINITY;
        float maxY = Float.NEGATIVE_INFINITY;
        Vector2f corner = new Vector2f();
        float[][] corners = {{x0, y0}, {x1, y0}, {x1, y1}, {x0, y1}};
        for (float[] c : corners) {
            pose.transformPosition(c[0], c[1], corner);
            minX = Math.min(minX, corner.x);
            minY = Math.min(minY, corner.y);
            maxX = Math.max(maxX, corner.x);
            maxY = Math.max(maxY, corner.y);
        }
        int left = (int) Math.floor(minX);
        int top = (int) Math.floor(minY);
        ScreenRectangle rectangle = new ScreenRectangle(left, top,
                (int) Math.ceil(maxX) - left, (int) Math.ceil(maxY) - top);
        return scissor == null ? rectangle : scissor.intersection(rectangle);
    }
}
