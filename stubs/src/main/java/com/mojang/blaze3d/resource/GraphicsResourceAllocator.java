// Host stand-in for Mojang's blaze3d com.mojang.blaze3d.resource.GraphicsResourceAllocator: not the real class; only what WalksyLib calls.
package com.mojang.blaze3d.resource;

/** Hands out graphics resources by descriptor. */
public interface GraphicsResourceAllocator {
    /** The allocator that keeps no pool. */
    GraphicsResourceAllocator UNPOOLED = new GraphicsResourceAllocator() {
    };
}
