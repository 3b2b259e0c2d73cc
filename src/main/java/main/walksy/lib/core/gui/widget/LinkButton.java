/*
 * Implements a square icon button whose press opens a fixed URL, drawing the base button first and
 * then a centered icon in the theme label color.
 */
package main.walksy.lib.core.gui.widget;

import main.walksy.lib.core.gui.style.Theme;
import main.walksy.lib.core.platform.WLClient;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.texture.Icons;
import main.walksy.lib.core.utils.ColorUtils;

public class LinkButton extends WLButton {
    private static final float ICON_RATIO = 0.55f;

    private final Icons.Icon icon;

    public LinkButton(int x, int y, int size, Icons.Icon icon, String url) {
        super(x, y, size, size, "", button -> WLClient.openUri(url), true);
        this.icon = icon;
    }

    @Override
    protected void extract(WLGraphics2D graphics, int mouseX, int mouseY, float a) {
        super.extract(graphics, mouseX, mouseY, a);
        float alpha = Math.max(0f, Math.min(1f, getAlpha()));
        if (alpha <= 0.001f) {
            return;
        }
        // The icon takes 55% of the shorter side and is centered, e.g. a 20-pixel button gets an
        // 11-pixel icon inset by 4.5.
        float size = Math.min(getWidth(), getHeight()) * ICON_RATIO;
        float x = getX() + (getWidth() - size) / 2f;
        float y = getY() + (getHeight() - size) / 2f;
        ResetButton.lift(false, () -> stretchContent(() ->
            icon.extract(graphics, x, y, size, ColorUtils.withAlpha(Theme.get().label(), alpha))));
    }
}
