package main.walksy.lib.core.gui.style;

import main.walksy.lib.core.WalksyLib;

/**
 * The renderer style for the settings surfaces: MODERN or MINECRAFT.
 */
public enum UiStyle {

    /** The library's own appearance. */
    MODERN,

    /** The vanilla Minecraft look. */
    MINECRAFT;

    /**
     * The style chosen on the {@code WalksyLib} appearance page, or {@code MODERN} when there is
     * no instance or no appearance page.
     */
    public static UiStyle current() {
        // Looked up on every call rather than cached, so a style picked on the appearance page
        // applies on the next call.
        WalksyLib lib = WalksyLib.getInstance();
        if (lib != null && lib.getAppearancePage() != null) {
            return lib.getAppearancePage().style();
        }
        return MODERN;
    }

    /**
     * True when the Minecraft style is the current style.
     */
    public static boolean minecraft() { return current() == MINECRAFT; }
}
