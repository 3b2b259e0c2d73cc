// Host stand-in for Mojang's renderpearl com.mojang.renderpearl.api.pipeline.PrimitiveTopology: not the real class; only what WalksyLib calls.
package com.mojang.renderpearl.api.pipeline;

public enum PrimitiveTopology {
    POINTS,
    LINES,
    LINE_STRIP,
    TRIANGLES,
    TRIANGLE_STRIP,
    TRIANGLE_FAN,
    /** Four vertices per quad, drawn as two triangles (six indices). */
    QUADS;
}
