/*
 * Drives the option rows of a running test game through the same input path a player uses and
 * checks the results on TestMod's static fields. One game is started per class, the GUI scale is
 * set to 1 and the WalksyLib panel is opened once; each test then picks a category tab, finds a
 * row widget by type and index, and clicks, types, drags or presses keys at pixel positions worked
 * out from the row's bounds and fixed layout offsets. Popover panels are located by scanning the
 * screen for points PopoverHost claims, and after every test up to three Escape presses close what
 * is still open, so tests share one screen but start without popovers.
 */
package main.walksy.lib.core.gui.widget.options;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import main.walksy.lib.TestGame;
import main.walksy.lib.TestMod;
import main.walksy.lib.api.config.value.ItemInventory;
import main.walksy.lib.api.config.value.ItemSpec;
import main.walksy.lib.api.config.value.PixelGrid;
import main.walksy.lib.api.config.value.PixelGridAnimation;
import main.walksy.lib.core.gui.modal.PopoverHost;
import main.walksy.lib.core.gui.widget.ModWidget;
import main.walksy.lib.core.gui.widget.ScrollPanel;
import main.walksy.lib.core.gui.widget.options.category.CategoryTabBar;
import main.walksy.lib.core.gui.widget.options.control.SliderControl;
import main.walksy.lib.core.gui.widget.options.control.ToggleControl;
import main.walksy.lib.core.gui.widget.options.types.BooleanOptionWidget;
import main.walksy.lib.core.gui.widget.options.types.EnumOptionWidget;
import main.walksy.lib.core.gui.widget.options.types.InventoryOptionWidget;
import main.walksy.lib.core.gui.widget.options.types.NumberOptionWidget;
import main.walksy.lib.core.gui.widget.options.types.PixelGridAnimationOptionWidget;
import main.walksy.lib.core.gui.widget.options.types.StringListOptionWidget;
import main.walksy.lib.core.toast.ToastCorner;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The option rows {@code OptionWidgetFactory} builds for the test mod, driven through the WalksyLib panel
 * ({@code /walksylib}, the test mod picked in the sidebar) at GUI scale 1 and UI scale 1. Clicks land where the
 * rows draw their controls; popover panels are found where {@link PopoverHost} reports one.
 */
class OptionRowsTest {
    /**
     * Key codes and the modifier bit as TestGame.key takes them; A with CTRL is pressed before
     * typing so the typed text replaces the field's whole content.
     */
    private static final int RETURN = 40, ESCAPE = 41, A = 4, CTRL = 0x40;

    @TempDir
    static Path dir;

    /**
     * Runs once for the class: every test reuses this game, screen and TestMod state, so tests
     * that need a known starting value assign it themselves before acting.
     */
    @BeforeAll
    static void openTheTestModsPage() {
        TestGame.start(dir);
        // Scale 1 keeps GUI coordinates equal to the window pixels that panel() scans and that the
        // pixel offsets in the tests assume.
        Minecraft.getInstance().setGuiScale(1);
        openPanel();
    }

    /**
     * Opens the screen with the command, lets one tick and one frame build its widgets, then
     * clicks the centre of the first ModWidget found among the screen and scroll panel children.
     */
    private static void openPanel() {
        TestGame.command("walksylib");
        TestGame.tick();
        TestGame.frame();
        click(only(ModWidget.class, sidebarAndScreen()));
    }

    @AfterEach
    void closePopovers() {
        // Bounded at three presses so a popover that won't close can't hang the test; the loop
        // stops early once none is open, so an Escape never reaches the screen itself when nothing
        // is open.
        for (int i = 0; i < 3 && PopoverHost.anyOpen(); i++) TestGame.key(ESCAPE, 0);
        frames(2);
    }

    @Test
    void sliderDragSnapsToItsStepAndToggleFlips() {
        category(false);
        // Index 0 is the first NumberOptionWidget in sidebarAndScreen order, on the tab
        // category(false) selects.
        NumberOptionWidget distance = row(NumberOptionWidget.class, 0);
        SliderControl.Metrics m = SliderControl.Metrics.row();
        float x0 = distance.getX() + distance.getWidth() * 0.55f;
        // The track ends 8 px and the value text's reserve short of the row's right edge; x0 at
        // 55% of the row width is where the track starts, as the press there reading 0 confirms.
        float trackEnd = distance.getX() + distance.getWidth() - 8f - m.valueReserve();
        // Half the knob's width: the knob's centre can move only from x0 + inset to trackEnd -
        // inset, so that span is the travel a value fraction is measured against.
        float inset = m.knobRestH() * m.knobWidthRatio() / 2f;
        float travel = trackEnd - inset - (x0 + inset);
        double y = distance.getY() + 11;

        TestGame.press(x0 + inset, y);
        assertEquals(0, TestMod.distance);
        // A move while the button is held drags the knob; 0.46 of the travel on a 0 to 10 range is
        // 4.6, which the assertion expects to round to 5, and 0.44 gives 4.4, which rounds to 4.
        Minecraft.getInstance().mouseHandler.onMove(x0 + inset + 0.46 * travel, y);
        assertEquals(5, TestMod.distance, "4.6 rounds to the nearest step");
        Minecraft.getInstance().mouseHandler.onMove(x0 + inset + 0.44 * travel, y);
        assertEquals(4, TestMod.distance);
        // Releasing 40 px past the track end shows the value is clamped rather than extrapolated,
        // and a release still counts as the last drag position.
        TestGame.release(trackEnd + 40, y);
        assertEquals(10, TestMod.distance, "past the end clamps to the maximum");

        BooleanOptionWidget enabled = row(BooleanOptionWidget.class, 0);
        boolean was = TestMod.enabled;
        // The toggle's track is TRACK_W wide and ends 8 px from the row's right edge, so this is
        // its middle.
        double toggleX = enabled.getX() + enabled.getWidth() - 8 - ToggleControl.TRACK_W / 2;
        TestGame.click(toggleX, enabled.getY() + 11);
        assertEquals(!was, TestMod.enabled);
        TestGame.click(toggleX, enabled.getY() + 11);
        assertEquals(was, TestMod.enabled);
    }

    @Test
    void enumPillOpensItsValuesAndPickingOneSetsIt() {
        // Set first so the value is known whatever earlier tests left; the picked TOP_LEFT then
        // differs from it.
        TestMod.corner = ToastCorner.TOP_RIGHT;
        category(false);
        EnumOptionWidget corner = row(EnumOptionWidget.class, 0);
        TestGame.click(corner.getX() + corner.getWidth() - 12, corner.getY() + 11);
        frames(3);
        // The bounds come from scanning, so the check below only needs the list's top edge to be
        // under the pill's vertical middle.
        int[] list = panel();
        assertTrue(list[1] > corner.getY() + 11, "the list opens below the pill");
        // Rows of 20 below a 4 px pad: TOP_LEFT, TOP_RIGHT.
        TestGame.click(list[0] + list[2] / 2.0, list[1] + 4 + 10);
        assertEquals(ToastCorner.TOP_LEFT, TestMod.corner);
        assertFalse(PopoverHost.anyOpen(), "picking closes the list");
    }

    @Test
    void stringListGainsEditsAndLosesEntries() {
        // Leaves "Steve" typed in a new field; Return commits it after "Alex".
        StringListOptionWidget names = typeNewName();
        TestGame.key(RETURN, 0);
        assertEquals(List.of("Alex", "Steve"), TestMod.names);

        // x + 60 lands inside the first entry's text field rather than on its remove button at the
        // right.
        TestGame.click(names.getX() + 60, entryY(names, 0));
        TestGame.key(A, CTRL);
        TestGame.type("Sam");
        // Clicking the row's label area moves focus away from the field, and that loss of focus is
        // what commits the edit.
        TestGame.click(names.getX() + 20, names.getY() + 11);
        assertEquals(List.of("Sam", "Steve"), TestMod.names, "leaving the field commits it");

        // One frame lets the row lay out again after the edit before the remove button is clicked.
        frames(1);
        TestGame.click(removeX(names), entryY(names, 1));
        assertEquals(List.of("Sam"), TestMod.names);
    }

    @Test
    void closingThePanelCommitsTheEntryBeingTyped() {
        typeNewName();
        // With no popover open, Escape closes the whole screen, which must still commit the
        // pending "Steve".
        TestGame.key(ESCAPE, 0);
        assertEquals(List.of("Alex", "Steve"), TestMod.names);
        // Reopens the panel because every later test expects the screen this test closed.
        openPanel();
    }

    @Test
    void selectionListPicksFromItsCatalogue() {
        // A fresh empty list so the first catalogue match is free to be picked.
        TestMod.items = new ArrayList<>();
        category(true);
        StringListOptionWidget items = row(StringListOptionWidget.class, 1);
        frames(1);
        // The add button of a selection list opens a catalogue picker instead of an inline field,
        // so typing goes to the picker's search field.
        clickListAdd(items);
        frames(3);
        TestGame.type("dirt");
        frames(1);
        int[] picker = panel();
        // Row 0 is the first match for "dirt"; picking it adds the item and closes the picker.
        TestGame.click(picker[0] + picker[2] / 2.0, catalogueRowY(picker, 0));
        assertEquals(List.of("minecraft:dirt"), TestMod.items);
        assertFalse(PopoverHost.anyOpen());
    }

    @Test
    void inventorySlotPicksAnItemThenItsEditorSetsCountAndNbt() {
        // A new empty inventory so slot 9 starts empty and the click opens the item picker, not
        // the item editor.
        TestMod.inventory = new ItemInventory();
        category(true);
        InventoryOptionWidget inventory = row(InventoryOptionWidget.class, 0);
        frames(1);
        // Slot 9 ("Slot 1"): the first cell of the main inventory, the band below the equipment row.
        double slotX = slotX(inventory, 0), slotY = slotY(inventory, 1);
        TestGame.click(slotX, slotY);
        frames(3);
        TestGame.type("diamond");
        frames(1);
        int[] picker = panel();
        TestGame.click(picker[0] + picker[2] / 2.0, catalogueRowY(picker, 0));
        ItemSpec placed = TestMod.inventory.get(9);
        assertNotNull(placed);
        assertEquals("minecraft:diamond", placed.getItemId());
        frames(3);

        // Now that the slot holds an item, the same click opens the item editor popover instead.
        TestGame.click(slotX, slotY);
        frames(4);
        int[] editor = panel();
        // Measured from the editor panel's right edge inset by 12 px; the count field is clicked
        // 10 px left of that line.
        double x1 = editor[0] + editor[2] - 12;
        double countY = editor[1] + 12 + 28 + 6 + 10;
        TestGame.click(x1 - 10, countY);
        TestGame.key(A, CTRL);
        TestGame.type("5");
        // The count is applied as it is typed, with no Return or Apply needed.
        assertEquals(5, TestMod.inventory.get(9).getCount());

        double buttonsY = editor[1] + editor[3] - 12 - 8;
        // editor[0] + 12 + 30 is the button that opens the NBT text editor, the same x as
        // editor[0] + 42 in the later item editor test.
        TestGame.click(editor[0] + 12 + 30, buttonsY);
        frames(4);
        // The NBT editor is placed by its 260 px height centred on the item editor's panel; its
        // Apply button sits 14 + 30 px in from the right and 14 + 8 px above its bottom, which is
        // nbtY + 238.
        int nbtY = editor[1] + (editor[3] - 260) / 2;
        TestGame.key(A, CTRL);
        TestGame.type("{id:\"minecraft:diamond\",count:7}");
        TestGame.click(editor[0] + editor[2] - 14 - 30, nbtY + 260 - 14 - 8);
        assertEquals(7, TestMod.inventory.get(9).getCount());
    }

    @Test
    void pixelGridGetsAPaintedCellAndANewFrame() {
        // Works on a copy so painting doesn't change the animation value shared with other tests.
        TestMod.animation = TestMod.animation.copy();
        category(true);
        PixelGridAnimationOptionWidget animation = row(PixelGridAnimationOptionWidget.class, 0);
        frames(1);
        TestGame.click(animation.getX() + animation.getWidth() - 8 - 10, animation.getY() + 11);
        frames(4);
        int[] editor = panel();
        // The canvas: 15 cells of 10 px from the 10 px pad.
        TestGame.click(editor[0] + 10 + 25, editor[1] + 10 + 35);
        assertEquals(PixelGrid.DEFAULT_COLOR, TestMod.animation.getFrames().get(0).getColor(2, 3));

        // The strip below the canvas: ... [+] [-] at its right end.
        double buttonY = editor[1] + 10 + 150 + 10 + 14;
        // From the right: 10 px pad, an 18 px [-] button, a 4 px gap, then 9 px back to the middle
        // of [+].
        TestGame.click(editor[0] + editor[2] - 10 - 18 - 4 - 9, buttonY);
        assertEquals(2, TestMod.animation.getFrames().size());
        // The added frame already has cell (2, 3) painted, so it is a copy of the painted frame,
        // not a blank one.
        assertEquals(PixelGrid.DEFAULT_COLOR, TestMod.animation.getFrames().get(1).getColor(2, 3), "a copy of the frame");
    }

    @Test
    void typedNumberSnapsAndClampsAndToggleDragCommitsTheEndItLandsOn() {
        category(false);
        NumberOptionWidget distance = row(NumberOptionWidget.class, 0);
        // The value field sits 10 px in from the row's right padding, to the right of the slider.
        TestGame.click(distance.getX() + distance.getWidth() - 8 - 10, distance.getY() + 11);
        TestGame.key(A, CTRL);
        TestGame.type("15");
        // 15 is above the maximum of 10, so the typed value is clamped as it is entered.
        assertEquals(10, TestMod.distance);
        TestGame.key(A, CTRL);
        TestGame.type("2.6");
        // 2.6 snaps to the nearest whole step, 3.
        assertEquals(3, TestMod.distance);
        TestGame.key(RETURN, 0);

        BooleanOptionWidget enabled = row(BooleanOptionWidget.class, 0);
        // Forced off first so the drag to the right end below is a change.
        TestMod.enabled = false;
        frames(1);
        double x1 = enabled.getX() + enabled.getWidth() - 8, x0 = x1 - ToggleControl.TRACK_W, y = enabled.getY() + 11;
        // 9 px in from the track's left end, on the knob when the toggle is off.
        TestGame.press(x0 + 9, y);
        Minecraft.getInstance().mouseHandler.onMove(x1 + 5, y);
        assertFalse(TestMod.enabled, "a drag commits on release");
        TestGame.release(x1 + 5, y);
        assertTrue(TestMod.enabled);
        // Starting on the right end and releasing 4 px further left stays on the right end, so the
        // value does not flip the way a plain click would.
        TestGame.press(x1 - 9, y);
        TestGame.release(x1 - 13, y);
        assertTrue(TestMod.enabled, "dragged but landed on the same end");
    }

    @Test
    void stringListRefusesEmptyAndDuplicateEntriesAndFollowsOutsideChanges() {
        // Only Alex, so typing Alex again is a duplicate and Bo is new.
        TestMod.names = new ArrayList<>(List.of("Alex"));
        category(true);
        StringListOptionWidget names = row(StringListOptionWidget.class, 0);
        StringListOptionWidget items = row(StringListOptionWidget.class, 1);
        frames(1);
        int itemsY = items.getY();
        clickListAdd(names);
        frames(1);
        // The open empty entry adds a 20 px line to the Names row, and the next row, Items, moves
        // down by the same amount.
        assertEquals(itemsY + 20, items.getY(), "the new entry pushes the rows below down");
        TestGame.key(RETURN, 0);
        frames(1);
        // Return on an empty field drops the entry, so the rows go back to their old positions.
        assertEquals(itemsY, items.getY(), "an empty entry is dropped");

        clickListAdd(names);
        TestGame.type("Alex");
        TestGame.key(RETURN, 0);
        frames(1);
        assertEquals(itemsY, items.getY(), "a repeated entry is dropped");
        clickListAdd(names);
        TestGame.type("Bo");
        TestGame.key(RETURN, 0);
        assertEquals(List.of("Alex", "Bo"), TestMod.names, "the repeated Alex was refused");
        frames(1);
        // Entry 1 is Bo; renaming it to an existing entry restores the old text on commit.
        TestGame.click(names.getX() + 60, entryY(names, 1));
        TestGame.key(A, CTRL);
        TestGame.type("Alex");
        TestGame.key(RETURN, 0);
        assertEquals(List.of("Alex", "Bo"), TestMod.names, "an edit into a repeat goes back");

        // Replaced from outside the widget; two frames let the row pick up the three entries
        // before the third one, Cy, is removed.
        TestMod.names = List.of("Ann", "Bo", "Cy");
        frames(2);
        TestGame.click(removeX(names), entryY(names, 2));
        assertEquals(List.of("Ann", "Bo"), TestMod.names);
    }

    @Test
    void takenCatalogueEntriesCantBePickedAndReturnPicksTheFirstFreeOrATypedName() {
        // Dirt is already in the list, so it is taken in the picker.
        TestMod.items = new ArrayList<>(List.of("minecraft:dirt"));
        category(true);
        StringListOptionWidget items = row(StringListOptionWidget.class, 1);
        frames(1);
        clickListAdd(items);
        frames(3);
        TestGame.type("di");
        frames(1);
        int[] picker = panel();
        // Row 0 for "di" is the taken dirt entry: the click changes nothing and the picker stays
        // open.
        TestGame.click(picker[0] + picker[2] / 2.0, catalogueRowY(picker, 0));
        assertEquals(List.of("minecraft:dirt"), TestMod.items);
        assertTrue(PopoverHost.anyOpen());
        // Return skips the taken entry and picks the first free match, diamond.
        TestGame.key(RETURN, 0);
        assertEquals(List.of("minecraft:dirt", "minecraft:diamond"), TestMod.items);

        frames(2);
        typeIntoPicker(items, "Steve");
        assertEquals(List.of("minecraft:dirt", "minecraft:diamond"), TestMod.items, "an item list takes no typed name");
        // Called directly to close the still open picker before the next list is used.
        closePopovers();
        // Index 2 is the third list row; with an empty list the first Return adds the typed name
        // and the second is refused as a repeat.
        TestMod.players = new ArrayList<>();
        typeIntoPicker(row(StringListOptionWidget.class, 2), "Steve");
        typeIntoPicker(row(StringListOptionWidget.class, 2), "Steve");
        assertEquals(List.of("Steve"), TestMod.players, "a name no one online has is added, once");
    }

    @Test
    void itemEditorRefusesBadNbtChangesTheItemAndRemovesIt() {
        TestMod.inventory = new ItemInventory();
        TestMod.inventory.set(9, new ItemSpec("minecraft:diamond"));
        category(true);
        InventoryOptionWidget inventory = row(InventoryOptionWidget.class, 0);
        frames(1);
        double slotX = slotX(inventory, 0), slotY = slotY(inventory, 1);
        TestGame.click(slotX, slotY);
        frames(4);
        int[] editor = panel();
        // editor[3] - 20 matches 12 + 8 px above the panel's bottom, the row of buttons at its
        // foot.
        double buttonsY = editor[1] + editor[3] - 20;
        TestGame.click(editor[0] + 42, buttonsY);
        frames(4);
        int nbtY = editor[1] + (editor[3] - 260) / 2;
        double applyX = editor[0] + editor[2] - 44, applyY = nbtY + 238;
        TestGame.key(A, CTRL);
        TestGame.type("{id:");
        TestGame.click(applyX, applyY);
        assertEquals(new ItemSpec("minecraft:diamond"), TestMod.inventory.get(9), "bad SNBT changes nothing");
        // Clicks inside the NBT text area to put focus back in it after the failed Apply.
        TestGame.click(editor[0] + 150, nbtY + 100);
        TestGame.key(A, CTRL);
        TestGame.type("{id:\"minecraft:stick\",count:3}");
        TestGame.click(applyX, applyY);
        // Apply with valid SNBT changes the item without closing the item editor, so the buttons
        // measured from editor still apply.
        assertEquals("minecraft:stick", TestMod.inventory.get(9).getItemId(), "the editor stayed open");
        frames(3);

        // "Change", at the right of the header, opens the item catalogue over the editor.
        TestGame.click(editor[0] + editor[2] - 12 - 10, editor[1] + 12 + 14);
        frames(4);
        TestGame.type("sword");
        // Return picks the first match for "sword" in the catalogue opened over the editor.
        TestGame.key(RETURN, 0);
        assertEquals("minecraft:diamond_sword", TestMod.inventory.get(9).getItemId());
        assertEquals(1, TestMod.inventory.get(9).getCount(), "a sword doesn't stack");
        frames(3);

        // The button 42 px in from the right at the foot removes the item, empties the slot and
        // closes the editor.
        TestGame.click(editor[0] + editor[2] - 42, buttonsY);
        assertEquals(null, TestMod.inventory.get(9));
        assertFalse(PopoverHost.anyOpen());
    }

    @Test
    void armourSlotOffersOnlyWhatItAccepts() {
        TestMod.inventory = new ItemInventory();
        category(true);
        InventoryOptionWidget inventory = row(InventoryOptionWidget.class, 0);
        frames(1);
        // Slot 39, the helmet: the first cell of the equipment row.
        TestGame.click(slotX(inventory, 0), slotY(inventory, 0));
        frames(3);
        // Return picks the first catalogue entry, which for this slot is a helmet, so the picker
        // lists only items the slot accepts.
        TestGame.key(RETURN, 0);
        assertEquals("minecraft:diamond_helmet", TestMod.inventory.get(39).getItemId());
    }

    @Test
    void inventoryDragMovesAStackRefusesAMisfitAndClearAllEmpties() {
        TestMod.inventory = new ItemInventory();
        TestMod.inventory.set(9, new ItemSpec("minecraft:diamond"));
        category(true);
        InventoryOptionWidget inventory = row(InventoryOptionWidget.class, 0);
        frames(1);
        double x = slotX(inventory, 0), y = slotY(inventory, 1);
        TestGame.press(x, y);
        // The move of 10 px while pressed starts a drag; the release over column 1 drops the stack
        // into slot 10.
        Minecraft.getInstance().mouseHandler.onMove(x + 10, y);
        TestGame.release(slotX(inventory, 1), y);
        assertEquals(null, TestMod.inventory.get(9));
        assertEquals("minecraft:diamond", TestMod.inventory.get(10).getItemId(), "dropped one slot to the right");

        TestGame.press(slotX(inventory, 1), y);
        // Drag back up to band 0, the helmet slot; the diamond is refused there and stays in slot
        // 10.
        Minecraft.getInstance().mouseHandler.onMove(x + 20, y - 20);
        TestGame.release(x, slotY(inventory, 0));
        assertEquals(null, TestMod.inventory.get(39), "a diamond is no helmet");
        assertEquals("minecraft:diamond", TestMod.inventory.get(10).getItemId());

        frames(1);
        // 18 px in from the row's right edge on its header line is Clear All.
        TestGame.click(inventory.getX() + inventory.getWidth() - 18, inventory.getY() + 11);
        assertEquals(0, TestMod.inventory.filledCount(), "Clear All");
    }

    @Test
    void frameEditorStrokeLandsOnReleaseErasesAndPaintsInThePickedColour() {
        // One blank frame, so every cell reads 0 before painting.
        TestMod.animation = new PixelGridAnimation(List.of(PixelGrid.create().build()), 10, 1f, 0, 0);
        category(true);
        PixelGridAnimationOptionWidget animation = row(PixelGridAnimationOptionWidget.class, 0);
        frames(1);
        TestGame.click(animation.getX() + animation.getWidth() - 18, animation.getY() + 11);
        frames(4);
        int[] editor = panel();
        // 10 px pad plus 5 puts the pointer in the middle of cell (0, 0), and each 10 px step to
        // the right is the next cell.
        double cx = editor[0] + 15, cy = editor[1] + 15;
        TestGame.press(cx, cy);
        for (int x = 1; x <= 3; x++) Minecraft.getInstance().mouseHandler.onMove(cx + x * 10, cy);
        assertEquals(0, TestMod.animation.getFrames().get(0).getColor(0, 0), "nothing lands mid-stroke");
        TestGame.release(cx + 30, cy);
        // On release the whole stroke lands, cells 0 to 3 of row 0.
        for (int x = 0; x <= 3; x++) assertEquals(PixelGrid.DEFAULT_COLOR, TestMod.animation.getFrames().get(0).getColor(x, 0));

        Minecraft.getInstance().mouseHandler.onMove(cx + 10, cy);
        // The pointer is over cell (1, 0); press and release of this button clears that cell to 0.
        Minecraft.getInstance().mouseHandler.onButton(3, true, 0);
        Minecraft.getInstance().mouseHandler.onButton(3, false, 0);
        assertEquals(0, TestMod.animation.getFrames().get(0).getColor(1, 0), "the secondary button erases");

        // The colour box right of the canvas: its top right corner is the full hue (red from white).
        TestGame.click(editor[0] + 170 + 129, editor[1] + 11);
        TestGame.click(cx + 50, cy + 50);
        int red = TestMod.animation.getFrames().get(0).getColor(5, 5);
        // Checks only that red is near full and green and blue near zero, so small rounding in the
        // colour box can't fail it.
        assertTrue((red >> 16 & 0xFF) > 0xF0 && (red >> 8 & 0xFF) < 0x10 && (red & 0xFF) < 0x10, Integer.toHexString(red));

        // Remove sits 19 px from the panel's right edge and add 22 px to its left, on the row 184
        // px below the panel's top.
        double removeX = editor[0] + editor[2] - 19, buttonY = editor[1] + 184;
        frames(1);
        TestGame.click(removeX, buttonY);
        // Removing is refused while only one frame is left.
        assertEquals(1, TestMod.animation.getFrames().size(), "the last frame stays");
        // Adds a second frame; one frame later, remove takes the count back to one.
        TestGame.click(removeX - 22, buttonY);
        frames(1);
        TestGame.click(removeX, buttonY);
        assertEquals(1, TestMod.animation.getFrames().size());
    }

    // ---- helpers

    private static void clickListAdd(StringListOptionWidget list) {
        // The add button sits 8 + 8 px in from the row's right edge on its header line, the same x
        // as removeX.
        TestGame.click(list.getX() + list.getWidth() - 8 - 8, list.getY() + 11);
    }

    /** Opens the list's catalogue picker, types {@code text} and presses Return. */
    private static void typeIntoPicker(StringListOptionWidget list, String text) {
        clickListAdd(list);
        frames(3);
        TestGame.type(text);
        TestGame.key(RETURN, 0);
        frames(2);
    }

    /** The middle of a grid cell: 18 px slots 2 px apart in a card 8 + 5 px in, 6 px between the bands 0, 1-3, 4. */
    private static double slotX(InventoryOptionWidget inventory, int column) {
        // Column 1 gives x + 13 + 20 + 9 = x + 42, the middle of the second cell.
        return inventory.getX() + 13 + column * 20 + 9;
    }

    private static double slotY(InventoryOptionWidget inventory, int band) {
        // Band 0 gives y + 40; band 1, below the first 6 px gap, y + 66; band 4, after both gaps,
        // y + 132.
        return inventory.getY() + 22 + 4 + 5 + band * 20 + (band >= 1 ? 6 : 0) + (band >= 4 ? 6 : 0) + 9;
    }

    private static double entryY(StringListOptionWidget list, int index) {
        // Entries are 22 × 0.72 + 4 = 19.84 px apart below the 22 px header, so entry 0 is at y +
        // 30 and entry 1 at about y + 49.84.
        return list.getY() + 22 + index * (22 * 0.72 + 4) + 8;
    }

    private static double removeX(StringListOptionWidget list) {
        return list.getX() + list.getWidth() - 8 - 8;
    }

    /** The middle of a catalogue picker's row: below its title, the 18 px search field and their gaps. */
    private static double catalogueRowY(int[] picker, int index) {
        // Row 0's middle is 16 + LABEL_SIZE + 24 + 10 px below the picker's top, with 20 px per
        // further row.
        return picker[1] + 16 + OptionRowWidget.LABEL_SIZE + 24 + index * 20 + 10;
    }

    /** The Names row, holding "Alex", with "Steve" typed into a new entry's field and not yet committed. */
    private static StringListOptionWidget typeNewName() {
        // A fresh mutable list so the result does not depend on what earlier tests left in Names.
        TestMod.names = new ArrayList<>(List.of("Alex"));
        category(true);
        StringListOptionWidget names = row(StringListOptionWidget.class, 0);
        frames(1);
        clickListAdd(names);
        TestGame.type("Steve");
        return names;
    }

    private static void category(boolean lists) {
        AbstractWidget tabs = only(CategoryTabBar.class, sidebarAndScreen());
        // The first tab is 8 px in from the bar's left end, the last 8 px in from its right; lists
        // picks the last one.
        TestGame.click(lists ? tabs.getX() + tabs.getWidth() - 8 : tabs.getX() + 8, tabs.getY() + tabs.getHeight() / 2.0);
        frames(2);
    }

    private static void frames(int n) {
        for (int i = 0; i < n; i++) {
            try {
                // Spaces the frames 40 ms apart in real time; an interrupt fails the test as an
                // AssertionError instead of being swallowed.
                Thread.sleep(40);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            TestGame.frame();
        }
    }

    /** The open popover panels' bounds, {x, y, w, h}. */
    private static int[] panel() {
        // Starts inverted so the first point inside a panel sets all four bounds, and x1 stays -1
        // if none is found.
        int x0 = Integer.MAX_VALUE, y0 = Integer.MAX_VALUE, x1 = -1, y1 = -1;
        // Tests each point of a 1280 by 720 area, the union of all open panels, so a panel past
        // those bounds is clipped to them.
        for (int y = 0; y < 720; y++) {
            for (int x = 0; x < 1280; x++) {
                if (PopoverHost.anyPanelContains(x, y)) {
                    x0 = Math.min(x0, x);
                    y0 = Math.min(y0, y);
                    x1 = Math.max(x1, x);
                    y1 = Math.max(y1, y);
                }
            }
        }
        assertTrue(x1 >= 0, "a popover is open");
        // Bounds are inclusive pixel indices, hence the + 1 for width and height.
        return new int[] {x0, y0, x1 - x0 + 1, y1 - y0 + 1};
    }

    private static List<GuiEventListener> sidebarAndScreen() {
        // One level deep: the screen's own children first, then the children of each ScrollPanel
        // among them, in screen order; row indices count in that order.
        List<GuiEventListener> all = new ArrayList<>(Minecraft.getInstance().screen.children());
        for (GuiEventListener child : Minecraft.getInstance().screen.children()) {
            if (child instanceof ScrollPanel scroll) all.addAll(scroll.children());
        }
        return all;
    }

    private static <T> T row(Class<T> type, int index) {
        // Throws IndexOutOfBoundsException if fewer than index + 1 widgets of the type are found.
        return sidebarAndScreen().stream().filter(type::isInstance).map(type::cast).toList().get(index);
    }

    private static <T extends AbstractWidget> T only(Class<T> type, List<GuiEventListener> in) {
        // Takes the first match and throws NoSuchElementException when there is none.
        return in.stream().filter(type::isInstance).map(type::cast).findFirst().orElseThrow();
    }

    private static void click(AbstractWidget widget) {
        TestGame.click(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0);
        // Two frames let the click's effects, such as an opened page, be laid out before the
        // caller looks for widgets.
        frames(2);
    }
}
