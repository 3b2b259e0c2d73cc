// Host stand-in for Minecraft's net.minecraft.client.renderer.RenderPipelines: not the real class; only what WalksyLib calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.resources.Identifier;

/** The game's GUI pipelines, described (never compiled). */
public final class RenderPipelines {
    public static final RenderPipeline GUI = gui("pipeline/gui", "core/gui",
            DefaultVertexFormat.POSITION_COLOR, BlendFunction.TRANSLUCENT, false);
    public static final RenderPipeline GUI_INVERT = gui("pipeline/gui_invert", "core/gui",
            DefaultVertexFormat.POSITION_COLOR, BlendFunction.INVERT, false);
    public static final RenderPipeline GUI_TEXTURED = gui("pipeline/gui_textured", "core/position_tex_color",
            DefaultVertexFormat.POSITION_TEX_COLOR, BlendFunction.TRANSLUCENT, true);
    public static final RenderPipeline GUI_TEXTURED_PREMULTIPLIED_ALPHA = gui("pipeline/gui_textured_premultiplied_alpha",
            "core/position_tex_color", DefaultVertexFormat.POSITION_TEX_COLOR,
            BlendFunction.TRANSLUCENT_PREMULTIPLIED_ALPHA, true);
    public static final RenderPipeline GUI_TEXT_GRAYSCALE = gui("pipeline/gui_text_grayscale", "core/rendertype_text_intensity",
            DefaultVertexFormat.POSITION_TEX_COLOR, BlendFunction.TRANSLUCENT, true);

    private RenderPipelines() {
    }

    private static RenderPipeline gui(String location, String shader, VertexFormat format, BlendFunction blend,
                                      boolean textured) {
        RenderPipeline.Builder builder = RenderPipeline.builder()
                .withLocation(Identifier.withDefaultNamespace(location))
                .withVertexShader(Identifier.withDefaultNamespace(shader))
                .withFragmentShader(Identifier.withDefaultNamespace(shader))
                .withBindGroupLayout(BindGroupLayouts.PROJECTION)
                .withBindGroupLayout(BindGroupLayouts.DYNAMIC_TRANSFORMS);
        if (textured) {
            builder.withBindGroupLayout(BindGroupLayouts.SAMPLER0);
        }
        return builder
                .withVertexBinding(0, format)
                .withPrimitiveTopology(PrimitiveTopology.QUADS)
                .withColorTargetState(new ColorTargetState(blend))
                .build();
    }
}
