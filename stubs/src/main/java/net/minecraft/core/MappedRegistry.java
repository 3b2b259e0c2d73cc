// Host stand-in for Minecraft's net.minecraft.core.MappedRegistry: not the real class; only what WalksyLib calls.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

import org.jetbrains.annotations.Nullable;

/** A registry backed by maps, in registration order. */
public class MappedRegistry<T> implements WritableRegistry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new LinkedHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return this.key;
    }

    @Override
    public synchronized Holder.Reference<T> register(ResourceKey<T> key, T value) {
        // No frozen state is kept, so entries can be added at any time; Minecraft's MappedRegistry
        // throws once the registry has been frozen.
        if (!key.registry().equals(this.key.identifier())) {
            throw new IllegalArgumentException("Key " + key + " does not belong to registry " + this.key.identifier());
        }
        if (this.byId.containsKey(key.identifier())) {
            throw new IllegalStateException("Adding duplicate key '" + key + "' to registry");
        }
        if (this.byValue.containsKey(value)) {
            throw new IllegalStateException("Adding duplicate value '" + value + "' to registry");
        }
        Holder.Reference<T> holder = Holder.Reference.create(this, key, value);
        this.byId.put(key.identifier(), holder);
        this.byValue.put(value, holder);
        return holder;
    }

    @Override
    @Nullable
    public Identifier getKey(T value) {
        Holder.Reference<T> holder = this.byValue.get(value);
        return holder == null ? null : holder.key().identifier();
    }

    @Override
    @Nullable
    public T getValue(@Nullable Identifier id) {
        Holder.Reference<T> holder = id == null ? null : this.byId.get(id);
        return holder == null ? null : holder.value();
    }

    @Override
    public Optional<Holder.Reference<T>> get(Identifier id) {
        return Optional.ofNullable(this.byId.get(id));
    }

    @Override
    public Optional<Holder.Reference<T>> get(ResourceKey<T> key) {
        return key.registry().equals(this.key.identifier()) ? this.get(key.identifier()) : Optional.empty();
    }

    /** The tag's set, created (unbound) if this registry doesn't know it yet. */
    public synchronized HolderSet.Named<T> getOrCreateTag(TagKey<T> tag) {
        return this.tags.computeIfAbsent(tag, key -> new HolderSet.Named<>(this, key));
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> holder = this.byValue.get(value);
        return holder != null ? holder : Holder.direct(value);
    }

    @Override
    public Stream<Holder.Reference<T>> listElements() {
        return new ArrayList<>(this.byId.values()).stream();
    }

    @Override
    public Stream<HolderSet.Named<T>> listTags() {
        return this.getTags();
    }

    @Override
    public Stream<HolderSet.Named<T>> getTags() {
        return new ArrayList<>(this.tags.values()).stream();
    }

    @Override
    public PendingTags<T> prepareTagReload(Map<TagKey<T>, List<Holder<T>>> loaded) {
        Map<TagKey<T>, List<Holder<T>>> copy = new LinkedHashMap<>(loaded);
        return new PendingTags<>() {
            @Override
            public void apply() {
                MappedRegistry.this.bindTags(copy);
            }
        };
    }

    /** Replaces every tag's contents with {@code loaded}; tags not in it become empty. */
    public synchronized void bindTags(Map<TagKey<T>, List<Holder<T>>> loaded) {
        for (HolderSet.Named<T> existing : this.tags.values()) {
            if (!loaded.containsKey(existing.key())) existing.bind(List.of());
        }
        for (Map.Entry<TagKey<T>, List<Holder<T>>> entry : loaded.entrySet()) {
            // Only the named sets get their members here, because a holder in this stub records no
            // tags; Minecraft also binds each entry's own tag set, which Holder.is(TagKey) reads.
            this.tags.computeIfAbsent(entry.getKey(), tag -> new HolderSet.Named<>(this, tag)).bind(entry.getValue());
        }
    }

    @Override
    public Iterator<T> iterator() {
        return this.byId.values().stream().map(Holder.Reference::value).toList().iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + this.key.identifier() + "]";
    }
}
