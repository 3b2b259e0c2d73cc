/*
 * Starts the game once, opens the WalksyLib panel with the walksylib command, and drives its
 * sidebar and option rows by clicking at widget coordinates. The screen's ScrollPanel children are
 * taken in order as the sidebar, then the content. Private fields of the row widgets are read by
 * reflection to find rows by page label, mod name or option name. All tests share this one screen
 * and the static state, so a test can start on whatever page the previous one left open.
 */
package main.walksy.lib.core.config.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import main.walksy.lib.TestGame;
import main.walksy.lib.TestMod;
import main.walksy.lib.api.config.Config;
import main.walksy.lib.api.config.option.Category;
import main.walksy.lib.api.config.option.Option;
import main.walksy.lib.api.config.option.Options;
import main.walksy.lib.api.config.value.PixelGrid;
import main.walksy.lib.api.config.value.PixelGridAnimation;
import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.gui.widget.ModWidget;
import main.walksy.lib.core.gui.widget.ScrollPanel;
import main.walksy.lib.core.gui.widget.SidebarActionRow;
import main.walksy.lib.core.gui.widget.options.EmptyStateWidget;
import main.walksy.lib.core.gui.widget.options.OptionRowWidget;
import main.walksy.lib.core.mods.Mod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** WalksyLib's own pages, opened from the panel's sidebar. */
class LibraryPagesTest {

    @TempDir
    static Path dir;
    static WalksyLib lib;

    @BeforeAll
    static void openThePanel() {
        lib = TestGame.start(dir);
        // Tall enough for the whole sidebar without scrolling.
        Minecraft.getInstance().getWindow().setGuiScale(1);
        // At GUI scale 1 the GUI coordinates used by the clicks below are window pixels.
        Minecraft.getInstance().getWindow().setSize(1000, 800);
        // Applies the new size and scale before the panel lays out.
        Minecraft.getInstance().resizeDisplay();
        // The tick lets the command's screen open and the frame lays out its widgets before any
        // test looks them up.
        TestGame.command("walksylib");
        TestGame.tick();
        TestGame.frame();
    }

    @Test
    void optionChangesAreListedOnTheLogsPageByOwner() {
        // Checked before any clicks: values the files loaded at start must not show up as changes.
        assertEquals(List.of(), WalksyLib.getLogger().changes(), "values loaded from files are not changes");

        click(sidebarRow("Test Mod"));
        // Enabled starts true, so this click produces the logged "On -> Off".
        toggle(row("Enabled"));
        Config testMod = lib.getModEntryPointList().getMods().get(0).getConfig();
        PixelGridAnimation animation = TestMod.animation.copy();
        // Adding a frame to the one-frame copy gives the logged "1 frame -> 2 frames".
        animation.addFrame(1, PixelGrid.create().build());
        // Set through the option rather than the GUI, yet it is still logged under the test mod.
        option(testMod, "Animation").setValue(animation);
        click(sidebarRow("Appearance"));
        toggle(row("Text Box Focus Ring"));
        // An option outside any category (the HUD editor's own toggles) is not a setting.
        boolean[] loose = {false};
        Options.ofBoolean("Snap", () -> loose[0], false, v -> loose[0] = v).build().setValue(true);
        assertFalse(TestMod.enabled);

        click(sidebarRow("Logs"));
        List<String> mods = List.of("Animation: 1 frame -> 2 frames", "Enabled: On -> Off");
        // The Logs page rows show only the mods' changes, in the order listed here.
        assertEquals(mods, rows());
        List<Category> logs = lib.getLogsPage().config().categories();
        // The first category holds the mods' changes and the second the library's own; that
        // category's group title counts its one change.
        assertEquals(mods, names(logs.get(0)));
        assertEquals(List.of("Text Box Focus Ring: Off -> On"), names(logs.get(1)));
        assertEquals("1 Change This Session", logs.get(1).groups().get(0).getName());
    }

    @Test
    void ownPagesBuildTheirCategories() {
        // Every page must show at least one widget and no empty-state placeholder.
        for (String page : List.of("Appearance", "Teams", "Key Binds", "Logs", "Changelog", "Performance")) {
            click(sidebarRow(page));
            List<AbstractWidget> shown = content().children();
            assertTrue(!shown.isEmpty() && shown.stream().noneMatch(EmptyStateWidget.class::isInstance), page);
        }

        Set<String> categories = new HashSet<>();
        for (Config config : List.of(lib.getAppearancePage().config(), lib.getGlobalTeams().config(),
                lib.getKeyBinds().config(), lib.getLogsPage().config(), lib.getChangelogPage().config(),
                lib.getUpdatePage().config(), lib.getPerformancePage().config())) {
            for (Category category : config.categories()) {
                assertTrue(category.isLibrary(), category.name());
                assertTrue(category.allOptions().findAny().isPresent(), category.name());
                // Configs sharing a file are merged by category: a name used twice would overwrite the other.
                assertTrue(categories.add(config.path() + " " + category.name()), category.name());
            }
        }
    }

    @Test
    void aReboundKeyCountsAsChangedAndResets() {
        // The test mod's ZOOM mapping, as listed in the library's Key Binds config.
        Option<?> zoom = option(lib.getKeyBinds().config(), "Zoom");
        assertFalse(zoom.hasChanged());
        // What the Key Binds page does with the key pressed.
        TestMod.ZOOM.rebind(InputConstants.getKey("key.keyboard.z"));
        assertTrue(zoom.canReset() && zoom.hasChanged(), "the page's Reset includes it");

        // Reset restores the mapping's default binding and clears hasChanged.
        zoom.reset();
        assertEquals("key.keyboard.keypad.2", TestMod.ZOOM.currentKey().getName());
        assertFalse(zoom.hasChanged());
    }

    @SuppressWarnings("unchecked")
    private static <T> Option<T> option(Config config, String name) {
        return (Option<T>) config.options().filter(option -> option.getName().equals(name)).findFirst().orElseThrow();
    }

    private static List<String> names(Category category) {
        return category.allOptions().map(Option::getName).toList();
    }

    /** The names of the option rows the page shows. */
    private static List<String> rows() {
        // Keeps only OptionRowWidget children, so headers and other content widgets are skipped.
        return content().children().stream().filter(OptionRowWidget.class::isInstance).map(LibraryPagesTest::optionName).toList();
    }

    private static AbstractWidget row(String option) {
        return content().children().stream()
            .filter(row -> row instanceof OptionRowWidget<?> && optionName(row).equals(option)).findFirst().orElseThrow();
    }

    private static String optionName(AbstractWidget row) {
        // Reads OptionRowWidget's private option field to get the row's option name.
        return ((Option<?>) field(row, OptionRowWidget.class, "option")).getName();
    }

    /** A page's row, or a mod's. */
    private static AbstractWidget sidebarRow(String label) {
        // Library pages are SidebarActionRow widgets matched by their label field; mods are
        // ModWidget widgets matched by the display name of their mod field.
        return sidebar().children().stream()
            .filter(row -> row instanceof SidebarActionRow ? label.equals(field(row, SidebarActionRow.class, "label"))
                : row instanceof ModWidget && label.equals(((Mod) field(row, ModWidget.class, "mod")).getDisplayName()))
            .findFirst().orElseThrow();
    }

    private static ScrollPanel sidebar() {
        // Index 0 is the first ScrollPanel among the screen's children, taken as the sidebar;
        // index 1 is taken as the content.
        return panels().get(0);
    }

    private static ScrollPanel content() {
        return panels().get(1);
    }

    private static List<ScrollPanel> panels() {
        return Minecraft.getInstance().screen.children().stream()
            .filter(ScrollPanel.class::isInstance).map(ScrollPanel.class::cast).toList();
    }

    /** A click on the switch at the right end of the row's label band. */
    private static void toggle(AbstractWidget row) {
        // 23 in from the right edge and 11 down from the top, in GUI units, which are window
        // pixels at scale 1.
        TestGame.click(row.getX() + row.getWidth() - 23, row.getY() + 11);
    }

    private static void click(AbstractWidget widget) {
        // Clicks the centre of the widget, then renders two frames so the widgets looked up next
        // reflect the click.
        TestGame.click(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0);
        TestGame.frame();
        TestGame.frame();
    }

    private static Object field(GuiEventListener owner, Class<?> type, String name) {
        try {
            // getDeclaredField looks only at the given class, so the class that declares the field
            // must be passed, not a subclass. setAccessible opens private fields, and any
            // reflective failure is rethrown as IllegalStateException.
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
