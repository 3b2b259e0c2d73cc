/*
 * Drives the settings panel end to end with simulated clicks, keys and frames. It covers the
 * all-mods grid, the test mod's categories, the narrow-window overflow flyout, edits reaching the
 * config and its saved file, search, key binds, teams, logs, and opening from a mod menu. The game
 * starts once for the class. Each test opens its own panel, and the after-each hook clears the
 * screen and restores the 1000×800 window so that one test's screen or resize doesn't carry into
 * the next.
 */
package main.walksy.lib.core.gui;

import static main.walksy.lib.core.gui.Panels.content;
import static main.walksy.lib.core.gui.Panels.first;
import static main.walksy.lib.core.gui.Panels.optionNames;
import static main.walksy.lib.core.gui.Panels.row;
import static main.walksy.lib.core.gui.modal.Popovers.frames;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import main.walksy.lib.TestGame;
import main.walksy.lib.TestMod;
import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.gui.liquid.LiquidRect;
import main.walksy.lib.core.gui.modal.PopoverHost;
import main.walksy.lib.core.gui.widget.ModWidget;
import main.walksy.lib.core.gui.widget.ResetButton;
import main.walksy.lib.core.gui.widget.SearchBar;
import main.walksy.lib.core.gui.widget.options.AllModsPaneWidget;
import main.walksy.lib.core.gui.widget.options.EmptyStateWidget;
import main.walksy.lib.core.gui.widget.options.OptionGroupHeaderWidget;
import main.walksy.lib.core.gui.widget.options.category.CategoryOverflowButton;
import main.walksy.lib.core.gui.widget.options.category.CategoryTabBar;
import main.walksy.lib.core.render.glass.api.GlassStyle;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WalksyLibPanelScreenTest {

    @TempDir
    static Path dir;

    @BeforeAll
    static void startTheGame() {
        Panels.start(dir);
    }

    @AfterEach
    void closeThePanel() {
        // Setting no screen closes any panel a test left open; the resize undoes the 260×300
        // window of the overflow test.
        Minecraft.getInstance().setScreen(null);
        Minecraft.getInstance().setWindowSize(1000, 800);
    }

    @Test
    void opensOnAllModsAndShowsTheChosenModsCategories() {
        Panels.open();
        // The sidebar shows a single mod widget, and the content starts on the all-mods grid
        // rather than on a mod's page.
        assertEquals(1, Panels.sidebar().children().stream().filter(ModWidget.class::isInstance).count());
        AbstractWidget grid = content().children().get(0);
        assertInstanceOf(AllModsPaneWidget.class, grid);

        // A click 10 px inside the grid lands on its first card, which opens the test mod on its
        // first category, as the names below show.
        TestGame.click(grid.getX() + 10, grid.getY() + 10);
        frames(1);
        assertEquals(List.of("Enabled", "Distance", "Greeting", "Corner", "Color"), optionNames());

        // The last category tab opens the page that begins with Names and Items.
        clickLastTab();
        assertEquals(List.of("Names", "Items"), optionNames().subList(0, 2));
    }

    @Test
    void aNarrowPanelOffersTheCategoriesThroughTheOverflowButton() {
        Panels.open();
        Panels.click(first(ModWidget.class, Panels.sidebar()));
        // At 260×300 and GUI scale 1 the panel is too narrow for the tab bar, so the overflow
        // button takes its place.
        Minecraft.getInstance().setWindowSize(260, 300);
        frames(1);
        assertTrue(Panels.all(CategoryTabBar.class).isEmpty());

        Panels.click(first(CategoryOverflowButton.class));
        frames(15);
        // The flyout is centred on the panel against the screen's right edge; its second row starts at the centre.
        Screen panel = Minecraft.getInstance().screen;
        // A point 12 px from the right edge and 6 px below the centre falls in the second row,
        // whose category begins with Names and Items; choosing it also closes the flyout.
        TestGame.click(panel.width - 12, panel.height / 2.0 + 6);
        frames(1);
        assertEquals(List.of("Names", "Items"), optionNames().subList(0, 2));
        assertFalse(PopoverHost.anyOpen());
    }

    @Test
    void panelChangesReachTheConfigAndAreSavedOnClose() throws Exception {
        Panels.open();
        Panels.click(first(ModWidget.class, Panels.sidebar()));
        // Saves and Enabled are read first, because earlier tests may already have changed them.
        int saves = TestMod.saves;
        boolean enabled = TestMod.enabled;

        Panels.clickControl(row("Enabled"));
        AbstractWidget distance = row("Distance");
        // The press and release, at the same offsets as the UI Scale drag, move Distance to 10
        // without a frame in between.
        TestGame.press(distance.getX() + distance.getWidth() * 0.55 + 2, distance.getY() + 11);
        TestGame.release(distance.getX() + distance.getWidth() - 44, distance.getY() + 11);
        Panels.clickControl(row("Greeting"));
        TestGame.key(4, 0x40);
        // The text goes into the Greeting field that the control click opened, and the assertion
        // expects exactly "hi there".
        TestGame.type("hi there");
        assertEquals(List.of(!enabled, 10, "hi there"), List.of(TestMod.enabled, TestMod.distance, TestMod.greeting));

        // Escape closes the Reset confirmation first, resetting nothing, and only then the panel.
        Panels.click(first(ResetButton.class));
        assertTrue(PopoverHost.anyOpen());
        TestGame.key(41, 0);
        assertInstanceOf(WalksyLibPanelScreen.class, Minecraft.getInstance().screen);
        // Distance still holds 10 and no save happened, so Escape dismissed the confirmation
        // without resetting anything.
        assertEquals(10, TestMod.distance);
        assertEquals(saves, TestMod.saves);

        TestGame.key(41, 0);
        assertNull(Minecraft.getInstance().screen);
        // Closing saves once; the saved JSON under the temp directory must hold all three edits,
        // and the file text is the failure message.
        assertEquals(saves + 1, TestMod.saves);
        String saved = Files.readString(dir.resolve("game/config/testmod.json"));
        assertTrue(saved.contains("\"Enabled\": " + !enabled) && saved.contains("\"Distance\": 10")
                && saved.contains("\"Greeting\": \"hi there\""), saved);
    }

    @Test
    void searchFindsOptionsByNameAcrossCategories() {
        Panels.open();
        Panels.click(first(SearchBar.class));
        TestGame.type("zoo");
        frames(1);
        // Search on the all-mods page matches option names of the mod, here Zoom.
        assertEquals(List.of("Zoom"), optionNames());

        Panels.click(first(ModWidget.class, Panels.sidebar()));
        Panels.click(first(SearchBar.class));
        TestGame.type("IN");
        frames(1);
        // "IN" matches ignoring case, and the two hits come from different categories, so each
        // gets its own group header.
        assertEquals(List.of("Greeting", "Inventory"), optionNames());
        assertEquals(2, content().children().stream().filter(OptionGroupHeaderWidget.class::isInstance).count());

        TestGame.type("xyz");
        frames(1);
        // "xyz" is appended to "IN", so "INxyz" matches nothing and an empty-state widget replaces
        // the rows.
        assertInstanceOf(EmptyStateWidget.class, content().children().get(0));
        TestGame.key(4, 0x40);
        TestGame.key(42, 0);
        frames(1);
        // With the query cleared, the first category's full list returns.
        assertEquals(List.of("Enabled", "Distance", "Greeting", "Corner", "Color"), optionNames());

        // Escape leaves the search field before it closes the panel.
        TestGame.key(41, 0);
        assertInstanceOf(WalksyLibPanelScreen.class, Minecraft.getInstance().screen);
        TestGame.key(41, 0);
        assertNull(Minecraft.getInstance().screen);
    }

    @Test
    void keyBindsRebindTeamsAddAndLogsListTheChanges() {
        Panels.open();
        Panels.click(first(ModWidget.class, Panels.sidebar()));
        boolean enabled = TestMod.enabled;
        // Toggling Enabled gives the Logs page a change to list.
        Panels.clickControl(row("Enabled"));

        Panels.action("Key Binds");
        // Clicking the key pill starts capture, so the next key press becomes Zoom's binding.
        Panels.clickControl(row("Zoom"));
        TestGame.key(14, 0);
        assertEquals("key.keyboard.k", TestMod.ZOOM.currentKey().getName());
        Panels.clickControl(row("Zoom"));
        // Escape during capture unbinds Zoom instead of closing the panel.
        TestGame.key(41, 0);
        assertTrue(TestMod.ZOOM.isUnbound());
        assertInstanceOf(WalksyLibPanelScreen.class, Minecraft.getInstance().screen, "Escape unbinds, the panel stays");
        // A click elsewhere ends the capture: the next key is no binding.
        Panels.clickControl(row("Zoom"));
        Panels.click(first(SearchBar.class));
        TestGame.key(4, 0);
        assertTrue(TestMod.ZOOM.isUnbound());

        Panels.action("Teams");
        // The Teams row's right-edge control is its list's add button, which adds "Team 1".
        Panels.clickControl(row("Teams"));
        frames(1);
        assertEquals(List.of("Team 1"), WalksyLib.getInstance().getGlobalTeams().names());

        Panels.action("Logs");
        // The first log entry is the Enabled toggle from above, and its direction depends on the
        // starting value.
        assertEquals(enabled ? "Enabled: On -> Off" : "Enabled: Off -> On", optionNames().get(0));
        clickLastTab();
        // The team addition is logged on the last tab of the Logs page.
        assertEquals("Teams: empty -> Team 1", optionNames().get(0));
    }

    @Test
    void modMenuOpensOnTheModOutOfItsRowAndClosesBackIntoIt() {
        Screen modMenu = new Screen(Component.literal("Mods")) { };
        Minecraft.getInstance().setScreen(modMenu);
        // The panel opens over an empty parent with the rectangle it grows out of and closes back
        // into, preselected on testmod so it starts on that mod's page.
        Minecraft.getInstance().setScreen(new WalksyLibPanelScreen(modMenu, "WalksyLib",
                new LiquidRect(40, 60, 200, 24, 6), GlassStyle.create()).preselect("testmod"));
        frames(20);
        assertEquals("Enabled", optionNames().get(0));
        boolean enabled = TestMod.enabled;
        Panels.clickControl(row("Enabled"));
        int saves = TestMod.saves;

        // Escape starts the closing animation; only after 40 frames is the parent screen back.
        TestGame.key(41, 0);
        assertInstanceOf(WalksyLibPanelScreen.class, Minecraft.getInstance().screen, "still closing into the row");
        frames(40);
        assertSame(modMenu, Minecraft.getInstance().screen);
        // The toggle holds, and closing saved exactly once.
        assertEquals(List.of(!enabled, saves + 1), List.of(TestMod.enabled, TestMod.saves));

        // An unknown preselect id falls back to the all-mods grid.
        Minecraft.getInstance().setScreen(new WalksyLibPanelScreen(modMenu, "WalksyLib").preselect("nomod"));
        frames(1);
        assertInstanceOf(AllModsPaneWidget.class, content().children().get(0));
    }

    private static void clickLastTab() {
        CategoryTabBar tabs = first(CategoryTabBar.class);
        // A point 12 px in from the tab bar's right edge, at its vertical middle, is the last tab;
        // one frame then lays out its page.
        TestGame.click(tabs.getX() + tabs.getWidth() - 12, tabs.getY() + tabs.getHeight() / 2.0);
        frames(1);
    }
}
