// Host stand-in for Minecraft's net.minecraft.core.Registry: not the real class; only what WalksyLib calls.
package net.minecraft.core;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

import org.jetbrains.annotations.Nullable;

/** Values registered under ids, with their holders and tags. */
public interface Registry<T> extends HolderLookup.RegistryLookup<T>, Iterable<T> {
    @Override
    ResourceKey<? extends Registry<T>> key();

    @Nullable
    Identifier getKey(T value);

    @Nullable
    T getValue(@Nullable Identifier id);

    Optional<Holder.Reference<T>> get(Identifier id);

    /** The value's registry holder, or a direct holder when it isn't registered here. */
    Holder<T> wrapAsHolder(T value);

    /** The tags currently known to this registry. */
    Stream<HolderSet.Named<T>> getTags();

    /** Tag contents to install; nothing changes until {@link PendingTags#apply()}. */
    PendingTags<T> prepareTagReload(Map<TagKey<T>, List<Holder<T>>> tags);

    default Stream<T> stream() {
        return StreamSupport.stream(this.spliterator(), false);
    }

    static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        return register(registry, ResourceKey.create(registry.key(), id), value);
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        ((WritableRegistry<V>) registry).register(key, value);
        return value;
    }

    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceKey<T> key, T value) {
        return ((WritableRegistry<T>) registry).register(key, value);
    }

    /** Loaded tags waiting to be bound to their registry. */
    interface PendingTags<T> {
        void apply();
    }
}
