// Host stand-in for Mojang's renderpearl com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline: not the real class; only what WalksyLib calls.
package com.mojang.renderpearl.api.pipeline;

/** A pipeline as the device holds it; nothing is compiled, shader sources are not read. */
public record CompiledRenderPipeline(RenderPipeline info) {
}
