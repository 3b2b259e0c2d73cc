// Host stand-in for Minecraft's net.minecraft.client.input.KeyEvent: not the real class; only what WalksyLib calls.
package net.minecraft.client.input;

import com.mojang.blaze3d.platform.InputConstants;

/** A key press or release; {@code key} is an SDL scancode (41 Escape, 4 A, ...). */
public record KeyEvent(int key, int scancode, int modifiers) implements InputWithModifiers {
    public boolean isEscape() {
        return this.key == InputConstants.KEY_ESCAPE;
    }
}
