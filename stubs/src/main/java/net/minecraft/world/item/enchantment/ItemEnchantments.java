// Host stand-in for Minecraft's net.minecraft.world.item.enchantment.ItemEnchantments: not the real class; only what WalksyLib calls.
package net.minecraft.world.item.enchantment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.NbtCodec;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Enchantments with their levels, in insertion order. Saved as {@code {"minecraft:sharpness": 5}};
 * reading needs the enchantment registry, so it only works through registry ops.
 */
public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());
    public static final Codec<ItemEnchantments> CODEC = NbtCodec.of(ItemEnchantments::decode, ItemEnchantments::encode);

    private final Map<Holder<Enchantment>, Integer> enchantments;

    private ItemEnchantments(Map<Holder<Enchantment>, Integer> enchantments) {
        // Copying into a LinkedHashMap keeps entries in insertion order for iteration, saving and
        // toString, which the real class's hash map does not promise.
        this.enchantments = Collections.unmodifiableMap(new LinkedHashMap<>(enchantments));
    }

    /**
     * The entries as (enchantment, level) pairs. The real game hands out fastutil's
     * {@code Object2IntMap.Entry}; the stand-in's {@link Entry} has the same two getters.
     */
    public Set<Entry> entrySet() {
        Set<Entry> entries = new LinkedHashSet<>();
        this.enchantments.forEach((holder, level) -> entries.add(new Entry(holder, level)));
        return entries;
    }

    private static DataResult<ItemEnchantments> decode(Tag tag, NbtCodec.Context context) {
        if (!(tag instanceof CompoundTag compound)) return DataResult.error(() -> "Not a map: " + tag);
        HolderLookup.Provider registries = context.registries();
        if (registries == null) return DataResult.error(() -> "Can't read enchantments without registries");
        Optional<? extends HolderLookup.RegistryLookup<Enchantment>> lookup = registries.lookup(Registries.ENCHANTMENT);
        if (lookup.isEmpty()) return DataResult.error(() -> "No enchantment registry");
        Map<Holder<Enchantment>, Integer> levels = new LinkedHashMap<>();
        for (String key : compound.keySet()) {
            Identifier id = Identifier.tryParse(key);
            if (id == null) return DataResult.error(() -> "Invalid enchantment id: " + key);
            Optional<Holder.Reference<Enchantment>> holder = lookup.get().get(ResourceKey.create(Registries.ENCHANTMENT, id));
            if (holder.isEmpty()) return DataResult.error(() -> "Unknown registry key in minecraft:enchantment: " + id);
            if (!(compound.get(key) instanceof NumericTag number)) return DataResult.error(() -> "Level of " + id + " is not a number");
            int level = number.intValue();
            if (level < 1 || level > Enchantment.MAX_LEVEL) {
                return DataResult.error(() -> "Value must be within range [1;" + Enchantment.MAX_LEVEL + "]: " + level);
            }
            levels.put(holder.get(), level);
        }
        return DataResult.success(new ItemEnchantments(levels));
    }

    private static DataResult<Tag> encode(ItemEnchantments value, NbtCodec.Context context) {
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<Holder<Enchantment>, Integer> entry : value.enchantments.entrySet()) {
            Optional<ResourceKey<Enchantment>> key = entry.getKey().unwrapKey();
            if (key.isEmpty()) return DataResult.error(() -> "Unregistered enchantment " + entry.getKey());
            tag.put(key.get().identifier().toString(), IntTag.valueOf(entry.getValue()));
        }
        return DataResult.success(tag);
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof ItemEnchantments e && this.enchantments.equals(e.enchantments);
    }

    @Override
    public int hashCode() {
        return this.enchantments.hashCode();
    }

    @Override
    public String toString() {
        return "ItemEnchantments{" + this.enchantments + "}";
    }

    /** One enchantment and its level. */
    public static final class Entry {
        private final Holder<Enchantment> key;
        private final int level;

        Entry(Holder<Enchantment> key, int level) {
            this.key = key;
            this.level = level;
        }

        public Holder<Enchantment> getKey() {
            return this.key;
        }

        public int getIntValue() {
            return this.level;
        }

        @Override
        public boolean equals(Object other) {
            return this == other || other instanceof Entry e && this.key.equals(e.key) && this.level == e.level;
        }

        @Override
        public int hashCode() {
            return 31 * this.key.hashCode() + this.level;
        }
    }

    /** A changeable copy; {@link #toImmutable()} gives the result. */
    public static class Mutable {
        private final Map<Holder<Enchantment>, Integer> enchantments;

        public Mutable(ItemEnchantments enchantments) {
            this.enchantments = new LinkedHashMap<>(enchantments.enchantments);
        }

        /** Sets a level; 0 or less removes the enchantment. */
        public void set(Holder<Enchantment> enchantment, int level) {
            if (level <= 0) this.enchantments.remove(enchantment);
            else this.enchantments.put(enchantment, Math.min(level, Enchantment.MAX_LEVEL));
        }

        public ItemEnchantments toImmutable() {
            return this.enchantments.isEmpty() ? EMPTY : new ItemEnchantments(this.enchantments);
        }
    }
}
