// Host stand-in for Minecraft's net.minecraft.client.renderer.rendertype.RenderType: not the real class; only what WalksyLib calls.
package net.minecraft.client.renderer.rendertype;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

/** A named way of drawing world geometry: the pipeline it is drawn with. */
public class RenderType {
    private final String name;
    private final RenderPipeline pipeline;

    protected RenderType(String name, RenderPipeline pipeline) {
        this.name = name;
        this.pipeline = pipeline;
    }

    public static RenderType create(String name, RenderPipeline pipeline) {
        return new RenderType(name, pipeline);
    }

    public String name() {
        return this.name;
    }

    public RenderPipeline pipeline() {
        return this.pipeline;
    }

    @Override
    public String toString() {
        return "RenderType[" + this.name + "]";
    }
}
