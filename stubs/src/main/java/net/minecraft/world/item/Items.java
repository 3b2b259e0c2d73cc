// Host stand-in for Minecraft's net.minecraft.world.item.Items: not the real class; only what WalksyLib calls.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentInitializers;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * A handful of the game's items (real ids, stack sizes and durabilities), registered in
 * {@code BuiltInRegistries.ITEM}; each one's components are bound through the data component
 * initializers.
 */
public final class Items {
    private static final Map<ResourceKey<Item>, Item> ITEMS = new LinkedHashMap<>();

    /**
     * Unlike the game's Items, which puts each item into BuiltInRegistries.ITEM as its field is
     * initialized, these fields only collect into ITEMS, and the items reach a registry only when
     * bootstrap runs.
     */
    public static final Item AIR = registerBlock("air", Blocks.AIR, new Item.Properties());
    public static final Item STONE = registerBlock("stone", Blocks.STONE, new Item.Properties());
    public static final Item DIRT = registerBlock("dirt", Blocks.DIRT, new Item.Properties());
    public static final Item GRASS_BLOCK = registerBlock("grass_block", Blocks.GRASS_BLOCK, new Item.Properties());
    public static final Item SHULKER_BOX = registerBlock("shulker_box", Blocks.SHULKER_BOX,
            new Item.Properties().stacksTo(1).component(DataComponents.CONTAINER, ItemContainerContents.EMPTY));
    public static final Item STICK = register("stick", Item::new, new Item.Properties());
    public static final Item DIAMOND = register("diamond", Item::new, new Item.Properties());
    public static final Item BOOK = register("book", Item::new, new Item.Properties());
    public static final Item ENCHANTED_BOOK = register("enchanted_book", Item::new, new Item.Properties()
            .stacksTo(1)
            .component(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY)
            .component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true));
    /**
     * The game's swords, axe and pickaxe also carry tool and attribute-modifier components; here
     * they get only the durability components.
     */
    public static final Item DIAMOND_SWORD = register("diamond_sword", Item::new, new Item.Properties().durability(1561));
    public static final Item NETHERITE_SWORD = register("netherite_sword", Item::new, new Item.Properties().durability(2031));
    public static final Item DIAMOND_AXE = register("diamond_axe", Item::new, new Item.Properties().durability(1561));
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe", Item::new, new Item.Properties().durability(1561));
    /**
     * A plain Item here, where the game uses BowItem and ShieldItem for these two.
     */
    public static final Item BOW = register("bow", Item::new, new Item.Properties().durability(384));
    public static final Item SHIELD = register("shield", Item::new, new Item.Properties().durability(336));
    /**
     * Only durability and the equip slot here: the game's armor also carries armor attribute
     * modifiers, and its elytra a glider component.
     */
    public static final Item DIAMOND_HELMET = register("diamond_helmet", Item::new, new Item.Properties().durability(363)
            .component(DataComponents.EQUIPPABLE, Equippable.builder(EquipmentSlot.HEAD).build()));
    public static final Item DIAMOND_CHESTPLATE = register("diamond_chestplate", Item::new, new Item.Properties().durability(528)
            .component(DataComponents.EQUIPPABLE, Equippable.builder(EquipmentSlot.CHEST).build()));
    public static final Item DIAMOND_LEGGINGS = register("diamond_leggings", Item::new, new Item.Properties().durability(495)
            .component(DataComponents.EQUIPPABLE, Equippable.builder(EquipmentSlot.LEGS).build()));
    public static final Item DIAMOND_BOOTS = register("diamond_boots", Item::new, new Item.Properties().durability(429)
            .component(DataComponents.EQUIPPABLE, Equippable.builder(EquipmentSlot.FEET).build()));
    public static final Item ELYTRA = register("elytra", Item::new, new Item.Properties().durability(432)
            .component(DataComponents.EQUIPPABLE, Equippable.builder(EquipmentSlot.CHEST).build()));
    public static final Item TOTEM_OF_UNDYING = register("totem_of_undying", Item::new, new Item.Properties().stacksTo(1));
    public static final Item GOLDEN_APPLE = register("golden_apple", Item::new, new Item.Properties());
    public static final Item ENDER_PEARL = register("ender_pearl", Item::new, new Item.Properties().stacksTo(16));

    private Items() {}

    /**
     * Registers the items and their component initializers (called once, when
     * {@code BuiltInRegistries} loads).
     */
    public static void bootstrap(Registry<Item> registry, DataComponentInitializers initializers) {
        ITEMS.forEach((key, item) -> {
            Registry.register(registry, key, item);
            initializers.add(key, (components, context, id) -> components.addAll(item.defaultComponents()));
        });
    }

    private static Item registerBlock(String name, Block block, Item.Properties properties) {
        return register(name, props -> new BlockItem(block, props), properties.useBlockDescriptionPrefix());
    }

    private static Item register(String name, Function<Item.Properties, Item> factory, Item.Properties properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        Item item = factory.apply(properties.setId(key));
        ITEMS.put(key, item);
        return item;
    }
}
