// Host stand-in for Minecraft's net.minecraft.data.AtlasIds: not the real class; only what WalksyLib calls.
package net.minecraft.data;

import net.minecraft.resources.Identifier;

/** Ids of the texture atlases, as the stand-in's texture manager keys them (like {@code Sheets}). */
public final class AtlasIds {
    public static final Identifier BLOCKS = Identifier.withDefaultNamespace("textures/atlas/blocks.png");
    public static final Identifier ITEMS = Identifier.withDefaultNamespace("textures/atlas/items.png");
    public static final Identifier GUI = Identifier.withDefaultNamespace("textures/atlas/gui.png");

    private AtlasIds() {}
}
