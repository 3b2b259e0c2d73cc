// Host stand-in for Minecraft's net.minecraft.world.level.Level: not the real class; only what WalksyLib calls.
package net.minecraft.world.level;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.RegistryAccess;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/** A world: its entities and players, its registries and its clock. */
public abstract class Level {
    public final RandomSource random = RandomSource.create();
    private final boolean isClientSide;
    private long gameTime;

    protected Level(boolean isClientSide) {
        this.isClientSide = isClientSide;
    }

    public abstract List<? extends Player> players();

    @Nullable
    public abstract Entity getEntity(int id);

    public abstract RegistryAccess registryAccess();

    @Nullable
    public Player getPlayerByUUID(UUID uuid) {
        for (Player player : this.players()) {
            if (uuid.equals(player.getUUID())) return player;
        }
        return null;
    }

    public boolean isClientSide() {
        return this.isClientSide;
    }

    public long getGameTime() {
        return this.gameTime;
    }

    protected void advanceGameTime() {
        this.gameTime++;
    }
}
