// Host stand-in for Minecraft's net.minecraft.client.KeyboardHandler: not the real class; only what WalksyLib calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;

/**
 * The clipboard (held in memory) and keyboard input: keys go to the open screen, or to the key mappings
 * when no screen is open.
 */
public class KeyboardHandler {
    public static final int RELEASE = 0;
    public static final int PRESS = 1;

    private final Minecraft minecraft;
    private String clipboard = "";

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public String getClipboard() {
        return this.clipboard;
    }

    public void setClipboard(String text) {
        this.clipboard = text == null ? "" : text;
    }

    /** A key went down ({@link #PRESS}), repeated (2) or came up ({@link #RELEASE}). */
    public void keyPress(int action, KeyEvent event) {
        this.minecraft.getWindow().setKeyDown(event.key(), action != RELEASE);
        Screen screen = this.minecraft.screen;
        if (screen != null) {
            if (action == RELEASE) {
                screen.keyReleased(event);
            } else {
                screen.keyPressed(event);
            }
            return;
        }
        InputConstants.Key key = InputConstants.getKey(event);
        if (action == RELEASE) {
            KeyMapping.set(key, false);
        } else {
            KeyMapping.set(key, true);
            if (action == PRESS) {
                KeyMapping.click(key);
            }
        }
    }

    /** A character was typed; it goes to the open screen. */
    public void charTyped(CharacterEvent event) {
        Screen screen = this.minecraft.screen;
        if (screen != null && this.minecraft.getOverlay() == null) {
            screen.charTyped(event);
        }
    }
}
