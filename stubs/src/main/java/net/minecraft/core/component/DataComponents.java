// Host stand-in for Minecraft's net.minecraft.core.component.DataComponents: not the real class; only what WalksyLib calls.
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.UnaryOperator;

import net.minecraft.core.Registry;
import net.minecraft.nbt.NbtCodec;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Unit;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.item.equipment.Equippable;

/**
 * The item data components the stand-in knows. They are put in
 * {@code BuiltInRegistries.DATA_COMPONENT_TYPE} when that class loads ({@link #bootstrap}).
 */
public final class DataComponents {
    private static final Map<String, DataComponentType<?>> TYPES = new LinkedHashMap<>();

    /**
     * Any number decodes here, zero and negatives included, while Minecraft's codec for this
     * component accepts only 1 to 99.
     */
    public static final DataComponentType<Integer> MAX_STACK_SIZE = register("max_stack_size", b -> b.persistent(NbtCodec.INT));
    /**
     * Any int decodes here, while Minecraft's codecs need a positive maximum damage and a
     * non-negative damage and repair cost.
     */
    public static final DataComponentType<Integer> MAX_DAMAGE = register("max_damage", b -> b.persistent(NbtCodec.INT));
    public static final DataComponentType<Integer> DAMAGE = register("damage", b -> b.persistent(NbtCodec.INT));
    public static final DataComponentType<Unit> UNBREAKABLE = register("unbreakable", b -> b.persistent(NbtCodec.UNIT));
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name", b -> b.persistent(ComponentSerialization.CODEC));
    public static final DataComponentType<Component> ITEM_NAME = register("item_name", b -> b.persistent(ComponentSerialization.CODEC));
    public static final DataComponentType<ItemLore> LORE = register("lore", b -> b.persistent(ItemLore.CODEC));
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = register("enchantments", b -> b.persistent(ItemEnchantments.CODEC));
    public static final DataComponentType<Integer> REPAIR_COST = register("repair_cost", b -> b.persistent(NbtCodec.INT));
    public static final DataComponentType<Boolean> ENCHANTMENT_GLINT_OVERRIDE = register("enchantment_glint_override", b -> b.persistent(NbtCodec.BOOL));
    public static final DataComponentType<ItemEnchantments> STORED_ENCHANTMENTS = register("stored_enchantments", b -> b.persistent(ItemEnchantments.CODEC));
    public static final DataComponentType<Equippable> EQUIPPABLE = register("equippable", b -> b.persistent(Equippable.CODEC));
    public static final DataComponentType<ItemContainerContents> CONTAINER = register("container", b -> b.persistent(ItemContainerContents.CODEC));

    private DataComponents() {}

    /**
     * This only records the type. Minecraft's register adds each type to the registry at once;
     * here bootstrap does that.
     */
    private static <T> DataComponentType<T> register(String name, UnaryOperator<DataComponentType.Builder<T>> builder) {
        DataComponentType<T> type = builder.apply(DataComponentType.builder()).build();
        TYPES.put(name, type);
        return type;
    }

    /** Registers every type under {@code minecraft:<name>}. */
    public static void bootstrap(Registry<DataComponentType<?>> registry) {
        TYPES.forEach((name, type) -> Registry.register(registry, Identifier.withDefaultNamespace(name), type));
    }
}
