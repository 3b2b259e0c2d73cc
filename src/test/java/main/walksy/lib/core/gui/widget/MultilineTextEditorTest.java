package main.walksy.lib.core.gui.widget;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import main.walksy.lib.TestGame;
import main.walksy.lib.TestMod;
import main.walksy.lib.api.config.value.ItemSpec;
import main.walksy.lib.core.gui.modal.PopoverHost;
import main.walksy.lib.core.gui.modal.Popovers;
import main.walksy.lib.core.render.GuiContext;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.renderer.state.gui.GuiRenderState;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The NBT editor's text area, in the NBT popover of an inventory slot and on its own. */
class MultilineTextEditorTest {
    private static final int CTRL = 0x40;
    private static final int SHIFT = 0x01;

    @TempDir
    static Path dir;

    @BeforeAll
    static void start() {
        TestMod.inventory.set(9, new ItemSpec("minecraft:diamond_sword"));
        TestGame.start(dir);
    }

    @Test
    void nbtEditorEditsTextAndAppliesItToTheItem() {
        Minecraft minecraft = Minecraft.getInstance();
        Popovers.openTestMod();
        Popovers.click(Popovers.searchItem("Inventory"), 0.5, 0.5);
        Popovers.frames(15);
        ScreenRectangle panel = Popovers.openPanel();
        Popovers.click(panel, 0.25, 1 - 21.0 / panel.height()); // the item editor's NBT button
        Popovers.frames(15);

        // Text that doesn't parse is refused, and the item is left as it was.
        TestGame.key(4, CTRL);
        TestGame.type("{count:");
        Popovers.click(panel, 0.75, 1 - 21.0 / panel.height()); // Apply
        assertEquals("minecraft:diamond_sword", TestMod.inventory.get(9).getItemId());

        // Back in the text: select all and type, cut, type over two lines, paste; it applies to the slot's item.
        Popovers.click(panel, 0.5, 0.5);
        TestGame.key(4, CTRL);
        TestGame.type("count:4}");
        TestGame.key(4, CTRL);
        TestGame.key(27, CTRL);
        assertEquals("count:4}", minecraft.keyboardHandler.getClipboard());
        TestGame.type("{id:\"minecraft:stick\",");
        TestGame.key(40, 0);
        TestGame.key(25, CTRL);
        Popovers.click(panel, 0.75, 1 - 21.0 / panel.height());
        ItemSpec item = TestMod.inventory.get(9);
        assertEquals("minecraft:stick", item.getItemId());
        assertEquals(4, item.getCount());
        assertFalse(minecraft.textInputManager().isTextInputActive(), "applied, the NBT editor closes");
        assertTrue(PopoverHost.anyOpen(), "the item editor it opened from stays");
        TestGame.key(41, 0);
    }

    @Test
    void caretMovesByLineAndWord() {
        MultilineTextEditor editor = focused("alpha beta\nxy\nlonger line");
        key(editor, 77, CTRL);                       // end of the text
        key(editor, 80, CTRL);                       // back a word: before "line"
        key(editor, 82, 0);                          // up onto the short line: clamped to its end
        type(editor, "|");
        key(editor, 82, 0);                          // up again: same column, 3
        type(editor, "^");
        assertEquals("alp^ha beta\nxy|\nlonger line", editor.getText());

        key(editor, 74, CTRL);
        key(editor, 82, 0);                          // up from the first line goes to the start, and stays
        key(editor, 42, 0);
        key(editor, 81, SHIFT);                      // shift+down selects to the same column below
        type(editor, "#");
        assertEquals("#xy|\nlonger line", editor.getText());

        key(editor, 77, 0);                          // end of the line, then Ctrl+Backspace eats "xy|"
        key(editor, 42, CTRL);
        key(editor, 76, CTRL);                       // Ctrl+Delete eats the line break and "longer"
        assertEquals("# line", editor.getText());
    }

    @Test
    void pasteIsCleanedAndAnUnfocusedEditorIgnoresInput() {
        Minecraft.getInstance().keyboardHandler.setClipboard("a\r\nb\tc\u0007d\re");
        MultilineTextEditor editor = focused("");
        key(editor, 25, CTRL);
        assertEquals("a\nb    cd\ne", editor.getText());

        editor.setFocused(false);
        assertFalse(key(editor, 42, 0));
        assertFalse(editor.charTyped(new CharacterEvent('z', 0)));
        assertEquals("a\nb    cd\ne", editor.getText());
    }

    @Test
    void pointerPlacesCaretSelectsAndScrolls() {
        MultilineTextEditor editor = focused("one two\nthree");
        GuiGraphicsExtractor extractor = new GuiGraphicsExtractor(Minecraft.getInstance(), new GuiRenderState());
        editor.extract(GuiContext.graphics(extractor), 0, 0, 200, 100, 0, 0, 0.05f, 1f, 10f, 1f);
        assertFalse(editor.mouseScrolled(-1), "everything fits: nothing to scroll");

        editor.mouseClicked(mouse(190, 20), false);  // right of the second line: its end
        type(editor, "!");
        editor.mouseClicked(mouse(0, 2), false);     // the first line's start, dragged to the second line
        editor.mouseDragged(mouse(1, 20), 1, 18);
        editor.mouseReleased();
        type(editor, "-");
        assertEquals("-three!", editor.getText());

        editor.setText("one two");
        editor.mouseClicked(mouse(1, 2), true);      // a double click selects the word under the pointer
        type(editor, "1");
        assertEquals("1 two", editor.getText());

        editor.setText("1\n2\n3\n4\n5\n6\n7\n8\n9\n10\n11\n12");
        assertTrue(editor.mouseScrolled(-1), "a long text scrolls");
    }

    private static MultilineTextEditor focused(String text) {
        MultilineTextEditor editor = new MultilineTextEditor(text);
        editor.setFocused(true);
        return editor;
    }

    private static boolean key(MultilineTextEditor editor, int key, int modifiers) {
        return editor.keyPressed(new KeyEvent(key, key, modifiers));
    }

    private static void type(MultilineTextEditor editor, String text) {
        text.codePoints().forEach(c -> editor.charTyped(new CharacterEvent(c, 0)));
    }

    private static MouseButtonEvent mouse(double x, double y) {
        return new MouseButtonEvent(x, y, new MouseButtonInfo(1, 0));
    }
}
