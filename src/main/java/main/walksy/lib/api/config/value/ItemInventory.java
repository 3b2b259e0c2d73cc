package main.walksy.lib.api.config.value;

import java.util.Arrays;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.equipment.Equippable;

/**
 * A player inventory of {@link ItemSpec}s, {@code null} marking an empty slot: 0-8 hotbar, 9-35 main
 * inventory, 36-39 boots, leggings, chestplate and helmet, 40 off-hand. A container option uses the
 * main inventory slots only.
 */
public final class ItemInventory implements CopyableValue<ItemInventory> {

    public static final int SIZE = 41;

    /**
     * A fixed-size list over the array: set works, but adding or removing throws, so there are
     * always 41 slots.
     */
    private final List<ItemSpec> slots = Arrays.asList(new ItemSpec[SIZE]);

    @Override
    public ItemInventory copy() {
        ItemInventory copy = new ItemInventory();
        for (int i = 0; i < SIZE; i++) {
            ItemSpec spec = this.slots.get(i);
            // Each stack is copied too, so edits to the copy don't reach this inventory.
            copy.slots.set(i, spec == null ? null : spec.copy());
        }
        return copy;
    }

    public ItemSpec get(int slot) {
        return this.slots.get(slot);
    }

    public void set(int slot, ItemSpec spec) {
        this.slots.set(slot, spec);
    }

    public void clear(int slot) {
        this.slots.set(slot, null);
    }

    public void clearAll() {
        for (int i = 0; i < SIZE; i++) {
            this.slots.set(i, null);
        }
    }

    /** Drops the stack of one slot onto another: it stacks up when it can, otherwise the two swap. */
    public void drop(int from, int to) {
        ItemSpec.drop(this.slots, from, to);
    }

    public int filledCount() {
        int filled = 0;
        for (ItemSpec spec : this.slots) {
            if (spec != null) {
                filled++;
            }
        }
        return filled;
    }

    /** The armour or off-hand slot a slot index stands for; {@code null} for the hotbar and main slots. */
    public static EquipmentSlot equipmentSlotFor(int slot) {
        return switch (slot) {
            case 36 -> EquipmentSlot.FEET;
            case 37 -> EquipmentSlot.LEGS;
            case 38 -> EquipmentSlot.CHEST;
            case 39 -> EquipmentSlot.HEAD;
            case 40 -> EquipmentSlot.OFFHAND;
            default -> null;
        };
    }

    /** Whether a slot may hold the item: an armour slot takes only what is worn there, any other slot anything. */
    public static boolean accepts(int slot, String itemId) {
        EquipmentSlot gear = equipmentSlotFor(slot);
        // The off-hand takes any item, like the hotbar and main slots.
        if (gear == null || gear == EquipmentSlot.OFFHAND) {
            return true;
        }
        // Builds a stack for the id on each call to read its equippable component. An item without
        // one fits no armour slot.
        Equippable equippable = new ItemSpec(itemId).toItemStack().get(DataComponents.EQUIPPABLE);
        return equippable != null && equippable.slot() == gear;
    }

    @Override
    public boolean equals(Object obj) {
        // Equal when every slot holds an equal stack or is empty in both, going by ItemSpec's
        // equals.
        return obj instanceof ItemInventory other && this.slots.equals(other.slots);
    }

    @Override
    public int hashCode() {
        return this.slots.hashCode();
    }
}
