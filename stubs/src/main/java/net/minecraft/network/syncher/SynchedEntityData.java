// Host stand-in for Minecraft's net.minecraft.network.syncher.SynchedEntityData: not the real class; only what WalksyLib calls.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

/** An entity's synced values, keyed by accessor; a value must be defined before it is read or set. */
public final class SynchedEntityData {
    private final Map<Integer, Object> values = new HashMap<>();

    public <T> void define(EntityDataAccessor<T> accessor, T value) {
        if (this.values.containsKey(accessor.id())) {
            throw new IllegalArgumentException("Duplicate id value for " + accessor.id() + "!");
        }
        this.values.put(accessor.id(), value);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        if (!this.values.containsKey(accessor.id())) {
            throw new IllegalArgumentException("Unknown data accessor " + accessor.id());
        }
        return (T) this.values.get(accessor.id());
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        Object old = this.get(accessor);
        if (!java.util.Objects.equals(old, value)) {
            // Minecraft also marks the change dirty and notifies the entity.
            this.values.put(accessor.id(), value);
        }
    }
}
