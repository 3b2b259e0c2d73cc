/*
 * Defines two fixed palettes, a dark one and a light one. A private factory builds each one once
 * while the class initializes, filling every field, and getters expose the values. Colors are
 * packed ints. Label and accent colors carry their own alpha byte. Tint colors hold zero alpha and
 * pair with a separate float opacity, which getters either scale through tintAlpha or pack into
 * ARGB through alpha. get() returns whichever instance WalksyLibPanelScreen.THEME holds. A static
 * accent override, shared by both instances, replaces the stored accent in accent().
 */
package main.walksy.lib.core.gui.style;

import main.walksy.lib.core.gui.WalksyLibPanelScreen;

public final class Theme {

    /**
     * Both hold only RGB with a zero alpha byte, so an opacity must be added to them:
     * alpha(GRAY_DARK, 0.5f) gives 0x8098989D.
     */
    public static final int GRAY_DARK  = 0x00_98_98_9D;
    public static final int GRAY_LIGHT = 0x00_8E_8E_93;

    /**
     * Built while the class initializes. The factories read no other static field, so statics
     * declared later do not affect them. The constructor is private and only dark() and light()
     * call it, so DARK and LIGHT are the only instances.
     */
    public static final Theme DARK = dark();
    public static final Theme LIGHT = light();

    private final boolean dark;

    /**
     * Label and separator colors keep their opacity in the high byte, so their getters return
     * ready ARGB values with no float partner. For example, the dark secondaryLabel has 0x8C,
     * about 55%.
     */
    private int label;
    private int secondaryLabel;
    private int tertiaryLabel;
    private int quaternaryLabel;
    private int separator;

    /**
     * Read through accent(), which returns the static override instead whenever one is set.
     */
    private int accent;

    private int destructive;

    /**
     * Zero-alpha RGB exposed as panelTint(). Its opacity lives in materialOpacity and reaches
     * callers only after scaling, through panelTintAlpha().
     */
    private int material;

    private int menuMaterial;
    private int flatSurface;

    /**
     * Does not pick between DARK and LIGHT itself; it returns whatever WalksyLibPanelScreen.THEME
     * currently refers to.
     */
    public static Theme get() { return WalksyLibPanelScreen.THEME; }

    private float materialOpacity;

    private float menuOpacity;

    private float toneFloor;
    private float toneCeiling;
    private float chroma;

    /**
     * One RGB shared by the fill, chrome, control and segment-pill getters. It is white in the
     * dark palette and black in the light one.
     */
    private int fillColor;

    /**
     * The five fill levels are raw opacities. The float getters return them through tintAlpha,
     * while fillSecondaryArgb and fillTertiaryArgb pack the raw value unscaled.
     */
    private float fillPrimary;

    private float fillSecondary;

    private float fillTertiary;

    private float fillQuaternary;

    private float fillQuinary;

    private int fieldTint;

    private int pillTint;

    private int selectedRowTint;

    private float selectedRowOpacity;

    private int trackFill;

    private float trackOpacity;

    private int trackFillSolid;

    private int fieldFillSolid;

    private int cardSurface;

    private int rimLight;
    private int edgeDarkenColor;

    private int shadow;

    private float chromeEdgeDarken;

    private int scrim;

    private int checkerLight;
    private int checkerDark;
    private int checkerMean;
    private int gridCheckerLight;
    private int gridCheckerDark;

    /**
     * Unlike the tint opacities, cardFillAlpha is returned raw by its getter rather than passed
     * through tintAlpha. cardFillArgb() packs that same raw value.
     */
    private int cardFill;
    private float cardFillAlpha;
    private int sidebarTint;
    private float sidebarOpacity;
    private float fieldOpacity;
    private float pillOpacity;

    private float rimLightPanel;
    private float rimLightChrome;
    private float innerShadow;
    private float edgeDarken;
    private float outlineAlpha;
    private float outlineWidth;

    private float shadowAlpha;
    private float shadowExpand;
    private float shadowFactor;
    private float shadowOffsetY;

    private float popoverShadowAlpha;
    private float popoverShadowExpand;
    private float popoverShadowFactor;
    private float popoverShadowOffsetY;

    private float chromeShadowAlpha;
    private float chromeShadowExpand;
    private float chromeShadowFactor;
    private float chromeShadowOffsetY;

    private float scrimAlpha;

    /**
     * Both factories supply twelve opaque entries, so the index range is the same for DARK and
     * LIGHT.
     */
    private int[] systemPalette;

    /**
     * Sets only the mode flag. Every other field stays at its default zero or null until the
     * factory assigns it.
     */
    private Theme(boolean dark) { this.dark = dark; }

    public static final float SURFACE_OPACITY = 0.9f;

    // Scales an opacity against the 0.8 baseline, capped at 1.25.
    public static float tintAlpha(float sketchOpacity) {
        // The dark materialOpacity of 0.61 gives 0.7625. Any input of 1.0 or more hits the cap, so
        // results can exceed 1, and nothing clamps them below 0.
        return Math.min(sketchOpacity / 0.8f, 1.25f);
    }

    public boolean isDark() { return this.dark; }

    public int label() { return this.label; }

    public int secondaryLabel() { return this.secondaryLabel; }

    public int tertiaryLabel() { return this.tertiaryLabel; }

    public int quaternaryLabel() { return this.quaternaryLabel; }

    public int separator() { return this.separator; }

    // Accent override (ARGB), or null to use the theme's own accent.
    private static Integer accentOverride;

    /**
     * Static, so it applies to DARK and LIGHT at once; passing null clears it.
     */
    public static void setAccentOverride(Integer argb) { accentOverride = argb; }

    public static Integer accentOverride() { return accentOverride; }

    public int accent() {
        // The override is returned as given, alpha byte included, without merging it with the
        // palette accent.
        return accentOverride != null ? accentOverride : this.accent;
    }

    /**
     * Drops the alpha byte: the dark accent 0xFF0091FF gives 0x0091FF.
     */
    public int accentRgb() { return accent() & 0xFF_FF_FF; }

    public int destructive() { return this.destructive; }

    public int rimLightColor() { return this.rimLight; }

    public float rimLightPanel() { return this.rimLightPanel; }

    public float rimLightChrome() { return this.rimLightChrome; }

    public float innerShadow() { return this.innerShadow; }

    public int edgeDarkenColor() { return this.edgeDarkenColor; }

    public float edgeDarken() { return this.edgeDarken; }

    public float outlineAlpha() { return this.outlineAlpha; }

    public float outlineWidth() { return this.outlineWidth; }

    public int panelTint() { return this.material; }

    /**
     * Dark gives 0.61/0.8 = 0.7625; light gives 0.7/0.8 = 0.875.
     */
    public float panelTintAlpha() { return tintAlpha(this.materialOpacity); }

    public int menuTint() { return this.menuMaterial; }

    public float menuTintAlpha() { return tintAlpha(this.menuOpacity); }

    public int flatSurface() { return this.flatSurface; }

    public float toneFloor() { return this.toneFloor; }

    public float toneCeiling() { return this.toneCeiling; }

    public float chroma() { return this.chroma; }

    public int fillColor() { return this.fillColor; }

    /**
     * Both palettes store 0.10, so this returns 0.125.
     */
    public float fillPrimary() { return tintAlpha(this.fillPrimary); }

    public float fillSecondary() { return tintAlpha(this.fillSecondary); }

    public float fillTertiary() { return tintAlpha(this.fillTertiary); }

    /**
     * Packs the raw 0.05, not the scaled value that fillTertiary() returns. 0.05*255 = 12.75
     * rounds to 13, giving 0x0DFFFFFF in the dark palette and 0x0D000000 in the light one.
     */
    public int fillTertiaryArgb() { return alpha(this.fillColor, this.fillTertiary); }

    /**
     * The raw 0.08 times 255 is 20.4, which rounds to 20 (0x14).
     */
    public int fillSecondaryArgb() { return alpha(this.fillColor, this.fillSecondary); }

    public float fillQuaternary() { return tintAlpha(this.fillQuaternary); }

    public float fillQuinary() { return tintAlpha(this.fillQuinary); }

    public int sidebarTint() { return this.sidebarTint; }

    public float sidebarTintAlpha() { return tintAlpha(this.sidebarOpacity); }

    public int fieldTint() { return this.fieldTint; }

    public float fieldTintAlpha() { return tintAlpha(this.fieldOpacity); }

    public int pillTint() { return this.pillTint; }

    public float pillTintAlpha() { return tintAlpha(this.pillOpacity); }

    public int selectedRowTint() { return this.selectedRowTint; }

    public float selectedRowTintAlpha() { return tintAlpha(this.selectedRowOpacity); }

    public int cardFillArgb() { return alpha(this.cardFill, this.cardFillAlpha); }

    public int cardFill() { return this.cardFill; }

    public float cardFillAlpha() { return this.cardFillAlpha; }

    /**
     * Uses the raw 0.14, giving alpha 36 (0x24), while selectedRowTintAlpha() scales the same
     * field to 0.175.
     */
    public int selectedRowArgb() { return alpha(this.selectedRowTint, this.selectedRowOpacity); }

    /**
     * Black in both palettes. Dark 0.16 gives alpha 41 (0x29); light 0.07 gives 18 (0x12).
     */
    public int hoverFillArgb() { return alpha(0, this.dark ? 0.16f : 0.07f); }

    public int chromeTint() { return this.fillColor; }

    /**
     * Matches segmentPillAlpha(): both read fillPrimary(), the scaled 0.125.
     */
    public float chromeTintAlpha() { return fillPrimary(); }

    public int controlTint() { return this.fillColor; }

    /**
     * The dark branch returns a fixed 0.17 that skips tintAlpha. The light branch returns
     * fillSecondary(), which is 0.08/0.8 = 0.1.
     */
    public float controlTintAlpha() { return this.dark ? 0.17f : fillSecondary(); }

    public float chromeGlareFactor() {
        return this.dark ? 5f : 6f;
    }

    public int segmentPill() { return this.fillColor; }

    public float segmentPillAlpha() { return fillPrimary(); }

    public int trackFill() { return this.trackFill; }

    public float trackFillAlpha() { return tintAlpha(this.trackOpacity); }

    public int trackFillSolid() { return this.trackFillSolid; }

    public int fieldFillSolid() { return this.fieldFillSolid; }

    /**
     * The same for both palettes: 0.9/0.8 = 1.125, which is above 1.
     */
    public float fieldFillAlpha() { return tintAlpha(0.9f); }

    public int cardSurface() { return this.cardSurface; }

    // Slider/knob interior color.
    public int knobBody() { return 0x00_FF_FF_FF; }

    // On-accent content (icons/labels painted over an accent fill) -- white in both palettes.
    public int onAccent() { return 0xFF_FF_FF_FF; }

    public int scrimColor() { return this.scrim; }

    public float scrimAlpha() { return this.scrimAlpha; }

    public int checkerLight() { return this.checkerLight; }

    public int checkerDark() { return this.checkerDark; }

    public int checkerMean() { return this.checkerMean; }

    public int gridCheckerLight() { return this.gridCheckerLight; }

    public int gridCheckerDark() { return this.gridCheckerDark; }

    public float shadowAlpha() { return this.shadowAlpha; }

    public int shadowColor() { return this.shadow; }

    public float shadowExpand() { return this.shadowExpand; }

    public float shadowFactor() { return this.shadowFactor; }

    public float shadowOffsetY() { return this.shadowOffsetY; }

    public float popoverShadowAlpha() { return this.popoverShadowAlpha; }

    public float popoverShadowExpand() { return this.popoverShadowExpand; }

    public float popoverShadowFactor() { return this.popoverShadowFactor; }

    public float popoverShadowOffsetY() { return this.popoverShadowOffsetY; }

    public float chromeShadowAlpha() { return this.chromeShadowAlpha; }

    public float chromeShadowExpand() { return this.chromeShadowExpand; }

    public float chromeShadowFactor() { return this.chromeShadowFactor; }

    public float chromeShadowOffsetY() { return this.chromeShadowOffsetY; }

    public float chromeEdgeDarken() { return this.chromeEdgeDarken; }

    /**
     * Returns the theme's own array on each call, so a write into it changes that palette for
     * every later caller.
     */
    public int[] systemPalette() { return this.systemPalette; }

    /**
     * Clamps the opacity to 0..1, scales it to 0..255 with rounding, and replaces any alpha
     * already in rgb. For example, 0.5 gives 128 (0x80), 2.0 gives 255, and NaN rounds to 0.
     */
    public static int alpha(int rgb, float alpha) {
        int a = Math.round(Math.max(0f, Math.min(1f, alpha)) * 255f);
        return (a << 24) | (rgb & 0xFF_FF_FF);
    }

    /**
     * Assigns every instance field. A field added to Theme must be set here and in light(), or it
     * stays 0, 0f or null in that palette.
     */
    private static Theme dark() {
        Theme t = new Theme(true);
        t.label = 0xFF_FF_FF_FF;
        t.secondaryLabel = 0x8C_FF_FF_FF;
        t.tertiaryLabel = 0x40_FF_FF_FF;
        t.quaternaryLabel = 0x1A_FF_FF_FF;
        t.separator = 0x24_FF_FF_FF;
        t.accent = 0xFF_00_91_FF;
        t.destructive = 0xFF_FF_4F_44;
        t.material = 0x00_59_59_59;
        t.materialOpacity = 0.61f;
        t.toneFloor = 0f;
        t.toneCeiling = 0f;
        t.chroma = 1f;
        t.menuMaterial = 0x00_FF_FF_FF;
        t.menuOpacity = 0.12f;
        t.flatSurface = 0x00_1E_1E_1E;
        t.fillColor = 0x00_FF_FF_FF;
        t.fillPrimary = 0.10f;
        t.fillSecondary = 0.08f;
        t.fillTertiary = 0.05f;
        t.fillQuaternary = 0.03f;
        t.fillQuinary = 0.02f;
        t.trackFill = 0x00_FF_FF_FF;
        t.trackOpacity = 0.10f;
        t.trackFillSolid = 0x00_64_64_69;
        t.fieldFillSolid = 0x00_33_33_38;
        t.cardSurface = 0x00_46_46_48;
        t.sidebarTint = 0x00_FF_FF_FF;
        t.sidebarOpacity = 0.10f;
        t.fieldTint = 0x00_FF_FF_FF;
        t.fieldOpacity = 0.14f;
        t.pillTint = 0x00_FF_FF_FF;
        t.pillOpacity = 0.18f;
        t.selectedRowTint = 0x00_FF_FF_FF;
        t.selectedRowOpacity = 0.14f;
        t.cardFill = 0x00_FF_FF_FF;
        t.cardFillAlpha = 0.09f;
        t.rimLight = 0x00_FF_FF_FF;
        t.rimLightPanel = 0.40f;
        t.rimLightChrome = 0.40f;
        t.innerShadow = 0.32f;
        t.edgeDarkenColor = 0x00_00_00_00;
        t.edgeDarken = 0.00f;
        t.outlineAlpha = 0.70f;
        t.outlineWidth = 0.60f;
        t.shadow = 0x00_00_00_00;
        t.shadowAlpha = 0.38f;
        t.shadowExpand = 8.0f;
        t.shadowFactor = 0.9f;
        t.shadowOffsetY = 6.0f;
        t.popoverShadowAlpha = 0.25f;
        t.popoverShadowExpand = 10.0f;
        t.popoverShadowFactor = 1.6f;
        t.popoverShadowOffsetY = 1.4f;
        t.chromeShadowAlpha = 0.34f;
        t.chromeShadowExpand = 10.0f;
        t.chromeShadowFactor = 1.2f;
        t.chromeShadowOffsetY = 2.5f;
        t.chromeEdgeDarken = 0.0f;
        t.scrim = 0x00_00_00_00;
        t.scrimAlpha = 0.45f;
        t.checkerLight = 0xFF8E8E93;
        t.checkerDark = 0xFF636366;
        t.checkerMean = 0xFF79797C;
        t.gridCheckerLight = 0xFF8C8C90;
        t.gridCheckerDark = 0xFF7A7A7E;
        t.systemPalette = new int[] {
                0xFFFF4245, 0xFFFF9230, 0xFFFFD600, 0xFF30D158, 0xFF00DAC3, 0xFF00D2E0,
                0xFF3CD3FE, 0xFF0091FF, 0xFF6D7CFF, 0xFFDB34F2, 0xFFFF375F, 0xFFB78A66
        };
        return t;
    }

    /**
     * Sets the same fields as dark(). Here the label colors carry alpha over black, where the dark
     * palette uses white.
     */
    private static Theme light() {
        Theme t = new Theme(false);
        t.label = 0xD9_00_00_00;
        t.secondaryLabel = 0x80_00_00_00;
        t.tertiaryLabel = 0x40_00_00_00;
        t.quaternaryLabel = 0x1A_00_00_00;
        t.separator = 0x2E_3C_3C_43;
        t.accent = 0xFF_00_88_FF;
        t.destructive = 0xFF_FF_3B_30;
        t.material = 0x00_F3_EE_EB;
        t.materialOpacity = 0.7f;
        t.toneFloor = 0f;
        t.toneCeiling = 0f;
        t.chroma = 1f;
        t.menuMaterial = 0x00_FF_FF_FF;
        t.menuOpacity = 0.12f;
        t.flatSurface = 0x00_FF_FF_FF;
        t.fillColor = 0x00_00_00_00;
        t.fillPrimary = 0.10f;
        t.fillSecondary = 0.08f;
        t.fillTertiary = 0.05f;
        t.fillQuaternary = 0.03f;
        t.fillQuinary = 0.02f;
        t.trackFill = 0x00_00_00_00;
        t.trackOpacity = 0.10f;
        t.trackFillSolid = 0x00_AD_A3_99;
        t.fieldFillSolid = 0x00_A9_9F_95;
        t.cardSurface = 0x00_C4_C0_BD;
        t.sidebarTint = 0x00_32_26_1E;
        t.sidebarOpacity = 0.10f;
        t.fieldTint = 0x00_32_26_1E;
        t.fieldOpacity = 0.14f;
        t.pillTint = 0x00_FF_FF_FF;
        t.pillOpacity = 0.18f;
        t.selectedRowTint = 0x00_00_00_00;
        t.selectedRowOpacity = 0.14f;
        t.cardFill = 0x00_00_00_00;
        t.cardFillAlpha = 0.09f;
        t.rimLight = 0x00_FF_FF_FF;
        t.rimLightPanel = 0.58f;
        t.rimLightChrome = 0.58f;
        t.innerShadow = 0.32f;
        t.edgeDarkenColor = 0x00_00_00_00;
        t.edgeDarken = 0.00f;
        t.outlineAlpha = 0.70f;
        t.outlineWidth = 0.60f;
        t.shadow = 0x00_00_00_00;
        t.shadowAlpha = 0.28f;
        t.shadowExpand = 5.0f;
        t.shadowFactor = 0.9f;
        t.shadowOffsetY = 2.5f;
        t.popoverShadowAlpha = 0.25f;
        t.popoverShadowExpand = 10.0f;
        t.popoverShadowFactor = 1.6f;
        t.popoverShadowOffsetY = 1.4f;
        t.chromeShadowAlpha = 0.28f;
        t.chromeShadowExpand = 10.0f;
        t.chromeShadowFactor = 1.45f;
        t.chromeShadowOffsetY = 2.5f;
        t.chromeEdgeDarken = 0.0f;
        t.scrim = 0x00_00_00_00;
        t.scrimAlpha = 0.28f;
        t.checkerLight = 0xFFFFFFFF;
        t.checkerDark = 0xFFD1D1D6;
        t.checkerMean = 0xFFE8E8EB;
        t.gridCheckerLight = 0xFF8C8C90;
        t.gridCheckerDark = 0xFF7A7A7E;
        t.systemPalette = new int[] {
                0xFFFF383C, 0xFFFF8D28, 0xFFFFCC00, 0xFF34C759, 0xFF00C8B3, 0xFF00C3D0,
                0xFF00C0E8, 0xFF0088FF, 0xFF6155F5, 0xFFCB30E0, 0xFFFF2D55, 0xFFAC7F5E
        };
        return t;
    }
}
