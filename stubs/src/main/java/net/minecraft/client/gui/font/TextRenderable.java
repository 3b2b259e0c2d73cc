// Host stand-in for Minecraft's net.minecraft.client.gui.font.TextRenderable: not the real class; only what WalksyLib calls.
package net.minecraft.client.gui.font;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.gui.render.TextureSetup;

import org.joml.Matrix4f;

/** A piece of prepared text (a glyph, a background, an effect) that emits its own vertices. */
public interface TextRenderable {
    void render(Matrix4f pose, VertexConsumer consumer, int packedLight, boolean flat);

    RenderPipeline guiPipeline();

    TextureSetup textureSetup();

    float left();

    float top();

    float right();

    float bottom();
}
