// Host stand-in for Mojang's renderpearl com.mojang.renderpearl.api.textures.TextureFormat: not the real class; only what WalksyLib calls.
package com.mojang.renderpearl.api.textures;

public enum TextureFormat {
    RGBA8(4),
    RED8(1),
    RED8I(1),
    DEPTH32(4);

    private final int pixelSize;

    TextureFormat(int pixelSize) {
        this.pixelSize = pixelSize;
    }

    public int pixelSize() {
        return this.pixelSize;
    }
}
