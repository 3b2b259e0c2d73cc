/*
 * Helpers that bring up vanilla registry data on the client. They build a resource manager over
 * the vanilla server data pack, load tags from it, and bind data components to registry entries.
 * loadVanillaTags separates loading from applying: tags for every registry reachable from
 * BuiltInRegistries.REGISTRY are loaded at call time, and the returned runnable applies them when
 * the caller chooses. loadEnchantmentTags only returns enchantment tag membership, resolved
 * through the given lookup, and applies nothing. The remaining methods read values straight from
 * holders and sound events.
 */
package main.walksy.lib.core.platform;

import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponentInitializers;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.ServerPacksSource;
import net.minecraft.server.packs.resources.CloseableResourceManager;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * Thin wrappers over the registry, tag and data-component initialization APIs.
 */
public final class WLRegistries {
    private WLRegistries() {}

    /** Builds the registry data-component initializers against {@code provider} and applies them. */
    public static void bindComponents(final HolderLookup.Provider provider) {
        // Building and applying happen in one pass here; no pending entries are kept for later.
        for (final DataComponentInitializers.PendingComponents<?> pending
                : BuiltInRegistries.DATA_COMPONENT_INITIALIZERS.build(provider)) {
            pending.apply();
        }
    }

    /** Vanilla server data pack as one resource manager. */
    public static CloseableResourceManager vanillaServerData() {
        // The returned manager is closeable, so the caller owns it and must close it once loading
        // is done.
        return new MultiPackResourceManager(
                PackType.SERVER_DATA,
                List.of(ServerPacksSource.createVanillaPackSource().fullResources()));
    }

    /**
     * Loads vanilla registry tags for the existing registries; the returned runnable
     * applies them.
     */
    public static Runnable loadVanillaTags(final ResourceManager resources) {
        // Loading reads the resource manager now. The runnable only walks the already-loaded
        // pending list, so it can still run after the manager is closed.
        final List<Registry.PendingTags<?>> pending = TagLoader.loadTagsForExistingRegistries(
                resources, RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY));
        return () -> {
            // Each pending entry is applied in the order the loader returned it.
            for (final var p : pending) {
                p.apply();
            }
        };
    }

    /**
     * Enchantment tag membership: {@code tag → members}, resolved against the given
     * enchantment lookup.
     */
    public static Map<TagKey<Enchantment>, List<Holder<Enchantment>>> loadEnchantmentTags(
            final ResourceManager resources, final HolderLookup.RegistryLookup<Enchantment> lookup) {
        // The same lookup is given as both getters to fromGetters, so every enchantment reference
        // in the tags resolves against it alone.
        return TagLoader.loadTagsForRegistry(
                resources, Registries.ENCHANTMENT, TagLoader.ElementLookup.fromGetters(
                        Registries.ENCHANTMENT, lookup, lookup));
    }

    /**
     * Lets callers check whether an item holder already has components, for example before
     * bindComponents has run, before reading components.
     */
    public static boolean componentsBound(final Holder.Reference<Item> holder) {
        return holder.areComponentsBound();
    }

    public static DataComponentMap components(final Holder.Reference<Item> holder) {
        return holder.components();
    }

    public static Identifier soundId(final SoundEvent sound) {
        return sound.location();
    }
}
