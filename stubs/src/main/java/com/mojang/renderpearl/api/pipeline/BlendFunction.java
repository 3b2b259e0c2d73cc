// Host stand-in for Mojang's renderpearl com.mojang.renderpearl.api.pipeline.BlendFunction: not the real class; only what WalksyLib calls.
package com.mojang.renderpearl.api.pipeline;

/** Colour and alpha blend factors. */
public record BlendFunction(Factor sourceColor, Factor destColor, Factor sourceAlpha, Factor destAlpha) {
    public static final BlendFunction TRANSLUCENT = new BlendFunction(
            Factor.SRC_ALPHA, Factor.ONE_MINUS_SRC_ALPHA, Factor.ONE, Factor.ONE_MINUS_SRC_ALPHA);
    public static final BlendFunction TRANSLUCENT_PREMULTIPLIED_ALPHA = new BlendFunction(
            Factor.ONE, Factor.ONE_MINUS_SRC_ALPHA, Factor.ONE, Factor.ONE_MINUS_SRC_ALPHA);
    public static final BlendFunction INVERT = new BlendFunction(
            Factor.ONE_MINUS_DST_COLOR, Factor.ONE_MINUS_SRC_COLOR, Factor.ONE, Factor.ZERO);

    public enum Factor {
        ZERO,
        ONE,
        SRC_COLOR,
        ONE_MINUS_SRC_COLOR,
        SRC_ALPHA,
        ONE_MINUS_SRC_ALPHA,
        DST_COLOR,
        ONE_MINUS_DST_COLOR,
        DST_ALPHA,
        ONE_MINUS_DST_ALPHA
    }
}
