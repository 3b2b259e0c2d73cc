/*
 * Maps item ids to list icons and draws an icon by trying its candidates in order until one draws.
 * Each lookup result, null included, is kept in a static map shared by every call, so an id is
 * resolved at most once. Ids that fail Identifier.tryParse never reach ITEMS.icon. At most one
 * quad is drawn per call, and nothing is drawn when no candidate resolves.
 */
package main.walksy.lib.core.render.texture;

import java.util.HashMap;
import java.util.Map;

import main.walksy.lib.api.config.value.ListEntries;
import main.walksy.lib.api.config.value.ListIcon;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.utils.ColorUtils;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;

/**
 * List-row icon resolution and drawing.
 */
public final class ListIcons {

    private static final Map<String, ListIcon> ITEM_ICONS = new HashMap<>();
    private static final ListEntries ITEMS = ListEntries.items();

    private ListIcons() {
    }

    /**
     * The cached item to icon lookup. Ids that don't parse resolve to
     * {@code null}, which is cached like any other result.
     */
    public static ListIcon forItem(String itemId) {
        if (itemId == null) {
            return null;
        }
        // containsKey rather than a null check on get, so a cached null is returned without
        // repeating the parse and lookup.
        if (ITEM_ICONS.containsKey(itemId)) {
            return ITEM_ICONS.get(itemId);
        }
        ListIcon icon = Identifier.tryParse(itemId) == null ? null : ITEMS.icon(itemId);
        ITEM_ICONS.put(itemId, icon);
        return icon;
    }

    /**
     * A null or unresolvable id yields a null icon, which extract skips, so this then draws
     * nothing.
     */
    public static void extractItem(WLGraphics2D graphics, String itemId, float x, float y, float size, float alpha) {
        extract(graphics, forItem(itemId), x, y, size, alpha);
    }

    /** Draws the first candidate of {@code icon} that resolves, tinted by {@code alpha}. */
    public static void extract(WLGraphics2D graphics, ListIcon icon, float x, float y, float size, float alpha) {
        if (icon == null || alpha <= 0.001f) {
            return;
        }
        int tint = ColorUtils.withAlpha(0xFFFFFFFF, alpha);
        for (ListIcon.Ref ref : icon.candidates()) {
            // Candidates are tried in order. A named sprite only counts when the
            // atlas returned that exact sprite.
            TextureAtlasSprite sprite;
            switch (ref) {
                // A raw texture needs no lookup, so it always draws and ends the loop.
                case ListIcon.Ref.Texture texture -> {
                    graphics.blit(
                            texture.texture(), x, y, 0.0f, 0.0f,
                            size, size, 1, 1, 1, 1, tint
                    );
                    return;
                }
                case ListIcon.Ref.Sprite named -> {
                    try {
                        TextureAtlasSprite found = graphics.getSprite(named.atlas(), named.texture());
                        if (found == null || !found.contents().name().equals(named.texture())) {
                            continue;
                        }
                        sprite = found;
                    } catch (IllegalArgumentException unknownAtlas) {
                        continue;
                    }
                    graphics.blitUv(
                            sprite.atlasLocation(), x, y, size, size,
                            sprite.getU0(), sprite.getV0(), sprite.getU1(), sprite.getV1(),
                            tint
                    );
                    return;
                }
                case ListIcon.Ref.Resolved lookup -> {
                    // The supplier may yield null, for example when its sprite isn't loaded; that
                    // candidate is skipped.
                    TextureAtlasSprite found = lookup.sprite().get();
                    if (found == null) {
                        continue;
                    }
                    sprite = found;
                }
            }
            // Only the Resolved case falls through to here, since the other two cases return or
            // continue, so sprite is always assigned.
            graphics.blitUv(
                    sprite.atlasLocation(), x, y, size, size,
                    sprite.getU0(), sprite.getV0(), sprite.getU1(), sprite.getV1(),
                    tint
            );
            return;
        }
    }
}
