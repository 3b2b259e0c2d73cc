package main.walksy.lib.core.gui.modal;

import main.walksy.lib.TestGame;
import main.walksy.lib.core.gui.widget.ModWidget;
import main.walksy.lib.core.gui.widget.ScrollPanel;
import main.walksy.lib.core.gui.widget.SearchBar;
import main.walksy.lib.core.gui.widget.options.types.InventoryOptionWidget;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.navigation.ScreenRectangle;

/** Drives the panel to its popovers as a player does: finds what to click after a frame. */
public final class Popovers {

    private Popovers() {
    }

    /** Opens the panel on the test mod's first category. */
    public static void openTestMod() {
        TestGame.command("walksylib");
        // These frames let the panel open before the mod widget is looked up.
        frames(3);
        click(find(ModWidget.class));
        frames(3);
    }

    /**
     * Searches the page and returns the bounds of the first item the results draw: the found inventory's first
     * main slot, 18 px in a card 8 + 5 px in, below the 22 px header, the hotbar band and the 6 px gap. Items in
     * rows are queued to the content stratum, not drawn through vanilla's item pass, so they are found by place.
     */
    public static ScreenRectangle searchItem(String query) {
        click(find(SearchBar.class));
        TestGame.type(query);
        frames(3);
        InventoryOptionWidget inventory = find(InventoryOptionWidget.class);
        // x is 8 + 5 = 13 px in. y is 22 + 4 + 5 + 20 + 6 = 57 px below the widget's top.
        return new ScreenRectangle(inventory.getX() + 13, inventory.getY() + 22 + 4 + 5 + 20 + 6, 18, 18);
    }

    /** The bounds of the open popover panels, found through {@link PopoverHost#anyPanelContains}. */
    public static ScreenRectangle openPanel() {
        var window = Minecraft.getInstance().getWindow();
        // Every GUI-scaled pixel is tested, so the result spans all open panels, nested ones
        // included. Call it only once they have finished opening.
        int x0 = Integer.MAX_VALUE, y0 = Integer.MAX_VALUE, x1 = -1, y1 = -1;
        for (int y = 0; y < window.getGuiScaledHeight(); y++) {
            for (int x = 0; x < window.getGuiScaledWidth(); x++) {
                if (!PopoverHost.anyPanelContains(x, y)) continue;
                x0 = Math.min(x0, x);
                y0 = Math.min(y0, y);
                x1 = Math.max(x1, x);
                y1 = Math.max(y1, y);
            }
        }
        return new ScreenRectangle(x0, y0, x1 - x0 + 1, y1 - y0 + 1);
    }

    /** The first widget of the type on the screen, looking inside scroll panels. */
    public static <T> T find(Class<T> type) {
        // Unlike Panels.first, this returns null when nothing matches.
        return find(type, Minecraft.getInstance().screen.children());
    }

    private static <T> T find(Class<T> type, Iterable<? extends GuiEventListener> children) {
        for (GuiEventListener child : children) {
            if (type.isInstance(child)) return type.cast(child);
            // The search goes depth first, so a match inside an earlier scroll panel wins over a
            // later top-level widget.
            if (child instanceof ScrollPanel panel) {
                T inside = find(type, panel.children());
                if (inside != null) return inside;
            }
        }
        return null;
    }

    public static void click(AbstractWidget widget) {
        TestGame.click(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0);
    }

    public static void click(ScreenRectangle r, double fx, double fy) {
        TestGame.click(r.left() + r.width() * fx, r.top() + r.height() * fy);
    }

    /** Ticks and frames with a little real time between them, so the animations move. */
    public static GuiGraphicsExtractor frames(int count) {
        GuiGraphicsExtractor frame = null;
        for (int i = 0; i < count; i++) {
            try {
                // Each step sleeps 16 ms, about one 60 Hz frame, so animations timed by real time
                // move forward.
                Thread.sleep(16);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            TestGame.tick();
            frame = TestGame.frame();
        }
        // This returns the last frame, or null when count is 0.
        return frame;
    }
}
