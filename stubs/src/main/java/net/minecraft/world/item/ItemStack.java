// Host stand-in for Minecraft's net.minecraft.world.item.ItemStack: not the real class; only what WalksyLib calls.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Objects;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.component.PatchedDataComponentMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtCodec;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;

import org.jetbrains.annotations.Nullable;

/**
 * A count of an item with its data components: the item's bound defaults plus this stack's changes.
 * Saved as {@code {id: "minecraft:stone", count: 3, components: {...changes...}}}.
 */
public final class ItemStack {
    public static final int MAX_COUNT = 99;

    public static final ItemStack EMPTY = new ItemStack();

    public static final Codec<ItemStack> CODEC = NbtCodec.of(ItemStack::decode, ItemStack::encode);

    @Nullable private final Item item;
    private int count;
    private final PatchedDataComponentMap components;

    private ItemStack() {
        this.item = null;
        this.count = 0;
        this.components = new PatchedDataComponentMap(DataComponentMap.EMPTY);
    }

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this(item.asItem(), count, new PatchedDataComponentMap(item.asItem().components()));
    }

    public ItemStack(Holder<Item> item, int count, DataComponentPatch patch) {
        this(item.value(), count, patched(item.value(), patch));
    }

    private ItemStack(Item item, int count, PatchedDataComponentMap components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    private static PatchedDataComponentMap patched(Item item, DataComponentPatch patch) {
        PatchedDataComponentMap map = new PatchedDataComponentMap(item.components());
        map.applyPatch(patch);
        return map;
    }

    public boolean isEmpty() {
        return this == EMPTY || this.item == null || this.item == Items.AIR || this.count <= 0;
    }

    public Item getItem() {
        return this.isEmpty() ? Items.AIR : this.item;
    }

    public Holder<Item> getItemHolder() {
        return this.getItem().builtInRegistryHolder();
    }

    public int getCount() {
        return this.isEmpty() ? 0 : this.count;
    }

    public boolean is(Item item) {
        return this.getItem() == item;
    }

    // ---- components

    public DataComponentPatch getComponentsPatch() {
        return this.isEmpty() ? DataComponentPatch.EMPTY : this.components.asPatch();
    }

    @Nullable
    public <T> T get(DataComponentType<? extends T> type) {
        return this.components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        return this.components.getOrDefault(type, fallback);
    }

    public boolean has(DataComponentType<?> type) {
        return this.components.has(type);
    }

    /** Sets a component (null removes it); returns the previous value. */
    @Nullable
    public <T> T set(DataComponentType<T> type, @Nullable T value) {
        if (this == EMPTY) throw new IllegalStateException("Can't change the empty stack");
        return this.components.set(type, value);
    }

    public void applyComponents(DataComponentPatch patch) {
        if (this == EMPTY) throw new IllegalStateException("Can't change the empty stack");
        this.components.applyPatch(patch);
    }

    // ---- durability, stacking, enchantments, name

    public boolean isDamageableItem() {
        return this.has(DataComponents.MAX_DAMAGE) && !this.has(DataComponents.UNBREAKABLE) && this.has(DataComponents.DAMAGE);
    }

    public boolean isDamaged() {
        return this.isDamageableItem() && this.getDamageValue() > 0;
    }

    public int getDamageValue() {
        return Mth.clamp(this.getOrDefault(DataComponents.DAMAGE, 0), 0, this.getMaxDamage());
    }

    public int getMaxDamage() {
        return this.getOrDefault(DataComponents.MAX_DAMAGE, 0);
    }

    public ItemEnchantments getEnchantments() {
        return this.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
    }

    public ItemStack copy() {
        if (this.isEmpty()) return EMPTY;
        return new ItemStack(this.item, this.count, this.components.copy());
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (a.isEmpty() && b.isEmpty()) return true;
        return isSameItem(a, b) && Objects.equals(a.components, b.components);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        if (a == b) return true;
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    /**
     * Empty stacks hash to 0 here, while the game's method gives 0 only for null and hashes an
     * empty stack like any other (air item and empty components); the game also seeds the sum with
     * 31 before adding the item hash, so these numbers are not the game's.
     */
    public static int hashItemAndComponents(@Nullable ItemStack stack) {
        if (stack == null || stack.isEmpty()) return 0;
        return 31 * stack.getItem().hashCode() + stack.components.hashCode();
    }

    // ---- NBT

    private static DataResult<ItemStack> decode(Tag tag, NbtCodec.Context context) {
        if (!(tag instanceof CompoundTag compound)) return DataResult.error(() -> "Not a map: " + tag);
        String idText = compound.getString("id").orElse(null);
        if (idText == null) return DataResult.error(() -> "No key id in " + tag);
        Identifier id = Identifier.tryParse(idText);
        if (id == null) return DataResult.error(() -> "Invalid id: " + idText);
        Holder.Reference<Item> holder = BuiltInRegistries.ITEM.get(id).orElse(null);
        if (holder == null) return DataResult.error(() -> "Unknown item: " + id);
        if (holder.value() == Items.AIR) return DataResult.error(() -> "Item must not be minecraft:air");
        if (!holder.areComponentsBound()) return DataResult.error(() -> "Components of " + id + " are not bound yet");
        int count = compound.getInt("count").orElse(1);
        if (count < 1 || count > MAX_COUNT) return DataResult.error(() -> "Count out of range [1-" + MAX_COUNT + "]: " + count);
        DataComponentPatch patch = DataComponentPatch.EMPTY;
        Tag components = compound.get("components");
        if (components != null) {
            DataResult<DataComponentPatch> decoded = NbtCodec.decode(DataComponentPatch.CODEC, components, context);
            if (decoded.isError()) return NbtCodec.error(decoded);
            patch = decoded.result().orElseThrow();
        }
        return DataResult.success(new ItemStack(holder, count, patch));
    }

    private static DataResult<Tag> encode(ItemStack stack, NbtCodec.Context context) {
        if (stack.isEmpty()) return DataResult.error(() -> "Empty ItemStack not allowed");
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (id == null) return DataResult.error(() -> "Unregistered item " + stack.getItem());
        CompoundTag tag = new CompoundTag();
        tag.putString("id", id.toString());
        tag.putInt("count", stack.getCount());
        DataComponentPatch patch = stack.getComponentsPatch();
        if (!patch.isEmpty()) {
            DataResult<Tag> components = NbtCodec.encode(DataComponentPatch.CODEC, patch, context);
            if (components.isError()) return components;
            tag.put("components", components.result().orElseThrow());
        }
        return DataResult.success(tag);
    }

    @Override
    public String toString() {
        return this.getCount() + " " + this.getItem();
    }
}
