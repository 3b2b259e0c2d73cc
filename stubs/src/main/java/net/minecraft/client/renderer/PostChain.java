// Host stand-in for Minecraft's net.minecraft.client.renderer.PostChain: not the real class; only what WalksyLib calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.resource.GraphicsResourceAllocator;

import net.minecraft.resources.Identifier;

/** A post-processing effect (e.g. the background blur) over a render target. It applies nothing. */
public class PostChain {
    public PostChain(Identifier id) {
    }

    public void process(RenderTarget target, GraphicsResourceAllocator resourceAllocator) {
    }
}
