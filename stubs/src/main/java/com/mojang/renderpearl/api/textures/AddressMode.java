// Host stand-in for Mojang's renderpearl com.mojang.renderpearl.api.textures.AddressMode: not the real class; only what WalksyLib calls.
package com.mojang.renderpearl.api.textures;

public enum AddressMode {
    REPEAT,
    CLAMP_TO_EDGE
}
