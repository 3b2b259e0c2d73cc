// Host stand-in for Mojang's com.mojang.authlib.GameProfile: not the real class; only what WalksyLib uses.
package com.mojang.authlib;

import java.util.UUID;

// A player's id and name.
public record GameProfile(UUID id, String name) {
}
