package main.walksy.lib.core.toast;

import java.util.List;

import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.gui.WLScreen;
import main.walksy.lib.core.gui.WalksyLibPanelScreen;
import main.walksy.lib.core.platform.WLClient;
import main.walksy.lib.core.render.TextQueueMark;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.WLRenderSystem;
import main.walksy.lib.core.render.font.Fonts;

public final class ToastRenderer {

    // Margin from the corner inset, and the stagger gap, at uiScale 1.0.
    private static final float MARGIN = 9f;
    private static final float GAP = 6f;

    /** Extra top offset (uiScale 1.0) while a Walksy Lib panel screen is open. */
    private static final float PANEL_DROP = 6f;

    private ToastRenderer() {
    }

    /** Extracts the toast stack into the top content stratum. */
    public static void render(WLGraphics2D g, float topTextInset) {
        // Until both fonts exist, the whole frame is skipped, including beginFrame and endFrame.
        if (Fonts.SFPRO_DISPLAY == null || Fonts.SFPRO_DISPLAY_BOLD == null) {
            return;
        }
        // Toasts are not drawn while an overlay is open.
        if (WLClient.overlay() != null) {
            return;
        }
        WalksyLib lib = WalksyLib.getInstance();
        WLToastManager manager = lib.getToastManager();
        // beginFrame and endFrame run as a pair on every drawn frame, even when the card list is
        // empty.
        List<ToastCard> cards = manager.beginFrame();
        if (!cards.isEmpty()) {
            extractOnTop(g, cards, topTextInset);
        }
        manager.endFrame();
    }

    private static void extractOnTop(WLGraphics2D g, List<ToastCard> cards, float topTextInset) {
        // The mark is taken before entering the top stratum so text queued by the toasts can be
        // marked as top text.
        TextQueueMark mark = WLRenderSystem.textMark();
        WLRenderSystem.contentStratum().beginTop();
        try {
            extract(g, cards, topTextInset);
        } finally {
            WLRenderSystem.contentStratum().endTop();
            WLRenderSystem.markTopText(mark);
        }
    }

    private static void extract(WLGraphics2D g, List<ToastCard> cards, float topTextInset) {
        float dt = WLRenderSystem.frameDeltaSeconds();
        float uiScale = WLScreen.uiScaleFactor();
        float margin = MARGIN * uiScale;
        float gap = GAP * uiScale;
        float viewportW = g.guiWidth();
        float maxWidth = Math.max(1f, viewportW - margin * 2f);

        WalksyLib lib = WalksyLib.getInstance();
        ToastCorner corner = lib.getAppearancePage().toastCorner();

        // The top inset applies to the right corner only.
        float baseY = (corner.isRight() ? topTextInset : 0f) + margin
                + (WLClient.screen() instanceof WalksyLibPanelScreen ? PANEL_DROP * uiScale : 0f);

        // Each card's slot follows the previous cards' footprints; a closing card's
        // footprint shrinks with its occupancy so the column compacts as it leaves.
        float y = baseY;
        for (ToastCard card : cards) {
            // Measure runs before update so the marquee read time uses this frame's scale and
            // widths.
            card.measure(uiScale, maxWidth);
            card.update(dt, y);
            // A closing card at occupancy 0.5 lifts the cards below it by half its height plus
            // gap, 23px in the example above.
            y += (card.height() + gap) * card.occupancy();
        }

        // Drawing runs only after every slot has been updated. Later cards in the list paint after
        // earlier ones.
        for (ToastCard card : cards) {
            card.extract(g, viewportW, margin, corner);
        }
    }
}
