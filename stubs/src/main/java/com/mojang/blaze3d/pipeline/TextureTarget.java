// Host stand-in for Mojang's blaze3d com.mojang.blaze3d.pipeline.TextureTarget: not the real class; only what WalksyLib calls.
package com.mojang.blaze3d.pipeline;

import org.jetbrains.annotations.Nullable;

/** An off-screen render target. */
public class TextureTarget extends RenderTarget {
    public TextureTarget(@Nullable String label, int width, int height, boolean useDepth) {
        super(label, useDepth);
        createBuffers(width, height);
    }
}
