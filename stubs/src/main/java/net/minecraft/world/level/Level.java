// Host stand-in for Minecraft's net.minecraft.world.level.Level: not the real class; only what WalksyLib calls.
package net.minecraft.world.level;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/** A world: its entities and players, and its registries. */
public abstract class Level {
    public abstract List<? extends Player> players();

    public abstract RegistryAccess registryAccess();

    @Nullable
    public Player getPlayerByUUID(UUID uuid) {
        for (Player player : this.players()) {
            if (uuid.equals(player.getUUID())) return player;
        }
        return null;
    }
}
