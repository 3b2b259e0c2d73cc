// Host stand-in for Minecraft's net.minecraft.client.renderer.state.gui.GlyphRenderState: not the real class; only what WalksyLib calls.
package net.minecraft.client.renderer.state.gui;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.gui.font.TextRenderable;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2f;
import org.joml.Matrix4f;

/** A prepared glyph placed in the GUI under a pose. */
public record GlyphRenderState(Matrix3x2f pose, TextRenderable renderable, @Nullable ScreenRectangle scissorArea)
        implements GuiElementRenderState {
    /** Full-bright packed light. */
    private static final int FULL_BRIGHT = 0xF000F0;

    @Override
    public void buildVertices(VertexConsumer consumer) {
        Matrix3x2f p = this.pose;
        Matrix4f pose = new Matrix4f(
                p.m00(), p.m01(), 0.0F, 0.0F,
                p.m10(), p.m11(), 0.0F, 0.0F,
                0.0F, 0.0F, 1.0F, 0.0F,
                p.m20(), p.m21(), 0.0F, 1.0F);
        this.renderable.render(pose, consumer, FULL_BRIGHT, true);
    }

    @Override
    public RenderPipeline pipeline() {
        return this.renderable.guiPipeline();
    }

    @Override
    public TextureSetup textureSetup() {
        return this.renderable.textureSetup();
    }

    @Override
    @Nullable
    public ScreenRectangle bounds() {
        return GuiElementRenderState.boundsOf(this.renderable.left(), this.renderable.top(),
                this.renderable.right(), this.renderable.bottom(), this.pose, this.scissorArea);
    }
}
