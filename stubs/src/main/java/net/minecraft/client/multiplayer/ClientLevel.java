// Host stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel: not the real class; only what WalksyLib calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** The client's copy of the world it is connected to: the entities it was told about, by id. */
public class ClientLevel extends Level {
    private final ClientPacketListener connection;
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final List<AbstractClientPlayer> players = new ArrayList<>();

    public ClientLevel(ClientPacketListener connection) {
        this.connection = connection;
    }

    /** Adds (or replaces, by id) an entity; players also join {@link #players()}. */
    public void addEntity(Entity entity) {
        this.removeEntity(entity.getId());
        this.entities.put(entity.getId(), entity);
        if (entity instanceof AbstractClientPlayer player) this.players.add(player);
    }

    public void removeEntity(int id) {
        Entity removed = this.entities.remove(id);
        if (removed != null) {
            this.players.remove(removed);
            removed.discard();
        }
    }

    @Override
    public List<AbstractClientPlayer> players() {
        return Collections.unmodifiableList(this.players);
    }

    /** Ticks every entity. */
    public void tickEntities() {
        for (Entity entity : new ArrayList<>(this.entities.values())) {
            if (!entity.isRemoved()) entity.tick();
        }
    }

    @Override
    public RegistryAccess registryAccess() {
        return this.connection.registryAccess();
    }
}
