package main.walksy.lib.core.toast;

import main.walksy.lib.api.hud.HudElement;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.texture.Icons;
import main.walksy.lib.core.render.texture.ItemModels;
import main.walksy.lib.core.render.texture.ListIcons;
import main.walksy.lib.core.utils.ColorUtils;

import net.minecraft.resources.Identifier;

/** The card's leading icon: a glyph, a texture, an item id, or a {@link
 *  main.walksy.lib.api.hud.HudElement}. It paints one frame at the size the card
 *  passes in. Built-in mappings: {@link #glyph}, {@link #item}, {@link #texture},
 *  {@link #hud}. */
@FunctionalInterface
public interface ToastIcon {

    /** Paints one frame at (x, y) at {@code size} GUI pixels; {@code tint} is the
     *  accent, {@code alpha} the card fade. */
    void extract(WLGraphics2D graphics, float x, float y, float size, int tint,
                 float alpha, int layer);

    /** A vector glyph, tinted by the accent and the card fade. */
    static ToastIcon glyph(Icons.Icon icon) {
        // The card fade is folded into the tint's alpha, so glyph colour and fade travel in one
        // argb.
        return (graphics, x, y, size, tint, alpha, layer) ->
                icon.extract(graphics, x, y, size, ColorUtils.withAlpha(tint, alpha));
    }

    /** A vector glyph with a FIXED tint, still faded by the card presence (unlike
     *  {@link #glyph(Icons.Icon)}, which uses the accent). */
    static ToastIcon glyph(Icons.Icon icon, int argb) {
        return (graphics, x, y, size, tint, alpha, layer) ->
                icon.extract(graphics, x, y, size, ColorUtils.withAlpha(argb, alpha));
    }

    /** An item icon by id; falls back to the list item icon when no model is drawn. */
    static ToastIcon item(String itemId) {
        return (graphics, x, y, size, tint, alpha, layer) -> {
            // When no model is drawn, the list icon is used instead. That fallback ignores the
            // layer.
            if (!ItemModels.extractPlain(graphics, itemId, x, y, size, layer, alpha)) {
                ListIcons.extractItem(graphics, itemId, x, y, size, alpha);
            }
        };
    }

    /** A whole texture of the given square size, stretched to the icon size and
     *  faded with the card. */
    static ToastIcon texture(Identifier sprite, int textureSize) {
        // UV 0,0 with the full texture size draws the whole texture. The accent tint is ignored.
        return (graphics, x, y, size, tint, alpha, layer) ->
                graphics.blit(sprite, x, y, 0f, 0f, size, size,
                        textureSize, textureSize, textureSize, textureSize,
                        ColorUtils.withAlpha(0xFFFFFFFF, alpha));
    }

    /** A {@link HudElement} scaled to fit the icon square, keeping its aspect
     *  ratio and centered. */
    static ToastIcon hud(HudElement element) {
        return (graphics, x, y, size, tint, alpha, layer) -> {
            // The minimum of 1 avoids dividing by zero for an empty element. Example: a 40x20
            // element in a 22px square gives fit 0.55 and a 22x11 draw, offset 5.5 down.
            float naturalWidth = Math.max(1f, element.width(1f));
            float naturalHeight = Math.max(1f, element.height(1f));
            float fit = Math.min(size / naturalWidth, size / naturalHeight);
            float drawW = naturalWidth * fit;
            float drawH = naturalHeight * fit;
            element.render(graphics, x + (size - drawW) / 2f, y + (size - drawH) / 2f, fit, false);
        };
    }
}
