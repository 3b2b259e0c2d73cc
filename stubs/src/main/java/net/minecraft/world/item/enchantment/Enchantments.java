// Host stand-in for Minecraft's net.minecraft.world.item.enchantment.Enchantments: not the real class; only what WalksyLib calls.
package net.minecraft.world.item.enchantment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * Keys of some of the game's enchantments, and {@link #bootstrap} which fills an enchantment
 * registry with them (real ids, maximum levels and exclusive sets, limited to the stand-in's items).
 * Enchantments are data-driven, so they live in registries built from data, not in
 * {@code BuiltInRegistries}.
 */
public final class Enchantments {
    public static final ResourceKey<Enchantment> PROTECTION = key("protection");
    public static final ResourceKey<Enchantment> FIRE_PROTECTION = key("fire_protection");
    public static final ResourceKey<Enchantment> BLAST_PROTECTION = key("blast_protection");
    public static final ResourceKey<Enchantment> PROJECTILE_PROTECTION = key("projectile_protection");
    public static final ResourceKey<Enchantment> FEATHER_FALLING = key("feather_falling");
    public static final ResourceKey<Enchantment> RESPIRATION = key("respiration");
    public static final ResourceKey<Enchantment> THORNS = key("thorns");
    public static final ResourceKey<Enchantment> SHARPNESS = key("sharpness");
    public static final ResourceKey<Enchantment> SMITE = key("smite");
    public static final ResourceKey<Enchantment> BANE_OF_ARTHROPODS = key("bane_of_arthropods");
    public static final ResourceKey<Enchantment> KNOCKBACK = key("knockback");
    public static final ResourceKey<Enchantment> FIRE_ASPECT = key("fire_aspect");
    public static final ResourceKey<Enchantment> LOOTING = key("looting");
    public static final ResourceKey<Enchantment> SWEEPING_EDGE = key("sweeping_edge");
    public static final ResourceKey<Enchantment> EFFICIENCY = key("efficiency");
    public static final ResourceKey<Enchantment> SILK_TOUCH = key("silk_touch");
    public static final ResourceKey<Enchantment> UNBREAKING = key("unbreaking");
    public static final ResourceKey<Enchantment> FORTUNE = key("fortune");
    public static final ResourceKey<Enchantment> POWER = key("power");
    public static final ResourceKey<Enchantment> PUNCH = key("punch");
    public static final ResourceKey<Enchantment> FLAME = key("flame");
    public static final ResourceKey<Enchantment> INFINITY = key("infinity");
    public static final ResourceKey<Enchantment> MENDING = key("mending");

    private Enchantments() {}

    private static ResourceKey<Enchantment> key(String name) {
        return ResourceKey.create(Registries.ENCHANTMENT, Identifier.withDefaultNamespace(name));
    }

    /** Registers the enchantments into {@code registry} and binds their exclusive-set tags. */
    public static void bootstrap(MappedRegistry<Enchantment> registry) {
        // The game draws supported items from item tags in data; here each set is a fixed list of
        // this stub's own items, so any other item is never supported.
        HolderSet<Item> swords = items(Items.DIAMOND_SWORD, Items.NETHERITE_SWORD);
        HolderSet<Item> sharpWeapons = items(Items.DIAMOND_SWORD, Items.NETHERITE_SWORD, Items.DIAMOND_AXE);
        HolderSet<Item> mining = items(Items.DIAMOND_PICKAXE, Items.DIAMOND_AXE);
        HolderSet<Item> armor = items(Items.DIAMOND_HELMET, Items.DIAMOND_CHESTPLATE, Items.DIAMOND_LEGGINGS, Items.DIAMOND_BOOTS);
        HolderSet<Item> durable = items(Items.DIAMOND_SWORD, Items.NETHERITE_SWORD, Items.DIAMOND_AXE, Items.DIAMOND_PICKAXE,
                Items.BOW, Items.SHIELD, Items.DIAMOND_HELMET, Items.DIAMOND_CHESTPLATE, Items.DIAMOND_LEGGINGS,
                Items.DIAMOND_BOOTS, Items.ELYTRA);
        HolderSet<Item> bows = items(Items.BOW);
        HolderSet<Enchantment> none = HolderSet.empty();
        HolderSet<Enchantment> armorSet = registry.getOrCreateTag(EnchantmentTags.ARMOR_EXCLUSIVE);
        HolderSet<Enchantment> damageSet = registry.getOrCreateTag(EnchantmentTags.DAMAGE_EXCLUSIVE);
        HolderSet<Enchantment> miningSet = registry.getOrCreateTag(EnchantmentTags.MINING_EXCLUSIVE);
        HolderSet<Enchantment> bowSet = registry.getOrCreateTag(EnchantmentTags.BOW_EXCLUSIVE);

        // In the game these tag memberships come from data packs; here each enchantment joins at
        // most the one tag passed as memberOf, and the collected lists are bound by bindTags at
        // the end.
        Map<TagKey<Enchantment>, List<Holder<Enchantment>>> tags = new LinkedHashMap<>();
        Registrar r = new Registrar(registry, tags);
        r.add(PROTECTION, armor, 10, 4, armorSet, EnchantmentTags.ARMOR_EXCLUSIVE);
        r.add(FIRE_PROTECTION, armor, 5, 4, armorSet, EnchantmentTags.ARMOR_EXCLUSIVE);
        r.add(BLAST_PROTECTION, armor, 2, 4, armorSet, EnchantmentTags.ARMOR_EXCLUSIVE);
        r.add(PROJECTILE_PROTECTION, armor, 5, 4, armorSet, EnchantmentTags.ARMOR_EXCLUSIVE);
        r.add(FEATHER_FALLING, items(Items.DIAMOND_BOOTS), 5, 4, none, null);
        r.add(RESPIRATION, items(Items.DIAMOND_HELMET), 2, 3, none, null);
        r.add(THORNS, armor, 1, 3, none, null);
        r.add(SHARPNESS, sharpWeapons, 10, 5, damageSet, EnchantmentTags.DAMAGE_EXCLUSIVE);
        r.add(SMITE, sharpWeapons, 5, 5, damageSet, EnchantmentTags.DAMAGE_EXCLUSIVE);
        r.add(BANE_OF_ARTHROPODS, sharpWeapons, 5, 5, damageSet, EnchantmentTags.DAMAGE_EXCLUSIVE);
        r.add(KNOCKBACK, swords, 5, 2, none, null);
        r.add(FIRE_ASPECT, swords, 2, 2, none, null);
        r.add(LOOTING, swords, 2, 3, none, null);
        r.add(SWEEPING_EDGE, swords, 2, 3, none, null);
        r.add(EFFICIENCY, mining, 10, 5, none, null);
        r.add(SILK_TOUCH, mining, 1, 1, miningSet, EnchantmentTags.MINING_EXCLUSIVE);
        r.add(UNBREAKING, durable, 5, 3, none, null);
        r.add(FORTUNE, mining, 2, 3, miningSet, EnchantmentTags.MINING_EXCLUSIVE);
        r.add(POWER, bows, 10, 5, none, null);
        r.add(PUNCH, bows, 2, 2, none, null);
        r.add(FLAME, bows, 2, 1, none, null);
        r.add(INFINITY, bows, 1, 1, bowSet, EnchantmentTags.BOW_EXCLUSIVE);
        r.add(MENDING, durable, 2, 1, none, EnchantmentTags.BOW_EXCLUSIVE);
        registry.bindTags(tags);
    }

    private static HolderSet<Item> items(Item... items) {
        return HolderSet.direct(Arrays.stream(items).<Holder<Item>>map(Item::builtInRegistryHolder).toList());
    }

    private record Registrar(MappedRegistry<Enchantment> registry, Map<TagKey<Enchantment>, List<Holder<Enchantment>>> tags) {
        void add(ResourceKey<Enchantment> key, HolderSet<Item> supported, int weight, int maxLevel,
                 HolderSet<Enchantment> exclusiveSet, TagKey<Enchantment> memberOf) {
            Component name = Component.translatable(key.identifier().toLanguageKey("enchantment"));
            // The game's Enchantment also holds effects, and its definition also holds primary
            // items, costs, anvil cost and slots; this stub's record stores only the name,
            // supported items, weight, maximum level and exclusive set.
            Holder.Reference<Enchantment> holder = Registry.registerForHolder(this.registry, key,
                    new Enchantment(name, Enchantment.definition(supported, weight, maxLevel), exclusiveSet));
            if (memberOf != null) this.tags.computeIfAbsent(memberOf, tag -> new ArrayList<>()).add(holder);
        }
    }
}
