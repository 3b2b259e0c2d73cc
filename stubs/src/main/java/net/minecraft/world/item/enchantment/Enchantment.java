// Host stand-in for Minecraft's net.minecraft.world.item.enchantment.Enchantment: not the real class; only what WalksyLib calls.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * An enchantment: its name, what it can go on and up to which level, and the enchantments it can't
 * be combined with.
 */
public record Enchantment(Component description, EnchantmentDefinition definition, HolderSet<Enchantment> exclusiveSet) {
    public static final int MAX_LEVEL = 255;

    /**
     * Takes only items, weight and maximum level; Minecraft's also takes costs, anvil cost and
     * slots.
     */
    public static EnchantmentDefinition definition(HolderSet<Item> supportedItems, int weight, int maxLevel) {
        return new EnchantmentDefinition(supportedItems, weight, maxLevel);
    }

    public int getMaxLevel() {
        return this.definition.maxLevel();
    }

    public boolean isSupportedItem(ItemStack stack) {
        return this.definition.supportedItems().contains(stack.getItemHolder());
    }

    /** Two different enchantments neither of which lists the other as exclusive. */
    public static boolean areCompatible(Holder<Enchantment> first, Holder<Enchantment> second) {
        return !first.equals(second)
                && !first.value().exclusiveSet().contains(second)
                && !second.value().exclusiveSet().contains(first);
    }

    public record EnchantmentDefinition(HolderSet<Item> supportedItems, int weight, int maxLevel) {
    }
}
