// Host stand-in for Minecraft's net.minecraft.client.multiplayer.PlayerInfo: not the real class; only what WalksyLib calls.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

/** A player listed on the server (the tab list). */
public class PlayerInfo {
    private final GameProfile profile;

    public PlayerInfo(GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile getProfile() {
        return this.profile;
    }
}
