// Host stand-in for Minecraft's net.minecraft.world.item.ItemDisplayContext: not the real class; only what WalksyLib calls.
package net.minecraft.world.item;

/** Where an item model is being shown. */
public enum ItemDisplayContext {
    NONE,
    THIRD_PERSON_LEFT_HAND,
    THIRD_PERSON_RIGHT_HAND,
    FIRST_PERSON_LEFT_HAND,
    FIRST_PERSON_RIGHT_HAND,
    HEAD,
    GUI,
    GROUND,
    FIXED,
    ON_SHELF;
}
