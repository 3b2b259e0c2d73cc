package main.walksy.lib.core.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.cursor.CursorTypes;

import java.nio.file.Files;
import java.nio.file.Path;

import main.walksy.lib.TestGame;
import main.walksy.lib.api.config.PathUtils;
import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.gui.widget.ScrollPanel;
import main.walksy.lib.core.hud.HudEditScreen;
import main.walksy.lib.core.hud.HudSpace;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The HUD editor as the WLScreen everything else stands on: opened by {@code /walksylib hud}. */
class WLScreenTest {
    /**
     * One game serves every test in this class, so each test must leave the editor and its panel
     * as it found them.
     */
    @TempDir
    static Path dir;

    @BeforeAll
    static void start() {
        TestGame.start(dir);
    }

    @Test
    void hudEditorOpensOverItsParentTakesInputAndReturns() throws Exception {
        Minecraft minecraft = Minecraft.getInstance();
        // An anonymous screen gives a parent whose return can be checked by identity.
        Screen parent = new Screen(Component.literal("Parent")) { };
        minecraft.setScreen(parent);
        HudSpace badge = openEditor();

        // Drawn over the badge, the editor asks for the move cursor, applied at the end of its frame.
        float cx = badge.screenX() + badge.width() / 2f;
        float cy = badge.screenY() + badge.height() / 2f;
        minecraft.mouseHandler.onMove(cx, cy);
        // The cursor stays pending on the frame until it is applied to the window.
        GuiGraphicsExtractor frame = TestGame.frame();
        assertEquals(CursorTypes.RESIZE_ALL, frame.pendingCursor());
        frame.applyCursor(minecraft.getWindow());

        // Drag: the grab point stays under the pointer.
        TestGame.press(cx, cy);
        minecraft.mouseHandler.onMove(cx + 40, cy + 30);
        TestGame.frame();
        // The badge follows the release point, not the last move. With the grab at its centre, it
        // ends half its size short of (cx + 60, cy + 50).
        TestGame.release(cx + 60, cy + 50);
        assertEquals(cx + 60 - badge.width() / 2f, badge.screenX(), 0.01f);
        assertEquals(cy + 50 - badge.height() / 2f, badge.screenY(), 0.01f);

        // Scroll over it resizes it; an arrow key nudges the selected space by half a pixel.
        float width = badge.width();
        minecraft.mouseHandler.onMove(badge.screenX() + 1, badge.screenY() + 1);
        minecraft.mouseHandler.onScroll(0, 1);
        assertTrue(badge.width() > width, "scrolled up, the badge grows");
        float x = badge.screenX();
        TestGame.key(79, 0);
        assertEquals(x + 0.5f, badge.screenX(), 0.01f);

        // Escape returns to the parent, gives the cursor back and saves the moved layout.
        TestGame.key(41, 0);
        assertSame(parent, minecraft.screen);
        assertEquals(CursorTypes.ARROW, minecraft.getWindow().getCursor());
        // The layout is written to the library's walksylib file and names the moved badge by its
        // id.
        assertTrue(Files.readString(PathUtils.ofLibraryDir("walksylib")).contains(badge.id()), "the layout is saved on close");
    }

    @Test
    void editorPanelKeepsItsOwnInput() {
        Minecraft minecraft = Minecraft.getInstance();
        HudSpace badge = openEditor();
        // The editor's panel is the screen's first child.
        ScrollPanel panel = (ScrollPanel) minecraft.screen.children().getFirst();
        // The badge is placed 20 px right and 2 px down from the panel's corner, so every later
        // pointer event lands on the panel, not the badge.
        badge.setScreenPosition(panel.getX() + 20, panel.getY() + 2);
        float x = badge.screenX(), y = badge.screenY(), scale = badge.scale();

        // Under the panel, the badge is neither dragged nor resized.
        drag(x + 2, y + 2, x + 60, y + 60);
        minecraft.mouseHandler.onMove(x + 2, y + 2);
        minecraft.mouseHandler.onScroll(0, 1);
        assertEquals(x, badge.screenX());
        assertEquals(y, badge.screenY());
        assertEquals(scale, badge.scale());

        // Its title bar drags the panel (and back, for the other test).
        int px = panel.getX(), py = panel.getY();
        // The press at 8 px above the panel's top grabs the title bar. The drag of (+30, +20)
        // moves the panel by the same amount.
        drag(px + 40, py - 8, px + 70, py + 12);
        assertEquals(px + 30, panel.getX());
        assertEquals(py + 20, panel.getY());
        drag(px + 70, py + 12, px + 40, py - 8);
        TestGame.key(41, 0);
    }

    private static void drag(float x0, float y0, float x1, float y1) {
        TestGame.press(x0, y0);
        Minecraft.getInstance().mouseHandler.onMove(x1, y1);
        TestGame.release(x1, y1);
    }

    private static HudSpace openEditor() {
        // Without a leading slash the command still has to succeed, returning 1.
        assertEquals(1, TestGame.command("walksylib hud"));
        TestGame.tick();
        assertInstanceOf(HudEditScreen.class, Minecraft.getInstance().screen);
        HudSpace badge = WalksyLib.getInstance().getHudSpaces().all().getFirst();
        // Resetting makes each test start from the badge's default place and size, since the game
        // is shared.
        badge.reset();
        TestGame.frame();
        return badge;
    }
}
