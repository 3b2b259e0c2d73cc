/*
 * Opens the panel's Appearance page, flips its Light Mode switch and drags its UI Scale slider. It
 * checks that the theme, the panel tint and a rebuilt sidebar follow the switch. It also checks
 * that the scale value changes during the drag, while the widgets are resized only after release.
 */
package main.walksy.lib.core.gui;

import static main.walksy.lib.core.gui.Panels.first;
import static main.walksy.lib.core.gui.Panels.row;
import static main.walksy.lib.core.gui.modal.Popovers.frames;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Path;

import main.walksy.lib.TestGame;
import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.gui.style.Theme;
import main.walksy.lib.core.gui.widget.ScrollPanel;
import main.walksy.lib.core.gui.widget.SearchBar;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PanelAppearanceTest {

    @TempDir
    Path dir;

    @Test
    void appearanceSwitchesThemeAndScaleAndTheOpenPanelFollows() {
        Panels.start(this.dir);
        Panels.open();
        Panels.action("Appearance");
        ScrollPanel sidebar = Panels.sidebar();

        // Light Mode starts on here, so one click at the switch turns it off and the theme becomes
        // DARK.
        Panels.clickControl(row("Light Mode"));
        frames(25);
        assertSame(Theme.DARK, WalksyLibPanelScreen.THEME);
        assertEquals(Theme.DARK.panelTint(), WalksyLibPanelScreen.panelStyle().getTintColor());
        assertNotSame(sidebar, Panels.sidebar(), "the panel was built anew in the new theme");

        // A drag on the UI Scale slider changes the scale at once, the panel follows once the button is up.
        AbstractWidget scale = row("UI Scale");
        // Eleven pixels below the row's top is the control line that clickControl also uses.
        int y = scale.getY() + 11;
        // The press lands on the slider at 55% of the row width, and the move ends 44 px from the
        // right edge, which gives a scale of 2.
        TestGame.press(scale.getX() + scale.getWidth() * 0.55 + 2, y);
        Minecraft.getInstance().mouseHandler.onMove(scale.getX() + scale.getWidth() - 44, y);
        frames(2);
        assertEquals(2f, WalksyLib.getInstance().getAppearancePage().uiScale());
        // While the button is held the widgets keep scale 1, so the search bar is still 20 px
        // high.
        assertEquals(20, first(SearchBar.class).getHeight());
        TestGame.release(scale.getX() + scale.getWidth() - 44, y);
        frames(1);
        // After release the panel is rebuilt at scale 2, and 20 px doubles to 40.
        assertEquals(40, first(SearchBar.class).getHeight());
        // The rebuilt panel stays on Appearance, where UI Scale is the third option row.
        assertEquals("UI Scale", Panels.optionNames().get(2));
    }
}
