// Host stand-in for Minecraft's net.minecraft.core.component.PatchedDataComponentMap: not the real class; only what WalksyLib calls.
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/** A prototype map plus the changes made on top of it. */
public final class PatchedDataComponentMap implements DataComponentMap {
    private final DataComponentMap prototype;
    private final Map<DataComponentType<?>, Optional<?>> patch = new LinkedHashMap<>();

    public PatchedDataComponentMap(DataComponentMap prototype) {
        this.prototype = prototype;
    }

    @Override
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        Optional<?> changed = this.patch.get(type);
        if (changed != null) return (T) changed.orElse(null);
        return this.prototype.get(type);
    }

    /** Sets a value (null removes it); returns the previous value. */
    @Nullable
    public <T> T set(DataComponentType<T> type, @Nullable T value) {
        T previous = this.get(type);
        if (value == null) {
            this.remove(type);
        } else if (value.equals(this.prototype.get(type))) {
            this.patch.remove(type);
        } else {
            this.patch.put(type, Optional.of(value));
        }
        return previous;
    }

    @Nullable
    public <T> T remove(DataComponentType<? extends T> type) {
        T previous = this.get(type);
        if (this.prototype.has(type)) this.patch.put(type, Optional.empty());
        else this.patch.remove(type);
        return previous;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void applyPatch(DataComponentPatch patch) {
        for (Map.Entry<DataComponentType<?>, Optional<?>> entry : patch.entrySet()) {
            DataComponentType type = entry.getKey();
            if (entry.getValue().isPresent()) this.set(type, entry.getValue().get());
            else this.remove(type);
        }
    }

    /** What differs from the prototype. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public DataComponentPatch asPatch() {
        DataComponentPatch.Builder builder = DataComponentPatch.builder();
        for (Map.Entry<DataComponentType<?>, Optional<?>> entry : this.patch.entrySet()) {
            DataComponentType type = entry.getKey();
            if (entry.getValue().isPresent()) builder.set(type, entry.getValue().get());
            else builder.remove(type);
        }
        return builder.build();
    }

    public PatchedDataComponentMap copy() {
        PatchedDataComponentMap copy = new PatchedDataComponentMap(this.prototype);
        copy.patch.putAll(this.patch);
        return copy;
    }

    @Override
    public Set<DataComponentType<?>> keySet() {
        Set<DataComponentType<?>> keys = new LinkedHashSet<>(this.prototype.keySet());
        for (Map.Entry<DataComponentType<?>, Optional<?>> entry : this.patch.entrySet()) {
            if (entry.getValue().isPresent()) keys.add(entry.getKey());
            else keys.remove(entry.getKey());
        }
        return keys;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof PatchedDataComponentMap map
                && this.prototype.equals(map.prototype) && this.patch.equals(map.patch);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.prototype, this.patch);
    }

    @Override
    public String toString() {
        return "{" + this.prototype + " + " + this.patch + "}";
    }
}
