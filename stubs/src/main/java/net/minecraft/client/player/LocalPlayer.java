// Host stand-in for Minecraft's net.minecraft.client.player.LocalPlayer: not the real class; only what WalksyLib calls.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;

/** This client's own player. */
public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(ClientLevel level, ClientPacketListener connection) {
        super(level, connection.getLocalGameProfile());
    }

    @Override
    public void tick() {
        super.tick();
    }
}
