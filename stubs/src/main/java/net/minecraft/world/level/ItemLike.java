// Host stand-in for Minecraft's net.minecraft.world.level.ItemLike: not the real class; only what WalksyLib calls.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

/** Anything that stands for an item (an item, a block). */
public interface ItemLike {
    Item asItem();
}
