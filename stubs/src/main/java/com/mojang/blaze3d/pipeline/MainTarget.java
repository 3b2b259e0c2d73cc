// Host stand-in for Mojang's blaze3d com.mojang.blaze3d.pipeline.MainTarget: not the real class; only what WalksyLib calls.
package com.mojang.blaze3d.pipeline;

/** The window's render target, with depth. */
public class MainTarget extends RenderTarget {
    public MainTarget(int width, int height) {
        super("Main", true);
        createBuffers(width, height);
    }
}
