// Host stand-in for Minecraft's net.minecraft.world.item.equipment.Equippable: not the real class; only what WalksyLib calls.
package net.minecraft.world.item.equipment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtCodec;
import net.minecraft.world.entity.EquipmentSlot;

/** Where an item is worn. Saved as {@code {slot: "head"}}. */
public record Equippable(EquipmentSlot slot) {
    /**
     * Only the slot is read and written; the real component also carries optional fields such as
     * sounds, asset and allowed entities, which this stub neither stores nor saves.
     */
    public static final Codec<Equippable> CODEC = NbtCodec.of(
            (tag, context) -> {
                if (!(tag instanceof CompoundTag compound)) return DataResult.error(() -> "Not a map: " + tag);
                String name = compound.getString("slot").orElse("");
                for (EquipmentSlot slot : EquipmentSlot.values()) {
                    if (slot.getName().equals(name)) return DataResult.success(new Equippable(slot));
                }
                return DataResult.error(() -> "Unknown equipment slot: " + name);
            },
            (value, context) -> {
                CompoundTag tag = new CompoundTag();
                tag.putString("slot", value.slot().getName());
                return DataResult.success(tag);
            });

    public static Builder builder(EquipmentSlot slot) {
        return new Builder(slot);
    }

    public static final class Builder {
        private final EquipmentSlot slot;

        private Builder(EquipmentSlot slot) {
            this.slot = slot;
        }

        public Equippable build() {
            return new Equippable(this.slot);
        }
    }
}
