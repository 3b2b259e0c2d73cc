// Host stand-in for Minecraft's net.minecraft.world.entity.EquipmentSlot: not the real class; only what WalksyLib calls.
package net.minecraft.world.entity;

/** Where an entity carries an item. */
public enum EquipmentSlot {
    MAINHAND("mainhand"),
    OFFHAND("offhand"),
    FEET("feet"),
    LEGS("legs"),
    CHEST("chest"),
    HEAD("head"),
    BODY("body"),
    SADDLE("saddle");

    private final String name;

    EquipmentSlot(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
