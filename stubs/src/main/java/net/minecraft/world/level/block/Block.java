// Host stand-in for Minecraft's net.minecraft.world.level.block.Block: not the real class; only what WalksyLib calls.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;

/** A block type with its default state. */
public class Block implements ItemLike {
    private final BlockState defaultBlockState;

    public Block() {
        this.defaultBlockState = new BlockState(this);
    }

    public final BlockState defaultBlockState() {
        return this.defaultBlockState;
    }

    /** The item registered under the same id, or air. */
    @Override
    public Item asItem() {
        // Matches by id; the game's block-to-item map allows differing ids.
        Identifier id = BuiltInRegistries.BLOCK.getKey(this);
        Item item = id == null ? null : BuiltInRegistries.ITEM.getValue(id);
        return item == null ? Items.AIR : item;
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }
}
