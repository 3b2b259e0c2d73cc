/*
 * Holds the three weights of one MSDF font family as static fields. load must run before warm or
 * any use of the fields, since they stay null until then. warm then prepares each weight at every
 * style Type size times the UI scale.
 */
package main.walksy.lib.core.render.font;

import main.walksy.lib.core.gui.style.Type;
import main.walksy.lib.core.render.font.msdf.MsdfFont;

import net.minecraft.resources.Identifier;

public final class Fonts {
    public static final float PIXEL_SIZE_PER_PIXEL = 12;

    public static MsdfFont SFPRO_DISPLAY;
    public static MsdfFont SFPRO_DISPLAY_MEDIUM;
    public static MsdfFont SFPRO_DISPLAY_BOLD;

    private Fonts() {}

    public static void load() {
        SFPRO_DISPLAY = MsdfFont.builder().otf(getOtf("sfpro_display")).build();
        SFPRO_DISPLAY_MEDIUM = MsdfFont.builder().otf(getOtf("sfpro_display_medium")).build();
        SFPRO_DISPLAY_BOLD = MsdfFont.builder().otf(getOtf("sfpro_display_bold")).build();
    }

    /**
     * Warms each font variant at the size of every {@link Type}, scaled by the given GUI scale.
     */
    public static void warm(float uiScale) {
        for (Type type : Type.values()) {
            // e.g. a Type size of 12 at UI scale 2 warms all three weights at 24.
            float size = type.size() * uiScale;
            SFPRO_DISPLAY.warm(size);
            SFPRO_DISPLAY_MEDIUM.warm(size);
            SFPRO_DISPLAY_BOLD.warm(size);
        }
    }

    private static Identifier getOtf(String font) {
        // Resolves an asset under the walksylib namespace, e.g. walksylib:fonts/sfpro_display.otf.
        return Identifier.fromNamespaceAndPath("walksylib", "fonts/" + font + ".otf");
    }
}
