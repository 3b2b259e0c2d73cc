package main.walksy.lib.core.toast;

import main.walksy.lib.core.render.WLGraphics2D;

/** Custom content for a toast card: it reports its size and paints itself
 *  into the card's inner area. */
public interface ToastContent {

    /** Width of the content in GUI pixels at the given uiScale. */
    float width(float uiScale);

    /** Height of the content in GUI pixels at the given uiScale. */
    float height(float uiScale);

    /** Paints the content into (x, y, w, h), the card's padded inner area. */
    void extract(WLGraphics2D graphics, float x, float y, float w, float h, float alpha,
                 float uiScale, int layer);
}
