// Host stand-in for Minecraft's net.minecraft.tags.EnchantmentTags: not the real class; only what WalksyLib calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.enchantment.Enchantment;

/** The enchantment tags the stand-in's enchantments use as exclusive sets. */
public final class EnchantmentTags {
    public static final TagKey<Enchantment> ARMOR_EXCLUSIVE = create("exclusive_set/armor");
    public static final TagKey<Enchantment> BOW_EXCLUSIVE = create("exclusive_set/bow");
    public static final TagKey<Enchantment> DAMAGE_EXCLUSIVE = create("exclusive_set/damage");
    public static final TagKey<Enchantment> MINING_EXCLUSIVE = create("exclusive_set/mining");

    private EnchantmentTags() {}

    private static TagKey<Enchantment> create(String path) {
        return TagKey.create(Registries.ENCHANTMENT, Identifier.withDefaultNamespace(path));
    }
}
