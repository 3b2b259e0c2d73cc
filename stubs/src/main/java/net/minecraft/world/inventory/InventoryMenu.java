// Host stand-in for Minecraft's net.minecraft.world.inventory.InventoryMenu: not the real class; only what WalksyLib calls.
package net.minecraft.world.inventory;

import net.minecraft.resources.Identifier;

/** The player inventory screen's constants: the empty armor/shield slot sprites. */
public final class InventoryMenu {
    public static final Identifier EMPTY_ARMOR_SLOT_HELMET = Identifier.withDefaultNamespace("container/slot/helmet");
    public static final Identifier EMPTY_ARMOR_SLOT_CHESTPLATE = Identifier.withDefaultNamespace("container/slot/chestplate");
    public static final Identifier EMPTY_ARMOR_SLOT_LEGGINGS = Identifier.withDefaultNamespace("container/slot/leggings");
    public static final Identifier EMPTY_ARMOR_SLOT_BOOTS = Identifier.withDefaultNamespace("container/slot/boots");
    public static final Identifier EMPTY_ARMOR_SLOT_SHIELD = Identifier.withDefaultNamespace("container/slot/shield");

    private InventoryMenu() {}
}
