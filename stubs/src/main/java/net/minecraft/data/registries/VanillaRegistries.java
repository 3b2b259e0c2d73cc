// Host stand-in for Minecraft's net.minecraft.data.registries.VanillaRegistries: not the real class; only what WalksyLib calls.
package net.minecraft.data.registries;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;

/**
 * The vanilla registries without a world: every built-in registry plus freshly built data-driven
 * ones (the stand-in has one: enchantments).
 */
public final class VanillaRegistries {
    private VanillaRegistries() {}

    public static HolderLookup.Provider createLookup() {
        return createRegistryAccess();
    }

    /** Same as {@link #createLookup()}, typed as a registry access (what a connection hands out). */
    public static RegistryAccess.Frozen createRegistryAccess() {
        List<Registry<?>> registries = new ArrayList<>();
        BuiltInRegistries.REGISTRY.forEach(registries::add);
        // Only enchantments are built here; Minecraft's lookup also builds biomes, dimension types
        // and the other data-driven registries.
        MappedRegistry<Enchantment> enchantments = new MappedRegistry<>(Registries.ENCHANTMENT);
        Enchantments.bootstrap(enchantments);
        registries.add(enchantments);
        return new RegistryAccess.ImmutableRegistryAccess(registries);
    }
}
