/*
 * Draws one footnote-sized row with an info icon at the left edge, a title in the medium face, and
 * an optional detail in the regular face cut to fit the space that is left. The scale factor is
 * captured once in the constructor and applied to every size at draw time. preferredHeight builds
 * the row height from the same inset and icon constants, so a row given that height fits the icon
 * between its insets.
 */
package main.walksy.lib.core.gui.widget.options;

import main.walksy.lib.core.gui.WLScreen;
import main.walksy.lib.core.gui.style.Theme;
import main.walksy.lib.core.gui.style.Type;
import main.walksy.lib.core.gui.widget.WLWidget;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.font.Fonts;
import main.walksy.lib.core.render.texture.Icons;
import main.walksy.lib.core.utils.ColorUtils;

public class HiddenOptionsWidget extends WLWidget {
    private static final float TEXT_SIZE = Type.FOOTNOTE.size();
    private static final float ICON_RATIO = 1.05F;
    private static final float ICON_GAP = 5.0F;
    private static final float TOP_INSET = 4.0F;
    // Cap height as a share of the font size.
    private static final float CAP_HEIGHT_RATIO = 0.59043F;

    private final String title;
    private final String detail;
    private final float uiScale;

    public HiddenOptionsWidget(String title, String detail, int x, int y, int width, int height) {
        super(x, y, width, height);
        this.title = title;
        this.detail = detail;
        this.uiScale = WLScreen.uiScaleFactor();
    }

    public static int preferredHeight() {
        float scale = WLScreen.uiScaleFactor();
        // Twice the inset plus the icon height, scaled and rounded. With scale 1 and a text size
        // of 10, that is 8 + 10.5 = 18.5, which rounds to 19.
        return Math.round((TOP_INSET * 2 + TEXT_SIZE * ICON_RATIO) * scale);
    }

    @Override
    protected void extract(WLGraphics2D graphics, int mouseX, int mouseY, float delta) {
        float opacity = getAlpha();
        // Clamped so that an alpha above 1 never over-brightens the colors.
        float alpha = Math.max(0.0F, Math.min(1.0F, opacity));
        if (alpha <= 0.001F) return;

        float textSize = TEXT_SIZE * uiScale;
        float iconSize = textSize * ICON_RATIO;
        float mid = getY() + getHeight() / 2.0F;
        float x = getX();

        // The icon is centered on a square whose left side sits on the widget's x, so it stays on
        // the row's vertical midline.
        Icons.INFO.extractCentered(graphics, x + iconSize / 2.0F, mid, iconSize,
                ColorUtils.withAlpha(Theme.get().tertiaryLabel(), alpha), 0.0F);

        float textX = x + iconSize + ICON_GAP * uiScale;
        // The baseline sits half a cap height below the midline, which centers capital letters on
        // the row; the detail reuses this top.
        float top = Fonts.SFPRO_DISPLAY.topForBaseline(mid + textSize * CAP_HEIGHT_RATIO * 0.5F, textSize);
        Fonts.SFPRO_DISPLAY_MEDIUM.extract(graphics, title, textX, top, textSize,
                ColorUtils.withAlpha(Theme.get().secondaryLabel(), alpha));
        // With no detail, only the icon and title are drawn.
        if (detail == null || detail.isEmpty()) return;

        // The detail is truncated to the room left after the title.
        float detailX = textX + Fonts.SFPRO_DISPLAY_MEDIUM.width(title, textSize) + ICON_GAP * uiScale;
        float room = getX() + getWidth() - detailX;
        // A title that already reaches the right edge leaves no room, so the detail is skipped.
        if (room <= 0.0F) return;
        Fonts.SFPRO_DISPLAY.extract(graphics,
                Fonts.SFPRO_DISPLAY.truncate(detail, textSize, room),
                detailX, top, textSize,
                ColorUtils.withAlpha(Theme.get().tertiaryLabel(), alpha));
    }

}
