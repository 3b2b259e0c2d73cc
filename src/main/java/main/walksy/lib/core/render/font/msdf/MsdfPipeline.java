package main.walksy.lib.core.render.font.msdf;

import main.walksy.lib.core.render.WLRenderSystem;
import main.walksy.lib.core.render.gpu.WLPipeline;
import main.walksy.lib.core.render.gpu.WLPipelineSpec;

/**
 * The MSDF text {@link WLPipeline}, resolved at draw time.
 */
final class MsdfPipeline {

    /**
     * Declares the uniforms Projection, DynamicTransforms and MsdfParams that a pass using this
     * pipeline binds.
     */
    private static final WLPipelineSpec SPEC = TextRenderPipelines.spec("msdf_text", "msdf_text",
            "Projection", "DynamicTransforms", "MsdfParams");

    private MsdfPipeline() {
    }

    /**
     * Returns the pipeline for the MSDF text spec.
     */
    static WLPipeline get() {
        // Resolved on every call; nothing is cached here.
        return WLRenderSystem.pipeline(SPEC);
    }

}
