package main.walksy.lib.core.render.font.msdf;

import java.util.List;

import main.walksy.lib.core.render.gpu.WLBlend;
import main.walksy.lib.core.render.gpu.WLPipelineSpec;
import main.walksy.lib.core.render.gpu.WLVertexFormat;

/** Builds an MSDF text pipeline spec for a fragment program and its uniforms. */
final class TextRenderPipelines {
	private TextRenderPipelines() {
	}

	/**
	 * The vertex program is always core/msdf_text, and Sampler0 is the only sampler, matching the
	 * texture bound in MsdfRenderQueue.
	 */
	static WLPipelineSpec spec(String pipelineName, String fragmentShader, String... uniforms) {
		return new WLPipelineSpec(
			pipelineName,
			"core/msdf_text",
			"program/" + fragmentShader,
			WLVertexFormat.POSITION_TEX_COLOR,
			WLBlend.TRANSLUCENT,
			List.of(uniforms),
			List.of("Sampler0")
		);
	}
}
