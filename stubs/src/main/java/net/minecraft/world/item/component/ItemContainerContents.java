// Host stand-in for Minecraft's net.minecraft.world.item.component.ItemContainerContents: not the real class; only what WalksyLib calls.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtCodec;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

/**
 * The items inside a container item, by slot. Saved as {@code [{slot: 0, item: {...}}, ...]} with
 * empty slots left out.
 */
public final class ItemContainerContents {
    public static final int MAX_SIZE = 256;
    public static final ItemContainerContents EMPTY = new ItemContainerContents(List.of());
    public static final Codec<ItemContainerContents> CODEC = NbtCodec.of(ItemContainerContents::decode, ItemContainerContents::encode);

    /**
     * The list stays private with no accessor, so unlike the game's class, which offers ways to
     * stream or copy the contents out, only the codec, equals, hashCode and toString show what is
     * stored.
     */
    private final List<ItemStack> items;

    private ItemContainerContents(List<ItemStack> items) {
        this.items = items;
    }

    public static ItemContainerContents fromItems(List<ItemStack> items) {
        int last = items.size() - 1;
        while (last >= 0 && items.get(last).isEmpty()) last--;
        if (last < 0) return EMPTY;
        List<ItemStack> copy = new ArrayList<>(last + 1);
        for (int i = 0; i <= last; i++) copy.add(items.get(i).copy());
        return new ItemContainerContents(copy);
    }

    private static DataResult<ItemContainerContents> decode(Tag tag, NbtCodec.Context context) {
        if (!(tag instanceof ListTag list)) return DataResult.error(() -> "Not a list: " + tag);
        List<ItemStack> slots = new ArrayList<>();
        for (Tag element : list) {
            if (!(element instanceof CompoundTag entry)) return DataResult.error(() -> "Not a slot entry: " + element);
            int slot = entry.getInt("slot").orElse(-1);
            if (slot < 0 || slot >= MAX_SIZE) return DataResult.error(() -> "Invalid slot in " + element);
            Tag itemTag = entry.get("item");
            if (itemTag == null) return DataResult.error(() -> "No item in " + element);
            DataResult<ItemStack> stack = NbtCodec.decode(ItemStack.CODEC, itemTag, context);
            if (stack.isError()) return NbtCodec.error(stack);
            while (slots.size() <= slot) slots.add(ItemStack.EMPTY);
            slots.set(slot, stack.result().orElseThrow());
        }
        return DataResult.success(fromItems(slots));
    }

    private static DataResult<Tag> encode(ItemContainerContents contents, NbtCodec.Context context) {
        ListTag list = new ListTag();
        for (int slot = 0; slot < contents.items.size(); slot++) {
            ItemStack stack = contents.items.get(slot);
            if (stack.isEmpty()) continue;
            DataResult<Tag> item = NbtCodec.encode(ItemStack.CODEC, stack, context);
            if (item.isError()) return item;
            CompoundTag entry = new CompoundTag();
            entry.putInt("slot", slot);
            entry.put("item", item.result().orElseThrow());
            list.add(entry);
        }
        return DataResult.success(list);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ItemContainerContents contents) || contents.items.size() != this.items.size()) return false;
        for (int i = 0; i < this.items.size(); i++) {
            if (!ItemStack.matches(this.items.get(i), contents.items.get(i))) return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 1;
        for (ItemStack stack : this.items) hash = 31 * hash + ItemStack.hashItemAndComponents(stack);
        return hash;
    }

    @Override
    public String toString() {
        return "ItemContainerContents" + this.items;
    }
}
