// Host stand-in for Mojang's renderpearl com.mojang.renderpearl.api.textures.FilterMode: not the real class; only what WalksyLib calls.
package com.mojang.renderpearl.api.textures;

public enum FilterMode {
    NEAREST,
    LINEAR
}
