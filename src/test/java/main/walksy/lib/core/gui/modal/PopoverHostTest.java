package main.walksy.lib.core.gui.modal;

import static main.walksy.lib.core.gui.modal.Popovers.click;
import static main.walksy.lib.core.gui.modal.Popovers.find;
import static main.walksy.lib.core.gui.modal.Popovers.frames;
import static main.walksy.lib.core.gui.modal.Popovers.openPanel;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import main.walksy.lib.TestGame;
import main.walksy.lib.TestMod;
import main.walksy.lib.api.config.value.ItemSpec;
import main.walksy.lib.core.gui.WalksyLibPanelScreen;
import main.walksy.lib.core.gui.widget.ResetButton;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.navigation.ScreenRectangle;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Popovers in the panel, and the glass buttons that open and answer them. */
class PopoverHostTest {
    @TempDir
    static Path dir;

    @BeforeAll
    static void start() {
        // The inventory is filled before the game starts, so the test mod's Inventory option holds
        // an item when the panel is built.
        TestMod.inventory.set(9, new ItemSpec("minecraft:diamond_sword"));
        TestGame.start(dir);
    }

    @Test
    void buttonsFireOnReleaseOverThemOnly() {
        Popovers.openTestMod();
        // Distance is set to 7, away from the value Reset restores (4, checked at the end), so a
        // reset shows.
        TestMod.distance = 7;
        frames(2);
        ResetButton reset = find(ResetButton.class);
        double rx = reset.getX() + reset.getWidth() / 2.0;
        double ry = reset.getY() + reset.getHeight() / 2.0;

        // The page's Reset (a ResetButton): released elsewhere it does nothing, released over it asks to confirm.
        pressAndReleaseAt(rx, ry, rx - 80, ry + 80);
        var mouse = Minecraft.getInstance().mouseHandler;
        mouse.onMove(rx, ry);
        mouse.onButton(3, true, 0);
        mouse.onButton(3, false, 0);
        assertFalse(PopoverHost.anyOpen(), "neither a release elsewhere nor the right button fires");
        click(reset);
        assertTrue(PopoverHost.anyOpen());
        // Fifteen frames let the dialog finish opening before its bounds are scanned.
        frames(15);

        // The dialog's confirm (a WLButton) in its bottom right corner, likewise.
        ScreenRectangle panel = openPanel();
        // The confirm button is taken at three quarters of the dialog's width, 22 px above its
        // bottom.
        double cx = panel.left() + panel.width() * 0.75;
        double cy = panel.bottom() - 22;
        pressAndReleaseAt(cx, cy, panel.left() + 20, panel.top() + 10);
        assertEquals(7, TestMod.distance);
        assertTrue(PopoverHost.anyOpen());

        // A click outside closes the dialog and goes no further: Reset, under it, doesn't open it again.
        click(reset);
        assertFalse(PopoverHost.anyOpen());
        // Reset is opened again, then confirmed with a plain click.
        click(reset);
        frames(15);
        TestGame.click(cx, cy);
        assertEquals(4, TestMod.distance, "confirmed, the page's options are reset");
        assertFalse(PopoverHost.anyOpen());
    }

    @Test
    void rowPopoverTakesInputAndClosesNestedFirst() {
        Minecraft minecraft = Minecraft.getInstance();
        Popovers.openTestMod();
        ScreenRectangle slot = Popovers.searchItem("Inventory");

        // Two passes run, closing by Escape and then by an outside click. Each pass must leave no
        // popover open, or the next slot click would not open the editor.
        for (boolean byEscape : new boolean[] {true, false}) {
            click(slot, 0.5, 0.5);
            assertTrue(PopoverHost.anyOpen(), "the slot opens its item editor");
            frames(15);
            ScreenRectangle editor = openPanel();
            // The editor's NBT button, bottom left, opens the NBT editor inside it, which takes the keyboard.
            TestGame.click(editor.left() + editor.width() * 0.25, editor.bottom() - 21);
            frames(15);
            assertTrue(minecraft.textInputManager().isTextInputActive(), "the NBT editor takes typed text");

            if (byEscape) {
                TestGame.key(41, 0);
                assertTrue(PopoverHost.anyOpen(), "Escape closes the nested popover first");
                assertFalse(minecraft.textInputManager().isTextInputActive());
                TestGame.key(41, 0);
            } else {
                // A click at (2, 2), outside both popovers, closes the nested one and the editor
                // together.
                TestGame.click(2, 2);
                assertFalse(minecraft.textInputManager().isTextInputActive());
            }
            assertFalse(PopoverHost.anyOpen());
            // The closed editor no longer takes hits at its old place.
            assertFalse(PopoverHost.anyPanelContains(editor.left() + 5, editor.top() + 5));
            assertInstanceOf(WalksyLibPanelScreen.class, minecraft.screen, "closing a popover leaves the screen open");
            // The close animation finishes before the next pass opens the editor again.
            frames(15);
        }
    }

    /** A press at one point, dragged with a frame on the way and released at another. */
    private static void pressAndReleaseAt(double x, double y, double releaseX, double releaseY) {
        TestGame.press(x, y);
        Minecraft.getInstance().mouseHandler.onMove(releaseX, releaseY);
        // The frame between move and release lets the widget see the pointer leave before the
        // button comes up.
        frames(1);
        TestGame.release(releaseX, releaseY);
        frames(1);
    }
}
