// Host stand-in for Minecraft's font glyph types (net.minecraft.client.gui.font): not the real class; only what WalksyLib calls.
package net.minecraft.client.gui.font;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.renderer.RenderPipelines;

import org.joml.Matrix4f;

/**
 * One character of prepared text as the stand-in font lays it out: its cell ({@code x}, {@code y},
 * {@code width}, {@code height}) in {@code argb}. There is no glyph atlas, so it emits its cell as a flat quad.
 */
public record PlainGlyph(int codepoint, float x, float y, float width, float height, int argb) implements TextRenderable {
    @Override
    public void render(Matrix4f pose, VertexConsumer consumer, int packedLight, boolean flat) {
        consumer.addVertex(pose, this.x, this.y, 0.0F).setColor(this.argb).setLight(packedLight);
        consumer.addVertex(pose, this.x, this.y + this.height, 0.0F).setColor(this.argb).setLight(packedLight);
        consumer.addVertex(pose, this.x + this.width, this.y + this.height, 0.0F).setColor(this.argb).setLight(packedLight);
        consumer.addVertex(pose, this.x + this.width, this.y, 0.0F).setColor(this.argb).setLight(packedLight);
    }

    @Override
    public RenderPipeline guiPipeline() {
        return RenderPipelines.GUI;
    }

    @Override
    public TextureSetup textureSetup() {
        return TextureSetup.noTexture();
    }

    @Override
    public float left() {
        return this.x;
    }

    @Override
    public float top() {
        return this.y;
    }

    @Override
    public float right() {
        return this.x + this.width;
    }

    @Override
    public float bottom() {
        return this.y + this.height;
    }
}
