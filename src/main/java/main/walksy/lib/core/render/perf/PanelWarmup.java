package main.walksy.lib.core.render.perf;

import java.util.List;

import main.walksy.lib.core.gui.WLScreen;
import main.walksy.lib.core.gui.style.Type;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.WLRenderSystem;
import main.walksy.lib.core.render.font.Fonts;
import main.walksy.lib.core.render.font.msdf.MsdfFont;
import main.walksy.lib.core.render.texture.Icons;

/**
 * Builds what the panel draws from (the glyph atlases at every text size, the distance fields and
 * the icon rasters) behind the loading overlay, so the first panel frame doesn't stall.
 */
public final class PanelWarmup {
    private static final float ICON_SIZE = 16f;
    private static final List<Icons.Icon> ICONS = List.of(Icons.SEARCH, Icons.CHEVRON, Icons.PLUS, Icons.MINUS,
            Icons.PULSE, Icons.COPY, Icons.PASTE, Icons.TEAM, Icons.APPEARANCE, Icons.HUD, Icons.ALL_MODS,
            Icons.KEYBOARD, Icons.LOGS, Icons.CHANGELOG, Icons.CHECK, Icons.INFO, Icons.WARNING, Icons.ERROR,
            Icons.UPDATE, Icons.GITHUB, Icons.WEB, Icons.RESET, Icons.TRASH);

    private boolean warmed;

    /**
     * Warms once and returns the milliseconds it took, then 0: the loading overlay adds the result
     * to its fade start every frame. The icons are drawn fully transparent.
     */
    public long onLoadingFinished(WLGraphics2D graphics) {
        if (this.warmed) {
            return 0L;
        }
        this.warmed = true;
        long start = System.nanoTime();
        float uiScale = WLScreen.uiScaleFactor();
        Fonts.warm(uiScale);
        for (MsdfFont font : List.of(Fonts.SFPRO_DISPLAY, Fonts.SFPRO_DISPLAY_MEDIUM, Fonts.SFPRO_DISPLAY_BOLD)) {
            font.warmStretched(Type.BODY.size() * uiScale);
        }
        for (Icons.Icon icon : ICONS) {
            icon.extract(graphics, 0f, 0f, ICON_SIZE * uiScale, 0);
        }
        WLRenderSystem.discardFrameTime();
        return (System.nanoTime() - start) / 1_000_000L;
    }
}
