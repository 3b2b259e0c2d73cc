// Host stand-in for Minecraft's net.minecraft.client.multiplayer.MultiPlayerGameMode: not the real class; only what WalksyLib calls.
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/** The local player's actions on the server, made when it joins. There is no server here: an attack goes nowhere. */
public class MultiPlayerGameMode {
    /** The local player attacks {@code target}. */
    public void attack(Player player, Entity target) {
    }
}
