// Host stand-in for Minecraft's net.minecraft.world.item.component.ItemLore: not the real class; only what WalksyLib calls.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;

import java.util.List;

import net.minecraft.nbt.NbtCodec;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;

/** The lore lines under an item's name. Saved as a list of text components. */
public record ItemLore(List<Component> lines) {
    public static final ItemLore EMPTY = new ItemLore(List.of());
    /**
     * No line limit here; Minecraft allows at most 256.
     */
    public static final Codec<ItemLore> CODEC = lineCodec().listOf().xmap(ItemLore::new, ItemLore::lines);

    public ItemLore {
        lines = List.copyOf(lines);
    }

    private static NbtCodec<Component> lineCodec() {
        return NbtCodec.of(
                (tag, context) -> NbtCodec.decode(ComponentSerialization.CODEC, tag, context),
                (line, context) -> NbtCodec.encode(ComponentSerialization.CODEC, line, context));
    }
}
