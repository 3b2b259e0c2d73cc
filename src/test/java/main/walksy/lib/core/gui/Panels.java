package main.walksy.lib.core.gui;

import static main.walksy.lib.core.gui.modal.Popovers.frames;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.List;

import main.walksy.lib.TestGame;
import main.walksy.lib.api.config.option.Option;
import main.walksy.lib.core.gui.modal.Popovers;
import main.walksy.lib.core.gui.widget.ScrollPanel;
import main.walksy.lib.core.gui.widget.SidebarActionRow;
import main.walksy.lib.core.gui.widget.options.OptionRowWidget;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;

/** Drives the open panel as a player does: finds its widgets after a frame and clicks them. */
final class Panels {

    private Panels() {
    }

    /** Starts the game in a window whose panel shows the whole sidebar without scrolling. */
    static void start(Path dir) {
        TestGame.start(dir);
        // At 1000 x 800 and GUI scale 1 the whole sidebar fits. action() fails on any row that is
        // scrolled out of view.
        Minecraft.getInstance().setWindowSize(1000, 800);
        Minecraft.getInstance().setGuiScale(1);
    }

    /** {@code /walksylib}, the scheduled open, and a frame to lay it out. */
    static void open() {
        TestGame.command("/walksylib");
        // The command only schedules the open, and the tick carries it out.
        TestGame.tick();
        frames(1);
        assertInstanceOf(WalksyLibPanelScreen.class, Minecraft.getInstance().screen);
    }

    static <T> T first(Class<T> type) {
        // This throws IndexOutOfBoundsException when the screen has no widget of the type, unlike
        // Popovers.find, which returns null.
        return all(type).get(0);
    }

    static <T> List<T> all(Class<T> type) {
        return Minecraft.getInstance().screen.children().stream().filter(type::isInstance).map(type::cast).toList();
    }

    static <T> T first(Class<T> type, ScrollPanel panel) {
        return panel.children().stream().filter(type::isInstance).map(type::cast).findFirst().orElseThrow();
    }

    static ScrollPanel sidebar() {
        // This relies on the screen's child order: the sidebar is the first ScrollPanel and the
        // content is the second.
        return all(ScrollPanel.class).get(0);
    }

    static ScrollPanel content() {
        return all(ScrollPanel.class).get(1);
    }

    /** The names of the option rows the content shows. */
    static List<String> optionNames() {
        return content().children().stream().filter(OptionRowWidget.class::isInstance)
                .map(row -> name((OptionRowWidget<?>) row)).toList();
    }

    static OptionRowWidget<?> row(String optionName) {
        // This throws NoSuchElementException when no row carries that option name.
        return (OptionRowWidget<?>) content().children().stream()
                .filter(row -> row instanceof OptionRowWidget<?> r && name(r).equals(optionName)).findFirst().orElseThrow();
    }

    /** Clicks the sidebar's action row with that label. */
    static void action(String label) {
        AbstractWidget row = sidebar().children().stream()
                .filter(r -> r instanceof SidebarActionRow && read(SidebarActionRow.class, "label", r).equals(label))
                .findFirst().orElseThrow();
        // Only the row's bottom edge is checked against the sidebar's bottom edge. A row cut off
        // there would be clicked outside the visible area.
        if (row.getY() + row.getHeight() > sidebar().getY() + sidebar().getHeight()) {
            throw new IllegalStateException(label + " is scrolled out of the sidebar");
        }
        click(row);
    }

    static void click(AbstractWidget widget) {
        Popovers.click(widget);
        frames(1);
    }

    /** Clicks a row's control at its right edge (a switch, a key pill, a list's add button), at UI scale 1. */
    static void clickControl(AbstractWidget row) {
        // The control sits 16 px in from the right edge and 11 px down. At any UI scale other than
        // 1 these offsets miss it.
        TestGame.click(row.getX() + row.getWidth() - 16, row.getY() + 11);
        frames(1);
    }

    private static String name(OptionRowWidget<?> row) {
        // The option is read from a private field, so renaming that field breaks every row lookup.
        return ((Option<?>) read(OptionRowWidget.class, "option", row)).getName();
    }

    private static Object read(Class<?> owner, String field, Object target) {
        try {
            // getDeclaredField searches only the named class, so owner must be the class that
            // declares the field.
            Field f = owner.getDeclaredField(field);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
