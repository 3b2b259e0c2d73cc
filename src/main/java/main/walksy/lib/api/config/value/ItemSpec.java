package main.walksy.lib.api.config.value;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.DataResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.platform.WLRegistries;
import main.walksy.lib.core.utils.LegacyText;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.SnbtPrinterTagVisitor;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Unit;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * A config value describing an item stack: registry id, count, damage, unbreakable flag, custom name,
 * lore and enchantments, with every other item-data component kept as SNBT in {@link #extraNbt}.
 *
 * <p>Registry lookups that aren't ready degrade to "not resolvable" / "nothing applied" wherever
 * possible instead of throwing.</p>
 */
public final class ItemSpec implements CopyableValue<ItemSpec>
{
    /**
     * Ceiling used when the item's own max stack size can't be read.
     */
    public static final int MAX_COUNT = 64;

    public static final int MAX_LORE_LINES = 256;

    /**
     * setEnchantment caps levels at this value.
     */
    public static final int MAX_ENCHANT_LEVEL = 255;

    /** Registry id, always namespaced (e.g. {@code minecraft:diamond_sword}); never blank. */
    private String itemId;

    /**
     * Within [1, stack ceiling] after construction and every setter; copyFrom copies it without
     * re-clamping.
     */
    private int count;

    /**
     * Never negative through setDamage. It may exceed the item's max damage, which toItemStack
     * caps.
     */
    private int damage;

    private boolean unbreakable;

    /** Custom name, possibly containing section-sign ({@code §x}) formatting codes. */

    private String customName;

    /** Lore lines under the same rules as the custom name. */

    private final List<String> lore;

    /** Enchantment registry id → level, in insertion order. */

    private final Map<String, Integer> enchantments;

    /**
     * Every item-data component not covered by the fields above, stringified to SNBT. Empty means
     * none. Re-applied on {@link #toItemStack()}.
     */

    private String extraNbt;

    /**
     * Number of slots containerContents returns; setContainerContents ignores entries past it.
     */
    public static final int CONTAINER_SIZE = 27;

    private static final String CONTAINER_KEY = "minecraft:container"; // the container inventory component

    private static final String CONTAINER_SLOT = "slot";

    private static final String CONTAINER_ITEM = "item";

    private static final String AIR_ID = "minecraft:air";

    /** Components the typed fields own; everything else is an "extra" preserved in {@link #extraNbt}. */
    private static final List<String> STRUCTURED_COMPONENTS =
            List.of("minecraft:damage", "minecraft:unbreakable", "minecraft:custom_name",
                    "minecraft:lore", "minecraft:enchantments");

    /**
     * Static and shared by every spec.
     */
    private static boolean loggedEnchantmentFailure;

    /* --------------------------------------------------------------------- identity */

    public ItemSpec(String itemId)
    {
        this(itemId, 1);
    }

    public ItemSpec(String itemId, int count)
    {
        // The id must be set before the count, because clampCount resolves the item from
        // this.itemId to find its stack ceiling.
        this.itemId = normalizeId(itemId);
        this.count = clampCount(count);
        this.customName = "";
        this.lore = new ArrayList<>();
        this.enchantments = new LinkedHashMap<>();
        this.extraNbt = "";
    }

    private ItemSpec(ItemSpec source)
    {
        this.itemId = source.itemId;
        this.count = source.count;
        this.damage = source.damage;
        this.unbreakable = source.unbreakable;
        this.customName = source.customName;
        this.lore = new ArrayList<>(source.lore);
        this.enchantments = new LinkedHashMap<>(source.enchantments);
        this.extraNbt = source.extraNbt;
    }

    @Override
    public ItemSpec copy()
    {
        return new ItemSpec(this);
    }

    /** Lower-cased, default-namespaced id; blank input becomes {@link #AIR_ID}. */

    public static String normalizeId(String raw)
    {
        // Example: " Diamond_Sword " becomes "minecraft:diamond_sword", while "mymod:thing" stays
        // as is. Any colon counts as a namespace; the id isn't validated here.
        if (raw == null || raw.isBlank()) return AIR_ID;
        String id = raw.trim().toLowerCase(java.util.Locale.ROOT);
        return id.indexOf(':') >= 0 ? id : "minecraft:" + id;
    }

    public String getItemId()
    {
        return this.itemId;
    }

    public void setItemId(String itemId)
    {
        // The new id is stored first because the re-clamp below reads it. For example, 40 of a
        // 64-stack item switched to a 16-stack item becomes 16.
        this.itemId = normalizeId(itemId);
        this.clampCountToStack(); // a different item may stack differently
    }

    /** The id's registry entry, or {@code null} when malformed or unknown. */
    private Holder.Reference<Item> resolveHolder()
    {
        Identifier key = Identifier.tryParse(this.itemId);
        return key == null ? null : BuiltInRegistries.ITEM.get(key).orElse(null);
    }

    public Item resolveItem()
    {
        var holder = this.resolveHolder();
        return holder == null ? null : holder.value();
    }

    /**
     * Whether this item's data components are safe to convert: it resolves AND its components are
     * bound. When they aren't bound yet, the offline registries are built once before checking again.
     */
    public boolean hasBoundComponents()
    {
        var holder = this.resolveHolder();
        if (holder == null) return false;
        if (WLRegistries.componentsBound(holder)) return true;

        // Building the offline provider may bind the item's components.
        WalksyLib.getInstance().getOfflineRegistries().provider();
        // Checked again after the build; still false means callers fall back to their defaults.
        return WLRegistries.componentsBound(holder);
    }

    /** Resolves to a real, non-air item. */

    public boolean isResolvable()
    {
        Item item = this.resolveItem();
        return item != null && item != Items.AIR;
    }

    /**
     * Translated name of this item (e.g. {@code Diamond Sword}), read from the item's translation key;
     * the id when it doesn't resolve.
     */

    public String itemDisplayName()
    {
        Item item = this.resolveItem();
        return item == null ? this.itemId : Component.translatable(item.getDescriptionId()).getString();
    }

    /**
     * The custom name without formatting codes if set, otherwise {@link #itemDisplayName()}.
     */

    public String displayName()
    {
        // A name made only of formatting codes strips to blank and falls back to the item name.
        String custom = LegacyText.strip(this.customName);
        return custom.isBlank() ? this.itemDisplayName() : custom;
    }

    /* --------------------------------------------------------------------- stack */

    public int getCount()
    {
        return this.count;
    }

    public void setCount(int count)
    {
        this.count = clampCount(count);
    }

    /**
     * The stack ceiling for this item — {@code minecraft:max_stack_size}. 64 when unresolved or
     * unbound.
     */

    public int maxStackSize()
    {
        var holder = this.resolveHolder();
        // hasBoundComponents resolves the holder again and may build the offline registries.
        if (holder == null || !this.hasBoundComponents()) return MAX_COUNT;

        Integer max = WLRegistries.components(holder).get(DataComponents.MAX_STACK_SIZE);
        // Keeps a zero or negative max_stack_size from giving a ceiling below 1.
        return max == null ? MAX_COUNT : Math.max(1, max);
    }

    /**
     * Whether {@code other} can stack with this spec: a different, stackable spec with the same item,
     * damage, unbreakable flag, extras, custom name, lore and enchantments. Non-stackables never merge
     * with anything (not even themselves).
     */

    public boolean canStackWith(ItemSpec other)
    {
        // Counts are not compared, unlike in equals. Only this side's ceiling is checked, since a
        // matching item id gives both the same one.
        return other != null && other != this
                && this.maxStackSize() > 1
                && this.damage == other.damage
                && this.unbreakable == other.unbreakable
                && this.itemId.equals(other.itemId)
                && this.extraNbt.equals(other.extraNbt)
                && this.customName.equals(other.customName)
                && this.lore.equals(other.lore)
                && this.enchantments.equals(other.enchantments);
    }

    /**
     * Moves items from {@code this} onto {@code target} up to the target's stack ceiling, minecraft
     * style. Returns what remains in {@code this} — 0 when the whole stack fit.
     */

    public int stackOnto(ItemSpec target)
    {
        // Example: 40 here onto a target of 50 with ceiling 64 moves min(40, 14) = 14, leaving 26
        // here and 64 on the target. The outer max keeps the move at 0 when the target already
        // exceeds its ceiling.
        int moved = Math.max(0, Math.min(this.count, target.maxStackSize() - target.count));
        target.count += moved;
        this.count -= moved;
        return this.count;
    }

    /**
     * Shared slot-grid drop, minecraft style: stack up to the ceiling, otherwise swap; out-of-range
     * and self-drops do nothing. Merged-away sources become {@code null} (the empty-slot marker).
     */

    public static void drop(java.util.List<ItemSpec> slots, int from, int to)
    {
        if (from == to || from < 0 || to < 0 || from >= slots.size() || to >= slots.size()) return;

        ItemSpec source = slots.get(from);
        ItemSpec dst = slots.get(to);
        // canStackWith is false for a null target, so dst is non-null in this branch. A target
        // already at its ceiling falls through to a swap.
        if (source != null && source.canStackWith(dst) && dst.getCount() < dst.maxStackSize())
        {
            // A fully moved source leaves its slot empty; a partial move keeps the remainder in
            // place.
            slots.set(from, source.stackOnto(dst) == 0 ? null : source);
        }
        else
        {
            slots.set(from, dst);
            slots.set(to, source);
        }
    }

    /** Clamps to {@code [1, max stack size]}; 64 is the ceiling while the item is unresolved or unbound. */

    private int clampCount(int count)
    {
        var holder = this.resolveHolder();
        // Uses componentsBound directly rather than hasBoundComponents, so clamping never builds
        // the offline registries. Example: ceiling 16 turns 40 into 16, and 0 or a negative count
        // becomes 1. The inner max keeps a zero max_stack_size from giving a ceiling of 0.
        int max = holder == null || !WLRegistries.componentsBound(holder)
                ? MAX_COUNT
                : Math.max(1, WLRegistries.components(holder)
                                          .getOrDefault(DataComponents.MAX_STACK_SIZE, MAX_COUNT));
        return Math.max(1, Math.min(max, count));
    }

    /** Re-fits the current count to the current item's stack size. */

    private void clampCountToStack()
    {
        this.count = this.clampCount(this.count);
    }

    /* --------------------------------------------------------------------- durability */

    public int getDamage()
    {
        return this.damage;
    }

    public void setDamage(int damage)
    {
        this.damage = Math.max(0, damage);
    }

    /** The item's {@code minecraft:max_damage}, or 0 when it isn't durable / doesn't resolve. */

    public int maxDamage()
    {
        var holder = this.resolveHolder();
        // Air is rejected before hasBoundComponents, so it never builds the offline registries.
        if (holder == null || holder.value() == Items.AIR || !this.hasBoundComponents()) return 0;

        Integer max = WLRegistries.components(holder).get(DataComponents.MAX_DAMAGE);
        return max == null ? 0 : Math.max(0, max);
    }

    /** Whether durability applies. */

    public boolean isDamageable()
    {
        return this.maxDamage() > 0;
    }

    public boolean isUnbreakable()
    {
        return this.unbreakable;
    }

    public void setUnbreakable(boolean unbreakable)
    {
        this.unbreakable = unbreakable;
    }

    /* --------------------------------------------------------------------- names & lore */

    /** Raw custom-name string, including any §-codes. */

    public String getCustomName()
    {
        return this.customName;
    }

    public void setCustomName(String customName)
    {
        this.customName = customName == null ? "" : customName;
    }

    public boolean hasCustomName()
    {
        // A whitespace-only name counts as none.
        return !this.customName.isBlank();
    }

    /** The live lore list. Elements are raw strings, including any §-codes. */

    public List<String> getLore()
    {
        // Edits through this list bypass MAX_LORE_LINES and the null-to-"" rule.
        return this.lore;
    }

    public void addLoreLine(String line)
    {
        // Lines past the cap are dropped without notice.
        if (this.lore.size() < MAX_LORE_LINES)
        {
            this.lore.add(line == null ? "" : line);
        }
    }

    public void setLoreLine(int index, String line)
    {
        if (index < 0 || index >= this.lore.size()) return;
        this.lore.set(index, line == null ? "" : line);
    }

    public void removeLoreLine(int index)
    {
        if (index < 0 || index >= this.lore.size()) return;
        this.lore.remove(index);
    }

    /* --------------------------------------------------------------------- enchantments */

    /** The live id → level map (insertion order). */

    public Map<String, Integer> getEnchantments()
    {
        // Keys put in directly are not normalized, and their levels are not capped.
        return this.enchantments;
    }

    public int getEnchantmentLevel(String enchantmentId)
    {
        Integer level = this.enchantments.get(normalizeId(enchantmentId));
        return level == null ? 0 : level;
    }

    /**
     * Sets (or replaces) an enchantment, capped at {@link #MAX_ENCHANT_LEVEL}. {@code level <= 0}
     * removes it.
     */

    public void setEnchantment(String enchantmentId, int level)
    {
        String id = normalizeId(enchantmentId);
        // Example: "Sharpness" at level 300 stores minecraft:sharpness at 255; level 0 removes it.
        if (level <= 0) this.enchantments.remove(id);
        else this.enchantments.put(id, Math.min(MAX_ENCHANT_LEVEL, level));
    }

    public void removeEnchantment(String enchantmentId)
    {
        this.enchantments.remove(normalizeId(enchantmentId));
    }

    public boolean hasEnchantment(String enchantmentId)
    {
        return this.enchantments.containsKey(normalizeId(enchantmentId));
    }

    /* --------------------------------------------------------------------- conversion */

    /**
     * Builds the stack from the typed fields, then applies the enchantments and the extra components.
     *
     * <p>Returns {@link ItemStack#EMPTY} when the item doesn't resolve, is air, or its components
     * aren't bound.</p>
     */

    public ItemStack toItemStack()
    {
        var holder = this.resolveHolder();
        // Air is rejected before hasBoundComponents, so it never triggers a build of the offline
        // registries.
        if (holder == null || holder.value() == Items.AIR || !this.hasBoundComponents()) return ItemStack.EMPTY;

        ItemStack stack = new ItemStack(holder.value(), this.count);
        // Damage is written only for durable items and is capped at the ceiling. A stored 500 on
        // an item with max_damage 250 writes 250, while the field itself keeps 500.
        if (this.damage > 0 && this.isDamageable()) stack.set(DataComponents.DAMAGE, Math.min(this.damage, this.maxDamage()));
        if (this.unbreakable) stack.set(DataComponents.UNBREAKABLE, Unit.INSTANCE);

        // A null result leaves the stack without a custom name.
        Component name = LegacyText.toComponent(this.customName);
        if (name != null) stack.set(DataComponents.CUSTOM_NAME, name);

        if (!this.lore.isEmpty())
        {
            List<Component> lines = new ArrayList<>(this.lore.size());
            for (String line : this.lore)
            {
                Component parsed = LegacyText.toComponent(line);
                // A line that parses to null becomes an empty line, so line count and positions
                // are kept.
                lines.add(parsed == null ? Component.empty() : parsed);
            }
            stack.set(DataComponents.LORE, new net.minecraft.world.item.component.ItemLore(lines));
        }

        this.applyEnchantments(stack);
        // Extras are applied last, so any component present in them replaces what the typed fields
        // set above. printExtras strips those components, so this only happens when setExtraNbt
        // was given them directly.
        this.applyExtraNbt(stack);
        return stack;
    }

    /**
     * Writes the enchantment map as the stack's enchantment component. Each entry fails
     * independently: unresolvable ids are skipped, never fatal.
     */

    private void applyEnchantments(ItemStack stack)
    {
        if (this.enchantments.isEmpty()) return;

        var enchants = enchantmentRegistry();
        // Without a registry the enchantments are left off the stack.
        if (enchants == null) return;

        var builder = new net.minecraft.world.item.enchantment.ItemEnchantments.Mutable(
                net.minecraft.world.item.enchantment.ItemEnchantments.EMPTY);
        boolean any = false;
        for (var entry : this.enchantments.entrySet())
        {
            Identifier id = Identifier.tryParse(entry.getKey());
            if (id == null) continue;

            var enchantment = enchantmentHolder(enchants, entry.getKey());
            if (enchantment == null) continue;

            // The map can be edited directly through getEnchantments, so levels are raised to at
            // least 1 here.
            builder.set(enchantment, Math.max(1, entry.getValue()));
            any = true;
        }

        // When no id resolves, the stack gets no enchantment component at all.
        if (any) stack.set(DataComponents.ENCHANTMENTS, builder.toImmutable());
    }

    /* --------------------------------------------------------------------- extra / raw NBT */

    /** The extra-component SNBT, or blank when the item has none to preserve. */

    public String getExtraNbt()
    {
        return this.extraNbt;
    }

    public boolean hasExtraNbt()
    {
        return !this.extraNbt.isBlank();
    }

    /** Overwrites the extra-component SNBT. */

    public void setExtraNbt(String snbt)
    {
        this.extraNbt = snbt == null ? "" : snbt;
    }

    /**
     * Applies the stored extras onto {@code stack} as a component patch. Malformed SNBT is skipped
     * and logged, never thrown.
     */

    private void applyExtraNbt(ItemStack stack)
    {
        if (!this.hasExtraNbt()) return;

        HolderLookup.Provider registries = registryAccess();
        // Without registries the extras are left off the stack.
        if (registries == null) return;

        try
        {
            CompoundTag tag = TagParser.parseCompoundFully(this.extraNbt);
            RegistryOps<Tag> ops = registries.createSerializationContext(NbtOps.INSTANCE);
            DataComponentPatch.CODEC.parse(ops, tag)
                    .result()
                    .ifPresent(stack::applyComponents);
        }
        catch (CommandSyntaxException | RuntimeException e)
        {
            // Logged on every call, so each conversion with bad extras logs again.
            WalksyLib.getLogger().err("Ignoring unparseable NBT on " + this.itemId + ": " + e.getMessage());
        }
    }

    /**
     * The container contents stored in {@link #extraNbt}, as 27 slots with {@code null} for empty
     * ones. Entries that can't be parsed are left empty rather than failing the whole set.
     */

    public List<ItemSpec> containerContents()
    {
        // A fixed 27-entry list so callers can index any slot; slots not found in the extras stay
        // null.
        List<ItemSpec> slots = new ArrayList<>(Collections.nCopies(CONTAINER_SIZE, null));
        CompoundTag extras = parseExtras(this.extraNbt);
        if (extras == null) return slots;

        if (!(extras.get(CONTAINER_KEY) instanceof ListTag contents)) return slots;

        for (int i = 0; i < contents.size(); i++)
        {
            if (!(contents.get(i) instanceof CompoundTag entry)) continue;

            // A missing or non-numeric slot reads as -1 and is dropped by the range check. A later
            // entry with the same slot replaces an earlier one.
            int slot = intValue(entry.get(CONTAINER_SLOT));
            if (slot < 0 || slot >= CONTAINER_SIZE) continue;
            if (!(entry.get(CONTAINER_ITEM) instanceof CompoundTag itemTag)) continue;

            ItemSpec item = new ItemSpec(AIR_ID);
            // applySnbt returns null on success; on failure the slot stays empty. Each item's own
            // nested extras come from its own components.
            if (item.applySnbt(new SnbtPrinterTagVisitor().visit(itemTag)) == null) slots.set(slot, item);
        }

        return slots;
    }

    /**
     * Stores {@code slots} in this item's {@link #extraNbt} (the vanilla container component),
     * keeping every other extra intact. Empty/air slots are omitted; an empty list drops the whole
     * component rather than storing an empty shell.
     */

    public void setContainerContents(List<ItemSpec> slots)
    {
        CompoundTag extras = parseExtras(this.extraNbt);
        // When the current extras don't parse, the container goes into a fresh compound and the
        // previous text is not kept.
        CompoundTag root = extras == null ? new CompoundTag() : extras;

        ListTag entries = new ListTag();
        // Only the first 27 entries are read; later ones are ignored.
        for (int slot = 0; slot < Math.min(CONTAINER_SIZE, slots.size()); slot++)
        {
            ItemSpec item = slots.get(slot);
            // Air, unresolvable or unbound items build an empty stack and are skipped, leaving
            // that slot empty.
            if (item == null || item.toItemStack().isEmpty()) continue;

            // A slot that can't be encoded is left out.
            String itemSnbt = item.toSnbt();
            if (itemSnbt == null) continue;
            CompoundTag itemTag = parseExtras(itemSnbt);
            if (itemTag == null) continue;

            CompoundTag entry = new CompoundTag();
            entry.putInt(CONTAINER_SLOT, slot);
            entry.put(CONTAINER_ITEM, itemTag);
            entries.add(entry);
        }

        if (entries.isEmpty()) root.remove(CONTAINER_KEY);
        else root.put(CONTAINER_KEY, entries);

        // Removing the only component leaves an empty compound, stored as "" so hasExtraNbt
        // reports false.
        this.extraNbt = root.isEmpty() ? "" : new SnbtPrinterTagVisitor().visit(root);
    }

    /**
     * Reads an NBT number as an int regardless of its concrete numeric type. {@code -1} when it isn't
     * a number at all.
     */

    private static int intValue(Tag tag)
    {
        if (tag == null) return -1;

        // Any numeric tag type converts, e.g. a byte 3b or a long 3L both give 3.
        return NbtOps.INSTANCE.getNumberValue(tag).result().map(Number::intValue).orElse(-1);
    }

    /** Parses a compound SNBT blob, or {@code null} for blank or unparseable input. */

    private static CompoundTag parseExtras(String snbt)
    {
        if (snbt == null || snbt.isBlank()) return null;

        try
        {
            return TagParser.parseCompoundFully(snbt);
        }
        catch (CommandSyntaxException | RuntimeException e)
        {
            return null;
        }
    }

    /**
     * The full encoded stack as SNBT — id, count, and all components including custom name, lore and
     * enchantments. {@code null} when the stack can't be built or encoded.
     */

    public String toSnbt()
    {
        HolderLookup.Provider registries = registryAccess();
        ItemStack stack = this.toItemStack();
        // Both the registries and a non-empty stack are needed to encode.
        if (registries == null || stack.isEmpty()) return null;

        RegistryOps<Tag> ops = registries.createSerializationContext(NbtOps.INSTANCE);
        return ItemStack.CODEC.encodeStart(ops, stack).result()
                              .map(tag -> new SnbtPrinterTagVisitor().visit(tag))
                              .orElse(null);
    }

    /**
     * Re-derives the fields from an encoded item in SNBT; components not covered by the typed fields
     * become the new {@link #extraNbt}. Returns {@code null} on success, else a user-facing error.
     */

    public String applySnbt(String snbt)
    {
        HolderLookup.Provider registries = registryAccess();
        // Any non-null return is a message shown to the player.
        if (registries == null) return "NBT editing is unavailable right now";

        CompoundTag baked;
        try
        {
            baked = TagParser.parseCompoundFully(snbt);
        }
        catch (CommandSyntaxException e)
        {
            return e.getMessage();
        }

        RegistryOps<Tag> ops = registries.createSerializationContext(NbtOps.INSTANCE);
        var decoded = ItemStack.CODEC.parse(ops, baked);
        if (decoded.isError())
        {
            // The decoder's own message is passed through to the player.
            return decoded.error().map(DataResult.Error::message).orElse("Not a valid item");
        }

        ItemStack stack = decoded.result().orElse(ItemStack.EMPTY);
        if (stack.isEmpty()) return "Not a valid item";

        // from(stack) cannot be null here because the empty stack was rejected above.
        this.copyFrom(from(stack));

        // The extras come from the components as written in the input, not from the decoded stack.
        // copyFrom left extraNbt alone, so this assignment alone decides it, and input without a
        // components key clears them.
        CompoundTag components = baked.getCompound("components").orElse(null);
        this.extraNbt = components == null ? "" : ItemSpec.printExtras(components);
        return null;
    }

    private static String printExtras(CompoundTag components)
    {
        // Copied so the caller's compound keeps its structured components.
        CompoundTag extras = components.copy();
        for (String key : ItemSpec.STRUCTURED_COMPONENTS)
        {
            extras.remove(key);
            extras.remove(ItemSpec.stripNamespace(key)); // keys may also appear without their namespace
        }

        return extras.isEmpty() ? "" : new SnbtPrinterTagVisitor().visit(extras);
    }

    private static String stripNamespace(String key)
    {
        int colon = key.indexOf(':');
        return colon < 0 ? key : key.substring(colon + 1);
    }

    /**
     * Copies every field except {@link #extraNbt} from {@code other}, keeping this spec's own lore
     * list and enchantment map.
     */

    private void copyFrom(ItemSpec other)
    {
        // The count is copied as is, not re-clamped to a ceiling.
        this.itemId = other.itemId;
        this.count = other.count;
        this.damage = other.damage;
        this.unbreakable = other.unbreakable;
        this.customName = other.customName;
        // The lore list and enchantment map are final and handed out live by getLore and
        // getEnchantments, so they are refilled in place and existing references see the new
        // contents.
        this.lore.clear();
        this.lore.addAll(other.lore);
        this.enchantments.clear();
        this.enchantments.putAll(other.enchantments);
    }

    /* --------------------------------------------------------------------- registry access */

    /**
     * Reads an item stack back into a spec, including its extra components. Returns {@code null} for
     * an empty/null stack.
     */

    public static ItemSpec from(ItemStack stack)
    {
        if (stack == null || stack.isEmpty()) return null;

        Identifier key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // The constructor clamps the count; an item without a registry key becomes air.
        ItemSpec spec = new ItemSpec(key == null ? AIR_ID : key.toString(), stack.getCount());
        spec.setDamage(stack.getDamageValue());
        spec.setUnbreakable(stack.has(DataComponents.UNBREAKABLE));

        Component name = stack.get(DataComponents.CUSTOM_NAME);
        if (name != null) spec.setCustomName(LegacyText.fromComponent(name));

        var lore = stack.get(DataComponents.LORE);
        if (lore != null)
        {
            for (Component line : lore.lines())
            {
                // addLoreLine drops lines past MAX_LORE_LINES, so longer lore is cut to 256 lines.
                spec.addLoreLine(LegacyText.fromComponent(line));
            }
        }

        for (var entry : stack.getEnchantments().entrySet())
        {
            var enchantment = entry.getKey();
            var idKey = enchantment.unwrapKey();
            // Enchantments without a registry key can't be stored by id and are skipped.
            // setEnchantment caps levels at 255.
            if (idKey.isPresent())
            {
                spec.setEnchantment(idKey.get().identifier().toString(), entry.getIntValue());
            }
        }

        // Runs last, on the original stack; a stack with no extra components leaves "".
        spec.captureExtraComponents(stack);

        return spec;
    }

    /** Whether {@link #containerContents} is meaningful for this item (it owns an inventory). */

    public boolean holdsContainer()
    {
        ItemStack stack = this.toItemStack();
        // Checks the item's default components, not the components on this stack.
        return !stack.isEmpty() && stack.getItem().components().has(DataComponents.CONTAINER);
    }

    /** The registries of the active server connection, else the offline registries. */

    public static HolderLookup.Provider registryAccess()
    {
        Minecraft mc = Minecraft.getInstance();
        if (mc != null && mc.getConnection() != null)
        {
            try
            {
                // The connection's registries may throw while not ready; that case uses the
                // offline provider below.
                return mc.getConnection().registryAccess();
            }
            catch (RuntimeException ignored)
            {
                // falls through to the offline provider
            }
        }

        return WalksyLib.getInstance().getOfflineRegistries().provider();
    }

    /**
     * The enchantment registry: the connected server's, else the current level's, else the offline
     * registries'. Null when none is available.
     */

    public static HolderLookup.RegistryLookup<Enchantment> enchantmentRegistry()
    {
        Minecraft mc = Minecraft.getInstance();
        if (mc != null)
        {
            if (mc.getConnection() != null)
            {
                // The order is server connection, then loaded level, then offline registries. The
                // first that yields the enchantment registry wins.
                var viaConn = lookup(mc.getConnection().registryAccess());
                if (viaConn != null) return viaConn;
            }

            if (mc.level != null)
            {
                var viaLevel = lookup(mc.level.registryAccess());
                if (viaLevel != null) return viaLevel;
            }
        }

        // No world joined: use the offline registries.
        return lookup(WalksyLib.getInstance().getOfflineRegistries().provider());
    }

    /** Looks up the enchantment registry; a registry that isn't ready throws, which is caught and
     *  logged once so the picker degrades instead of crashing. */

    private static HolderLookup.RegistryLookup<Enchantment> lookup(HolderLookup.Provider access)
    {
        if (access == null) return null;

        try
        {
            return access.lookup(Registries.ENCHANTMENT).orElse(null);
        }
        catch (RuntimeException e)
        {
            // The flag is static and shared by every spec, so this message appears only once while
            // the class is loaded.
            if (!loggedEnchantmentFailure)
            {
                loggedEnchantmentFailure = true;
                WalksyLib.getLogger().err("Enchantment registry unavailable (" + e + ") — the item editor's enchantment list will be empty until a world is joined.");
            }

            return null;
        }
    }

    /**
     * Vanilla translated name of an enchantment id (e.g. {@code minecraft:sharpness} → "Sharpness"),
     * a humanized id when it doesn't resolve, or the raw input when it isn't a valid id.
     */

    public static String enchantmentDisplayName(String enchantmentId)
    {
        Identifier key = Identifier.tryParse(enchantmentId);
        if (key == null) return enchantmentId;

        var holder = enchantmentHolder(enchantmentRegistry(), enchantmentId);
        return holder == null
                ? ListEntries.humanize(key)
                : ((Enchantment)holder.value()).description().getString();
    }

    /** Enchantment ids the picker offers for the current stack: those already applied, plus those the
     *  item supports that don't conflict with them. Empty when the registry or the stack is unavailable. */

    public List<String> applicableEnchantments()
    {
        var registry = enchantmentRegistry();
        if (registry == null) return List.of();
        ItemStack stack = this.toItemStack();
        if (stack.isEmpty()) return List.of();

        // Books take every enchantment. Enchantment support is defined through item tags, so when
        // no item tag has entries everything is offered instead of nothing.
        boolean anythingGoes = stack.is(Items.BOOK) || stack.is(Items.ENCHANTED_BOOK)
                || !itemTagsHaveContent();

        // Compatibility checks may throw on unbound holders; conflicts then fall back to the exclusive
        // sets and the offline tag data, and support checks accept the item.
        var applied = appliedHolders(registry);

        List<String> applicable = new ArrayList<>();
        for (var holder : registry.listElements().toList())
        {
            String id = holder.key().identifier().toString();
            if (this.enchantments.containsKey(id)) // keep shown so it can be removed
            {
                applicable.add(id);
                continue;
            }

            if (!anythingGoes && !supports(holder, stack)) continue;
            // Candidates are checked against every applied id that resolves; applied ids that
            // don't resolve are not compared.
            if (conflictsWithApplied(holder, applied)) continue;

            applicable.add(id);
        }

        return applicable;
    }

    private List<Holder.Reference<Enchantment>> appliedHolders(HolderLookup.RegistryLookup<Enchantment> registry)
    {
        List<Holder.Reference<Enchantment>> applied = new ArrayList<>(this.enchantments.size());
        for (String id : this.enchantments.keySet())
        {
            var holder = enchantmentHolder(registry, id);
            if (holder != null) applied.add(holder);
        }

        return applied;
    }

    private static boolean conflictsWithApplied(Holder.Reference<Enchantment> candidate,
                                                List<Holder.Reference<Enchantment>> applied)
    {
        for (var other : applied)
        {
            if (conflicts(candidate, other)) return true;
        }

        return false;
    }

    private static boolean conflicts(Holder.Reference<Enchantment> candidate,
                                     Holder.Reference<Enchantment> applied)
    {
        try
        {
            return !Enchantment.areCompatible(candidate, applied);
        }
        catch (RuntimeException unbindable)
        {
            // Exclusivity can be declared on either enchantment, so both directions are checked.
            return excludes(candidate, applied) || excludes(applied, candidate);
        }
    }

    /** Whether {@code source}'s exclusive set contains {@code other}. Direct lists are checked by key;
     *  tags resolve through the offline tag data. */

    private static boolean excludes(Holder.Reference<Enchantment> source, Holder.Reference<Enchantment> other)
    {
        var exclusive = source.value().exclusiveSet();
        if (exclusive == null) return false;

        Identifier otherKey = other.key().identifier();
        // An exclusive set is either a direct holder list (the right side) or a tag.
        var direct = exclusive.unwrap().right();
        if (direct.isPresent())
        {
            for (var member : direct.get())
            {
                if (member.unwrapKey().map(key -> key.identifier()).filter(otherKey::equals).isPresent()) return true;
            }

            return false;
        }

        // In tag form, membership comes from the offline tag data; false when the set has no tag
        // key.
        return exclusive.unwrapKey()
                        .map(WalksyLib.getInstance().getOfflineRegistries()::enchantmentsInTag)
                        .map(ids -> ids.contains(otherKey))
                        .orElse(false);
    }

    /** Best-effort supportability check — accepts the item rather than throwing when it can't tell. */

    private static boolean supports(Holder.Reference<Enchantment> holder, ItemStack stack)
    {
        try
        {
            return holder.value().isSupportedItem(stack);
        }
        catch (RuntimeException unbindable)
        {
            // When support can't be determined, the enchantment is offered rather than hidden.
            return true;
        }
    }

    /** Whether any item tag is bound with entries; false when the tags aren't available. */

    private static boolean itemTagsHaveContent()
    {
        try
        {
            // Also false when reading the tags throws.
            return BuiltInRegistries.ITEM.getTags().anyMatch(tag -> tag.isBound() && tag.size() > 0);
        }
        catch (RuntimeException e)
        {
            return false;
        }
    }

    /** Player-facing reason for an empty picker. */

    public String enchantmentUnavailableReason()
    {
        return enchantmentRegistry() == null || this.toItemStack().isEmpty()
                ? "Enchantments are unavailable right now"
                : "Nothing can be enchanted onto this item";
    }

    /** Resolves a registry id to its holder, or {@code null} when the registry is missing or the id
     *  doesn't resolve. */

    private static Holder.Reference<Enchantment> enchantmentHolder(HolderLookup.RegistryLookup<Enchantment> enchants,
                                                                    String enchantmentId)
    {
        // A null registry returns null before the id is parsed.
        Identifier key = enchants == null ? null : Identifier.tryParse(enchantmentId);
        return key == null ? null : enchants.get(ResourceKey.create(Registries.ENCHANTMENT, key)).orElse(null);
    }

    /** 1 → "I", 2 → "II", … up to 10; other levels fall back to the arabic numeral. */

    public static String romanLevel(int level)
    {
        return switch (level)
        {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            case 5 -> "V";
            case 6 -> "VI";
            case 7 -> "VII";
            case 8 -> "VIII";
            case 9 -> "IX";
            case 10 -> "X";
            // Example: 0 gives "0" and 11 gives "11".
            default -> String.valueOf(level);
        };
    }

    /** The enchantment's vanilla max level (1 when unresolvable). */

    public static int enchantmentMaxLevel(String enchantmentId)
    {
        var registry = enchantmentRegistry();
        var holder = enchantmentHolder(registry, enchantmentId);
        // At least 1, so level ranges built from it always have a valid upper bound.
        return holder == null ? 1 : Math.max(1, holder.value().getMaxLevel());
    }

    /* --------------------------------------------------------------------- fidelity core */

    /**
     * Stores the stack's components that the typed fields don't cover in {@link #extraNbt}. Leaves it
     * unchanged when the stack can't be encoded.
     */

    private void captureExtraComponents(ItemStack stack)
    {
        HolderLookup.Provider registries = registryAccess();
        if (registries == null) return;

        RegistryOps<Tag> ops = registries.createSerializationContext(NbtOps.INSTANCE);

        Tag encoded = ItemStack.CODEC.encodeStart(ops, stack).result().orElse(null);

        // An encoding failure or a non-compound result leaves extraNbt as it was.
        if (!(encoded instanceof CompoundTag tag)) return;

        CompoundTag components = tag.getCompound("components").orElse(null);
        // No components key means only defaults, so the extras are cleared.
        this.extraNbt = components == null ? "" : printExtras(components);
    }

    @Override
    public boolean equals(Object other)
    {
        if (this == other) return true;
        if (!(other instanceof ItemSpec spec)) return false;

        // The count takes part here, so two specs that canStackWith accepts can still be unequal.
        return this.count == spec.count
                && this.damage == spec.damage
                && this.unbreakable == spec.unbreakable
                && this.itemId.equals(spec.itemId)
                && this.extraNbt.equals(spec.extraNbt)
                && this.customName.equals(spec.customName)
                && this.lore.equals(spec.lore)
                && this.enchantments.equals(spec.enchantments);
    }

    @Override
    public int hashCode()
    {
        // Same fields as equals, so equal specs hash equally. Edits through the live lore list or
        // enchantment map change the hash.
        return Objects.hash(this.itemId, this.count, this.damage, this.unbreakable, this.customName,
                this.lore, this.enchantments, this.extraNbt);
    }

    @Override
    public String toString()
    {
        return this.count + "x " + this.itemId + (this.enchantments.isEmpty() ? "" : " " + this.enchantments);
    }
}
