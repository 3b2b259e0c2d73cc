// Host stand-in for Minecraft's net.minecraft.core.component.DataComponentPatch: not the real class; only what WalksyLib calls.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtCodec;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;

/**
 * Changes to a prototype component map: a value per added/changed type, or empty for a removed one.
 * Saved as a compound {@code {"minecraft:damage": 3, "!minecraft:lore": {}}}.
 */
public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());

    public static final Codec<DataComponentPatch> CODEC = NbtCodec.of(DataComponentPatch::decode, DataComponentPatch::encode);

    private static final String REMOVED_PREFIX = "!";

    private final Map<DataComponentType<?>, Optional<?>> map;

    DataComponentPatch(Map<DataComponentType<?>, Optional<?>> map) {
        this.map = Collections.unmodifiableMap(new LinkedHashMap<>(map));
    }

    public Set<Map.Entry<DataComponentType<?>, Optional<?>>> entrySet() {
        return this.map.entrySet();
    }

    public boolean isEmpty() {
        return this.map.isEmpty();
    }

    public static Builder builder() {
        return new Builder();
    }

    private static DataResult<DataComponentPatch> decode(Tag tag, NbtCodec.Context context) {
        if (!(tag instanceof CompoundTag compound)) return DataResult.error(() -> "Not a map: " + tag);
        Builder builder = builder();
        for (String key : compound.keySet()) {
            boolean removed = key.startsWith(REMOVED_PREFIX);
            String idText = removed ? key.substring(REMOVED_PREFIX.length()) : key;
            Identifier id = Identifier.tryParse(idText);
            if (id == null) return DataResult.error(() -> "Invalid component id: " + idText);
            DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(id);
            if (type == null) return DataResult.error(() -> "No key " + id + " in registry minecraft:data_component_type");
            if (type.isTransient()) return DataResult.error(() -> "Encountered transient component " + id);
            if (removed) {
                builder.map.put(type, Optional.empty());
                continue;
            }
            DataResult<?> value = NbtCodec.decode(type.codecOrThrow(), compound.get(key), context);
            if (value.isError()) {
                String message = value.error().map(DataResult.Error::message).orElse("?");
                return DataResult.error(() -> "Failed to parse " + id + ": " + message);
            }
            builder.map.put(type, value.result());
        }
        return DataResult.success(builder.build());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static DataResult<Tag> encode(DataComponentPatch patch, NbtCodec.Context context) {
        CompoundTag out = new CompoundTag();
        for (Map.Entry<DataComponentType<?>, Optional<?>> entry : patch.map.entrySet()) {
            DataComponentType type = entry.getKey();
            if (type.isTransient()) continue;
            Identifier id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
            if (id == null) return DataResult.error(() -> "Unregistered component " + type);
            if (entry.getValue().isEmpty()) {
                out.put(REMOVED_PREFIX + id, new CompoundTag());
                continue;
            }
            DataResult<Tag> value = NbtCodec.encode(type.codecOrThrow(), entry.getValue().get(), context);
            if (value.isError()) return value;
            out.put(id.toString(), value.result().orElseThrow());
        }
        return DataResult.success(out);
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof DataComponentPatch patch && this.map.equals(patch.map);
    }

    @Override
    public int hashCode() {
        return this.map.hashCode();
    }

    @Override
    public String toString() {
        return this.map.toString();
    }

    public static final class Builder {
        private final Map<DataComponentType<?>, Optional<?>> map = new LinkedHashMap<>();

        public <T> Builder set(DataComponentType<T> type, T value) {
            this.map.put(type, Optional.of(value));
            return this;
        }

        public <T> Builder remove(DataComponentType<T> type) {
            this.map.put(type, Optional.empty());
            return this;
        }

        public DataComponentPatch build() {
            return this.map.isEmpty() ? EMPTY : new DataComponentPatch(this.map);
        }
    }
}
