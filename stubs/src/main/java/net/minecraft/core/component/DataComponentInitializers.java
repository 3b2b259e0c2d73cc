// Host stand-in for Minecraft's net.minecraft.core.component.DataComponentInitializers: not the real class; only what WalksyLib calls.
package net.minecraft.core.component;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

/**
 * The default components of registry entries (items), which may depend on other registries, so they
 * are computed against a {@link HolderLookup.Provider} and bound to the entries' holders afterwards.
 */
public final class DataComponentInitializers {
    private final List<Entry<?>> entries = new ArrayList<>();

    /** Computes an entry's components into the builder. */
    @FunctionalInterface
    public interface Initializer<T> {
        void run(DataComponentMap.Builder components, HolderLookup.Provider context, ResourceKey<T> key);
    }

    private record Entry<T>(ResourceKey<T> key, Initializer<T> initializer) {}

    public synchronized <T> void add(ResourceKey<T> key, Initializer<T> initializer) {
        this.entries.add(new Entry<>(key, initializer));
    }

    /** Computes every entry's components; nothing is bound until each result is applied. */
    public synchronized List<PendingComponents<?>> build(HolderLookup.Provider context) {
        List<PendingComponents<?>> pending = new ArrayList<>(this.entries.size());
        for (Entry<?> entry : this.entries) {
            build(entry, context).ifPresent(pending::add);
        }
        return pending;
    }

    private static <T> Optional<PendingComponents<T>> build(Entry<T> entry, HolderLookup.Provider context) {
        Optional<Holder.Reference<T>> holder = findHolder(entry.key(), context);
        if (holder.isEmpty()) return Optional.empty();
        DataComponentMap.Builder components = DataComponentMap.builder();
        entry.initializer().run(components, context, entry.key());
        return Optional.of(new PendingComponents<>(holder.get(), components.build()));
    }

    /** The entry's holder in the context's registry of the same key, else in the built-in one. */
    @SuppressWarnings("unchecked")
    private static <T> Optional<Holder.Reference<T>> findHolder(ResourceKey<T> key, HolderLookup.Provider context) {
        ResourceKey<? extends Registry<T>> registryKey = (ResourceKey<? extends Registry<T>>) (Object)
                ResourceKey.createRegistryKey(key.registry());
        Optional<Holder.Reference<T>> viaContext = context.<T>lookup(registryKey).flatMap(lookup -> lookup.get(key));
        if (viaContext.isPresent()) return viaContext;
        Registry<T> builtIn = (Registry<T>) BuiltInRegistries.REGISTRY.getValue(key.registry());
        return builtIn == null ? Optional.empty() : builtIn.get(key);
    }

    /** Computed components for one holder. */
    public record PendingComponents<T>(Holder.Reference<T> holder, DataComponentMap components) {
        public void apply() {
            this.holder.bindComponents(this.components);
        }
    }
}
