/*
 * Checks that key and mouse input passed to the library drives a key mapping. Press and release
 * set and clear its down state and leave exactly one click to consume. A press reported with the
 * unknown key code is matched by its scancode. Input while a screen is open is not dispatched,
 * though a release still clears a key pressed before the screen opened. After rebinding to the
 * left mouse button, the mapping's held state follows the mouse handler.
 */
package main.walksy.lib.core.input;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;

import java.nio.file.Path;

import main.walksy.lib.TestGame;
import main.walksy.lib.TestMod;
import main.walksy.lib.api.config.value.WLKeyMapping;
import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.hud.HudEditScreen;

import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InputHooksTest {

    /**
     * Used as both key code and scancode for the zoom mapping's key, so the unknown-code case
     * below can still match by scancode alone.
     */
    private static final int KEY = 90;

    @TempDir
    Path dir;

    @Test
    void localKeysAndMouseButtonsReachTheLibrary() {
        WalksyLib lib = TestGame.start(dir);
        WLKeyMapping zoom = TestMod.ZOOM;

        lib.onKeyInput(KEY, KeyboardHandler.PRESS, KEY);
        assertTrue(zoom.isDown());
        lib.onKeyInput(KEY, KeyboardHandler.RELEASE, KEY);
        assertFalse(zoom.isDown());
        assertTrue(zoom.consumeClick(), "the press is reported once");
        assertFalse(zoom.consumeClick());

        // Only the key code is replaced with the unknown value; the scancode still equals KEY,
        // which is what makes the click count.
        lib.onKeyInput(InputConstants.UNKNOWN.getValue(), KeyboardHandler.PRESS, KEY);
        lib.onKeyInput(InputConstants.UNKNOWN.getValue(), KeyboardHandler.RELEASE, KEY);
        assertTrue(zoom.consumeClick(), "an unknown key code falls back to the scancode");

        TestGame.key(4, 0);
        assertFalse(zoom.consumeClick(), "another key");

        Minecraft.getInstance().setScreen(new HudEditScreen(null));
        TestGame.key(KEY, 0);
        Minecraft.getInstance().setScreen(null);
        assertFalse(zoom.consumeClick(), "local keys are not dispatched while a screen is open");

        // The press arrives with no screen open, so the release must clear the key even though a
        // screen is open by then; otherwise the mapping would stay down.
        lib.onKeyInput(KEY, KeyboardHandler.PRESS, KEY);
        Minecraft.getInstance().setScreen(new HudEditScreen(null));
        lib.onKeyInput(KEY, KeyboardHandler.RELEASE, KEY);
        Minecraft.getInstance().setScreen(null);
        assertFalse(zoom.isDown(), "a key let go while a screen is open is released");

        zoom.rebind(InputConstants.Type.MOUSE.getOrCreate(InputConstants.MOUSE_BUTTON_LEFT));
        TestGame.press(5, 5);
        assertTrue(lib.getMouseHandler().isLeftDown());
        assertTrue(zoom.isHeld(), "a key bound to the held button counts as held");
        TestGame.release(5, 5);
        assertFalse(lib.getMouseHandler().isLeftDown());
        assertFalse(zoom.isHeld());
    }
}
