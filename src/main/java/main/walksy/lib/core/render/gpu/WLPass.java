package main.walksy.lib.core.render.gpu;

import java.nio.ByteBuffer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;

import org.jetbrains.annotations.Nullable;

/** A render pass onto one target, opened by {@link WLGpu#pass}; draws quads with the bound pipeline and resources. */
public final class WLPass implements AutoCloseable {
    private static final int QUAD_BYTES = 4 * 12;
    @Nullable
    private static WLVertexBuffer fullscreenQuad;

    private final RenderPass pass;

    WLPass(RenderPass pass) {
        this.pass = pass;
    }

    public void pipeline(WLPipeline pipeline) {
        this.pass.setPipeline(pipeline.pipeline());
    }

    public void uniform(String name, WLUniformBuffer buffer) {
        this.pass.setUniform(name, buffer.buffer);
    }

    public void transforms(WLTransform transform) {
        this.pass.setUniform("DynamicTransforms", transform.slice());
    }

    /** Binds the game's own uniforms (its projection) instead of WalksyLib's. */
    public void defaultUniforms() {
        RenderSystem.bindDefaultUniforms(this.pass);
    }

    /** Binds {@code texture} to {@code sampler}, read with {@code filter}, or with its own sampler when null. */
    public void texture(String sampler, WLTexture texture, @Nullable WLFilter filter) {
        WLTexture bound = filter == null ? texture : WLGpu.withFilter(texture, filter);
        this.pass.bindTexture(sampler, bound.view(), bound.sampler());
    }

    /** Scissor in target pixels from the bottom-left corner. */
    public void scissor(int x, int y, int width, int height) {
        this.pass.enableScissor(x, y, width, height);
    }

    public void noScissor() {
        this.pass.disableScissor();
    }

    /** Draws {@code vertexCount} vertices (four per quad) stored at {@code byteOffset} in {@code vertices}. */
    public void drawQuads(WLVertexBuffer vertices, int byteOffset, int byteLength, int vertexCount) {
        RenderSystem.AutoStorageIndexBuffer indices = RenderSystem.getSequentialBuffer(PrimitiveTopology.QUADS);
        int indexCount = vertexCount / 4 * 6;
        this.pass.setVertexBuffer(0, vertices.buffer);
        this.pass.setIndexBuffer(indices.getBuffer(indexCount), indices.type());
        this.pass.drawIndexed(byteOffset / (byteLength / vertexCount), 0, indexCount, 1);
    }

    /**
     * Draws the unit square (0,0)-(1,1) as one quad of {@link WLVertexFormat#POSITION} vertices; the vertex shader
     * spreads it over the whole target.
     */
    public void drawFullscreenQuad() {
        if (fullscreenQuad == null) {
            fullscreenQuad = new WLVertexBuffer("walksylib fullscreen quad");
            try (WLMapping map = fullscreenQuad.map(QUAD_BYTES)) {
                ByteBuffer data = map.data();
                data.putFloat(0f).putFloat(0f).putFloat(0f).putFloat(1f).putFloat(0f).putFloat(0f)
                        .putFloat(1f).putFloat(1f).putFloat(0f).putFloat(0f).putFloat(1f).putFloat(0f);
            }
        }
        drawQuads(fullscreenQuad, 0, QUAD_BYTES, 4);
    }

    @Override
    public void close() {
        this.pass.close();
    }
}
