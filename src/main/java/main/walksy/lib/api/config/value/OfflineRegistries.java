package main.walksy.lib.api.config.value;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.platform.WLRegistries;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.registries.VanillaRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.CloseableResourceManager;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * The vanilla registries without a world, for the item and enchantment editors on the title screen.
 * Built once, on first use or ahead of it through {@link #warm()}: the vanilla registry lookup, the
 * vanilla tags applied to the built-in registries, the items' data components bound against the
 * lookup, and the enchantment tags kept by id.
 */
public final class OfflineRegistries {

    private boolean built;
    private HolderLookup.Provider provider;
    private Map<TagKey<Enchantment>, Set<Identifier>> enchantmentTags = Map.of();

    /** The vanilla registries, or {@code null} when they could not be built. */
    public synchronized HolderLookup.Provider provider() {
        // Synchronized so that warm() and a first caller build only once; a caller arriving during
        // warm() waits for it. built is set before building, so a failed build isn't retried and
        // the provider stays null.
        if (!this.built) {
            this.built = true;
            this.build();
        }
        return this.provider;
    }

    /** Starts building in the background, so the first editor doesn't wait for it. */
    public void warm() {
        // Runs on the common pool. build() catches and logs runtime failures itself.
        CompletableFuture.runAsync(this::provider);
    }

    /** The ids of the enchantments in a vanilla enchantment tag; empty when unknown. */
    public Collection<Identifier> enchantmentsInTag(TagKey<Enchantment> tag) {
        // Forces the build first. The tags stay empty when the build failed.
        this.provider();
        return this.enchantmentTags.getOrDefault(tag, Set.of());
    }

    private void build() {
        // The resource manager is closed once the tags are read, whether the build succeeds or
        // not.
        try (CloseableResourceManager resources = WLRegistries.vanillaServerData()) {
            HolderLookup.Provider lookup = VanillaRegistries.createLookup();
            WLRegistries.loadVanillaTags(resources).run();
            WLRegistries.bindComponents(lookup);

            Map<TagKey<Enchantment>, Set<Identifier>> tags = new HashMap<>();
            Map<TagKey<Enchantment>, List<Holder<Enchantment>>> loaded =
                    WLRegistries.loadEnchantmentTags(resources, lookup.lookupOrThrow(Registries.ENCHANTMENT));
            loaded.forEach((tag, members) -> {
                Set<Identifier> ids = new HashSet<>();
                for (Holder<Enchantment> member : members) {
                    // A holder without a key is skipped.
                    member.unwrapKey().ifPresent(key -> ids.add(key.identifier()));
                }
                tags.put(tag, ids);
            });

            // Both fields are set only after every step succeeded, so a failure leaves the empty
            // tag map and a null provider.
            this.enchantmentTags = tags;
            this.provider = lookup;
        } catch (RuntimeException e) {
            WalksyLib.getLogger().err("Could not build the offline registries; item and enchantment editing needs a world", e);
        }
    }
}
