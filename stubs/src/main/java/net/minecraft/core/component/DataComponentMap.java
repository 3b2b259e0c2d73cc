// Host stand-in for Minecraft's net.minecraft.core.component.DataComponentMap: not the real class; only what WalksyLib calls.
package net.minecraft.core.component;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.jetbrains.annotations.Nullable;

/** Component values by type. */
public interface DataComponentMap extends Iterable<TypedDataComponent<?>> {
    DataComponentMap EMPTY = new Simple(Map.of());

    @Nullable
    <T> T get(DataComponentType<? extends T> type);

    Set<DataComponentType<?>> keySet();

    default <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = this.get(type);
        return value != null ? value : fallback;
    }

    default boolean has(DataComponentType<?> type) {
        return this.get(type) != null;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    default Stream<TypedDataComponent<?>> stream() {
        return this.keySet().stream().map(type -> new TypedDataComponent(type, this.get(type)));
    }

    @Override
    default java.util.Iterator<TypedDataComponent<?>> iterator() {
        return this.stream().toList().iterator();
    }

    static Builder builder() {
        return new Builder();
    }

    /** Collects values; a later set of the same type wins. */
    final class Builder {
        private final Map<DataComponentType<?>, Object> values = new LinkedHashMap<>();

        public <T> Builder set(DataComponentType<T> type, @Nullable T value) {
            if (value == null) this.values.remove(type);
            else this.values.put(type, value);
            return this;
        }

        public Builder addAll(DataComponentMap map) {
            for (TypedDataComponent<?> component : map) {
                this.values.put(component.type(), component.value());
            }
            return this;
        }

        public DataComponentMap build() {
            return this.values.isEmpty() ? EMPTY : new Simple(this.values);
        }
    }

    /** An unmodifiable map of values. */
    final class Simple implements DataComponentMap {
        private final Map<DataComponentType<?>, Object> values;

        Simple(Map<DataComponentType<?>, Object> values) {
            this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
        }

        @Override
        @Nullable
        @SuppressWarnings("unchecked")
        public <T> T get(DataComponentType<? extends T> type) {
            return (T) this.values.get(type);
        }

        @Override
        public Set<DataComponentType<?>> keySet() {
            return this.values.keySet();
        }

        @Override
        public boolean equals(Object other) {
            return this == other || other instanceof Simple simple && this.values.equals(simple.values);
        }

        @Override
        public int hashCode() {
            return this.values.hashCode();
        }

        @Override
        public String toString() {
            return this.values.toString();
        }
    }
}
