package main.walksy.lib.core.toast;

import main.walksy.lib.core.gui.style.Theme;
import main.walksy.lib.core.render.texture.Icons;

import org.jetbrains.annotations.Nullable;

/**
 * Toast levels; each level leads with a glyph + accent (the neutral level,
 * {@link #PLAIN}, has no glyph). Accents resolve through the live theme palette.
 */
public enum ToastLevel {

    PLAIN(-1, null),
    INFO(-1, Icons.INFO),
    SUCCESS(3, Icons.CHECK),
    WARNING(1, Icons.WARNING),
    ERROR(0, Icons.ERROR);

    /** Index into {@link Theme#systemPalette}, or -1 for the theme accent. */
    private final int paletteIndex;
    private final Icons.@Nullable Icon icon;

    ToastLevel(final int paletteIndex, final Icons.@Nullable Icon icon) {
        this.paletteIndex = paletteIndex;
        this.icon = icon;
    }

    /** The live accent for this level (recomputed off the current theme). */
    public int accent() {
        int[] palette = Theme.get().systemPalette();
        // The bounds check lets a shorter palette fall back to the theme accent instead of
        // throwing.
        if (this.paletteIndex >= 0 && this.paletteIndex < palette.length) {
            return palette[this.paletteIndex];
        }
        return Theme.get().accent();
    }

    /** The leading glyph, or null for a neutral level. */
    public @Nullable ToastIcon icon() {
        // Builds a new ToastIcon on every call. PLAIN yields null, so it has no glyph.
        return this.icon == null ? null : ToastIcon.glyph(this.icon);
    }
}
