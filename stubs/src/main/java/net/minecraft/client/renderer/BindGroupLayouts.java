// Host stand-in for Minecraft's net.minecraft.client.renderer.BindGroupLayouts: not the real class; only what WalksyLib calls.
package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.pipeline.BindGroupLayout;

/** The shared bind groups the game's pipelines are built from. */
public final class BindGroupLayouts {
    public static final BindGroupLayout PROJECTION = BindGroupLayout.builder("Projection")
            .withUniformBuffer("Projection").build();
    public static final BindGroupLayout DYNAMIC_TRANSFORMS = BindGroupLayout.builder("DynamicTransforms")
            .withUniformBuffer("DynamicTransforms").build();
    public static final BindGroupLayout SAMPLER0 = BindGroupLayout.builder("Sampler0")
            .withSampledTexture("Sampler0").build();

    private BindGroupLayouts() {
    }
}
