/*
 * Runs /walksylib hud twice. The first time the test mod's Badge is registered: the command
 * returns 1, the HUD editor is the open screen after a tick, and it renders one frame. After the
 * HUD spaces are reset, the command returns 0, no screen opens, and the notice appears on standard
 * output. That output is redirected into a buffer only around the second run and restored in
 * finally.
 */
package main.walksy.lib.core.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import main.walksy.lib.TestGame;
import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.hud.HudEditScreen;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HudCommandTest {

    @TempDir
    Path dir;

    @Test
    void hudCommandOpensTheEditorOrSaysThereIsNothingToMove() {
        WalksyLib lib = TestGame.start(dir);

        assertEquals(1, TestGame.command("/walksylib hud"));
        TestGame.tick();
        assertInstanceOf(HudEditScreen.class, Minecraft.getInstance().screen);
        TestGame.frame();

        Minecraft.getInstance().setScreen(null);
        // Clears every registered HUD space, the Badge included, so nothing is left to move.
        lib.getHudSpaces().reset();
        PrintStream out = System.out;
        ByteArrayOutputStream chat = new ByteArrayOutputStream();
        // autoflush is on, so each println reaches the buffer at once.
        System.setOut(new PrintStream(chat, true));
        try {
            assertEquals(0, TestGame.command("/walksylib hud"));
            TestGame.tick();
        } finally {
            System.setOut(out);
        }
        assertTrue(chat.toString().contains("No mod has registered a HUD element to move."), chat.toString());
        assertNull(Minecraft.getInstance().screen);
    }
}
