// Host stand-in for Mojang's renderpearl com.mojang.renderpearl.api.pipeline.ColorTargetState: not the real class; only what WalksyLib calls.
package com.mojang.renderpearl.api.pipeline;

import org.jetbrains.annotations.Nullable;

/** How a pipeline writes its colour target: optional blending and a channel write mask. */
public record ColorTargetState(@Nullable BlendFunction blendFunction, int writeMask) {
    public static final int WRITE_RED = 1;
    public static final int WRITE_GREEN = 2;
    public static final int WRITE_BLUE = 4;
    public static final int WRITE_ALPHA = 8;
    public static final int WRITE_ALL = WRITE_RED | WRITE_GREEN | WRITE_BLUE | WRITE_ALPHA;

    /** No blending, all channels written. */
    public static final ColorTargetState OPAQUE = new ColorTargetState(null, WRITE_ALL);

    public ColorTargetState(@Nullable BlendFunction blendFunction) {
        this(blendFunction, WRITE_ALL);
    }
}
