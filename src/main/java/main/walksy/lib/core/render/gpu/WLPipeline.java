package main.walksy.lib.core.render.gpu;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

/** A pipeline built by {@link WLGpu#pipeline} from a {@link WLPipelineSpec}. */
public record WLPipeline(RenderPipeline pipeline) {
}
