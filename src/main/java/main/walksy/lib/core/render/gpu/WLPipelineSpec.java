package main.walksy.lib.core.render.gpu;

import java.util.List;

/**
 * What a {@link WLPipeline} is built from: its name, the {@code walksylib} vertex and fragment shaders, vertex
 * format, blending, and the names of the uniform blocks and samplers it binds.
 */
public record WLPipelineSpec(String name, String vertexShader, String fragmentShader, WLVertexFormat format,
        WLBlend blend, List<String> uniforms, List<String> samplers) {
}
