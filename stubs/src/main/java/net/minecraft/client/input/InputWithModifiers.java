// Host stand-in for Minecraft's net.minecraft.client.input.InputWithModifiers: not the real class; only what WalksyLib calls.
package net.minecraft.client.input;

import com.mojang.blaze3d.platform.InputConstants;

/** An input event carrying the modifier bits (SDL keymod values, see {@link InputConstants}). */
public interface InputWithModifiers {
    int modifiers();

    default boolean hasShiftDown() {
        return (this.modifiers() & InputConstants.MOD_SHIFT) != 0;
    }

    default boolean hasControlDown() {
        return (this.modifiers() & InputConstants.MOD_CONTROL) != 0;
    }
}
