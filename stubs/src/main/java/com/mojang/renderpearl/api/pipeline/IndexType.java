// Host stand-in for Mojang's renderpearl com.mojang.renderpearl.api.pipeline.IndexType: not the real class; only what WalksyLib calls.
package com.mojang.renderpearl.api.pipeline;

public enum IndexType {
    SHORT(2),
    INT(4);

    private final int bytes;

    IndexType(int bytes) {
        this.bytes = bytes;
    }

    public int bytes() {
        return this.bytes;
    }

    /** The smallest type that can index {@code vertexCount} vertices. */
    public static IndexType least(int vertexCount) {
        return vertexCount <= 0x10000 ? SHORT : INT;
    }
}
