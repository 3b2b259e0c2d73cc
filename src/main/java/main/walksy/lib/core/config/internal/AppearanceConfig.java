package main.walksy.lib.core.config.internal;

import java.util.function.Consumer;
import java.util.function.Supplier;

import main.walksy.lib.api.config.Config;
import main.walksy.lib.api.config.PathUtils;
import main.walksy.lib.api.config.option.Category;
import main.walksy.lib.api.config.option.Option;
import main.walksy.lib.api.config.option.OptionDescription;
import main.walksy.lib.api.config.option.OptionGroup;
import main.walksy.lib.api.config.option.Options;
import main.walksy.lib.api.config.option.builder.BooleanOptionBuilder;
import main.walksy.lib.api.config.option.builder.ColorOptionBuilder;
import main.walksy.lib.api.config.option.builder.NumberOptionBuilder;
import main.walksy.lib.api.config.option.builder.SimpleOptionBuilder;
import main.walksy.lib.api.config.value.WLColor;
import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.gui.WalksyLibPanelScreen;
import main.walksy.lib.core.gui.style.Theme;
import main.walksy.lib.core.gui.style.UiStyle;
import main.walksy.lib.core.toast.ToastCorner;
import main.walksy.lib.core.toast.WLToast;

/**
 * The lib's own appearance settings: style, theme, UI scale, scrolling, notifications, surface
 * tints, accent colour and blur strengths, kept as the "Appearance" category of the shared
 * walksylib config.
 */
public final class AppearanceConfig {

    public static final String CATEGORY = "Appearance";

	// The surfaces that carry a tint of their own.
	private static final int PANEL = 0;
	/**
	 * Surface ids used by the tint helpers; any id not matched there falls to the panel.
	 */
	private static final int SIDEBAR = 1;
	private static final int TAB_BAR = 2;
	private static final int TOAST = 3;

	// Slider bounds, in per cent
	private static final int PERCENT_MIN = 0;
	/**
	 * 300 per cent lets a strength go up to three times the stock.
	 */
	private static final int PERCENT_MAX = 300;
	/**
	 * Blur strengths go up to six times the stock radius.
	 */
	private static final int BLUR_PERCENT_MAX = 600;

    // 100 per cent is the stock strength.
    private static final int PERCENT_DEFAULT = 100;

    // The background and popovers start stronger than the other surfaces.
    private static final int SHEET_BLUR_DEFAULT = 200;
    private static final int POPOVER_BLUR_DEFAULT = 300;

    // Notifications are tinted white by default in both themes.
    private static final int TOAST_STOCK_TINT = 0xFFFFFF;

    // Upper bound of the notification tint strength, in per cent.
    private static final int TOAST_OPACITY_MAX = 250;

    // Bounds of the notification time on screen, in per cent.
    private static final int TOAST_TIME_MIN = 25;
    /**
     * As factors, 0.25 to 4 times the stock time on screen.
     */
    private static final int TOAST_TIME_MAX = 400;

    // Bounds of the UI scale, in per cent.
    private static final int UI_SCALE_MIN = 50;
    /**
     * As factors, 0.5 to 2 times.
     */
    private static final int UI_SCALE_MAX = 200;

    private int sheetBlur = SHEET_BLUR_DEFAULT;
    private int sidebarBlur = PERCENT_DEFAULT;
    private int tabBarBlur = PERCENT_DEFAULT;
    private int popoverBlur = POPOVER_BLUR_DEFAULT;
    private int controlBlur = PERCENT_DEFAULT;
    private int toastBlur = PERCENT_DEFAULT;
    /**
     * Each tint starts at the stock tint of its own theme, so resetting a row restores that
     * theme's look.
     */
    private WLColor lightPanel = new WLColor(Theme.LIGHT.panelTint());
    private WLColor darkPanel = new WLColor(Theme.DARK.panelTint());
    private WLColor lightSidebar = new WLColor(Theme.LIGHT.sidebarTint());
    private WLColor darkSidebar = new WLColor(Theme.DARK.sidebarTint());
    private WLColor lightTabBar = new WLColor(Theme.LIGHT.fieldTint());
    private WLColor darkTabBar = new WLColor(Theme.DARK.fieldTint());
    private WLColor lightToast = new WLColor(TOAST_STOCK_TINT);
    private WLColor darkToast = new WLColor(TOAST_STOCK_TINT);
    /**
     * The accent starts from the dark theme's accent in both themes.
     */
    private WLColor accent = new WLColor(Theme.DARK.accentRgb());
    /**
     * Per cent of the authored glide; see scrollGlideSpeed.
     */
    private int scrollGlide = 150;
    private UiStyle style = UiStyle.MODERN;

    // The style the switch is heading to while the panel swaps its appearance; it is committed to
    // {@link #style} once the swap runs, and cleared then.
    private UiStyle queuedStyle;

    // Same for the theme: WalksyLibPanelScreen.THEME only changes once the swap runs.
    private Theme queuedTheme;
    private ToastCorner toastCorner = ToastCorner.TOP_RIGHT;
    private int toastOpacity = 100;
    private int toastTime = 100;
    private int uiScale = 100;
    /**
     * Built lazily by config(), and only once.
     */
    private Config config;
    private boolean sidebarCategories;
    private boolean focusRing;

    public Config config() {
        if (config == null) {
            config = Config.builder()
                    // Kept in the shared walksylib file rather than a file of its own.
                    .path(PathUtils.ofGlobalDir("walksylib"))
					.sharedFile()
					.seedFrom(PathUtils.ofLibraryDir("walksylib"))
					.movedFrom(PathUtils.ofConfigDir("walksylib-appearance"))
                    .category(Category.builder(CATEGORY)
                            .library()
                            .group(OptionGroup.builder("General")
                                    .option(Options.ofEnum("Style",
                                                    this::targetStyle, // shown at once; applied behind the fade
                                                    UiStyle.MODERN,
                                                    this::setStyle, UiStyle.class)
                                            .build())
                                    .option(Options.ofBoolean("Light Mode", this::targetLightMode, true,
													this::setLightMode)
											.build())
                                    .option(Options.ofNumber("UI Scale",
                                                    () -> uiScale, 100, this::setUiScale)
                                            .range(UI_SCALE_MIN, UI_SCALE_MAX, 5)
                                            .build())
                                    .option(Options.ofNumber("Scroll Smoothness",
                                                    () -> scrollGlide, 150, v -> scrollGlide = v)
                                            .range(0, 300, 5)
                                            .description("How long scrolling keeps gliding after you stop")
                                            .build())
                                    .option(Options.ofBoolean("Text Box Focus Ring", this::focusRing, false, v -> focusRing = v)
                                            .description(OptionDescription.ofText(() -> "Sweep a light around the edge of a text box while it is being typed in."))
                                            .build())
                                    .build())
                            .group(OptionGroup.builder("Notifications")
                                    .option(Options.ofEnum("Corner",
                                                    this::toastCorner, ToastCorner.TOP_RIGHT, this::setToastCorner, ToastCorner.class)
                                            .description(OptionDescription.ofText(() -> "Which corner notifications sit in and animate out of."))
                                            .build())
                                    // Saved under the "Blur" key.
                                    .option(Options.ofNumber("Tint Strength",
                                                    () -> toastOpacity, 100,
                                                    v -> toastOpacity = v)
                                            .range(0, TOAST_OPACITY_MAX, 5)
                                            .saveKey("Blur")
                                            .description("How strong the notification tint is")
                                            .build())
                                    .option(Options.ofNumber("Time On Screen",
                                                    () -> toastTime, 100,
                                                    v -> toastTime = v)
                                            .range(TOAST_TIME_MIN, TOAST_TIME_MAX, 5)
                                            .build())
                                    .option(Options.ofButton("Show Me One", this::previewToast).build())
                                    .build())
                            .group(OptionGroup.builder("Tint")
                                    .option(tint("Panel", true, PANEL))
                                    .option(tint("Side Panels", true, SIDEBAR))
                                    .option(tint("Tab Bar", true, TAB_BAR))
                                    .option(tint("Notifications", true, TOAST))
                                    .option(tint("Panel", false, PANEL))
                                    .option(tint("Side Panels", false, SIDEBAR))
                                    .option(tint("Tab Bar", false, TAB_BAR))
                                    .option(tint("Notifications", false, TOAST))
                                    .build())
                            .group(OptionGroup.builder("Accent")
                                    // The accent is always opaque and never cycles.
                                    .option(Options.ofColor("Accent Colour",
                                                    () -> accent, new WLColor(Theme.DARK.accentRgb()), this::setAccent)
                                            .disableAlpha()
                                            .disableChroma()
                                            .build())
                                    .build())
                            .group(OptionGroup.builder("Blur")
                                    .option(blur("Background", () -> sheetBlur, v -> sheetBlur = v,
                                            SHEET_BLUR_DEFAULT,
                                            "How frosted the world behind the panel is"))
                                    .option(blur("Side Panels", () -> sidebarBlur, v -> sidebarBlur = v,
                                            "The mods list and category rail"))
                                    .option(blur("Tab Bar", () -> tabBarBlur, v -> tabBarBlur = v,
                                            "The category strip, search bar and Reset button"))
                                    .option(blur("Popovers", () -> popoverBlur, v -> popoverBlur = v,
                                            POPOVER_BLUR_DEFAULT,
                                            "Dropdowns, color pickers and other floating panels"))
                                    .option(blur("Controls", () -> controlBlur, v -> controlBlur = v,
                                            "Switches, sliders and text boxes"))
                                    .option(blur("Notifications", () -> toastBlur, v -> toastBlur = v,
                                            "The notification cards"))
                                    .build())
                            .build())
                    .build();

            // Loading runs once, right after the tree is built; later calls return the cached
            // config without loading again.
            config.load();
        }

        return config;
    }

    public void save() {
        // Saving before config() was ever called does nothing.
        if (config != null) config.save();
    }

    /**
     * A colour row for one surface's tint in one theme, saved as "Light ..." or "Dark ..." and shown
     * only while that theme is live.
     */
    private Option<WLColor> tint(String name, boolean light, int surface) {
        // The stock tint comes from the theme the row belongs to, not the live one.
        final WLColor stock = new WLColor(stockTint(light ? Theme.LIGHT : Theme.DARK, surface));

        // Light and dark rows share a display name, so the save key's prefix is what keeps them
        // apart in the file.
        return Options.ofColor(name, () -> tintFor(light, surface), stock, v -> setTint(light, surface, v))
                .saveKey((light ? "Light " : "Dark ") + name)
                .visibility(() -> lightMode() == light)
                // Tints are read back without alpha.
                .disableAlpha()
                .build();
    }

    /**
     * A blur strength row, in per cent of the stock radius, in steps of 5.
     */
    private Option<Integer> blur(String name, Supplier<Integer> get, Consumer<Integer> set,
    							 int defaultValue, String description) {
        return Options.ofNumber(name, get, defaultValue, set)
                .range(PERCENT_MIN, BLUR_PERCENT_MAX, 5)
                .description(description)
                .build();
    }

    /**
     * A blur strength row that defaults to the stock strength.
     */
    private Option<Integer> blur(String name, Supplier<Integer> get, Consumer<Integer> set,
    							 String description) {
        return blur(name, get, set, PERCENT_DEFAULT, description);
    }

    /**
     * The stock tint of a surface in a theme.
     */
    private static int stockTint(Theme theme, int surface) {
        // Any surface other than sidebar, tab bar and toast gets the panel tint.
        return switch (surface) {
            case SIDEBAR -> theme.sidebarTint();
            case TAB_BAR -> theme.fieldTint();
            case TOAST -> TOAST_STOCK_TINT;
            default -> theme.panelTint();
        };
    }

    private WLColor tintFor(boolean light, int surface) {
        return switch (surface) {
            case SIDEBAR -> light ? lightSidebar : darkSidebar;
            case TAB_BAR -> light ? lightTabBar : darkTabBar;
            case TOAST -> light ? lightToast : darkToast;
            default -> light ? lightPanel : darkPanel;
        };
    }

    private void setTint(boolean light, int surface, WLColor value) {
        switch (surface) {
            case SIDEBAR -> {
                if (light) lightSidebar = value;
				else darkSidebar = value;
            }
            case TAB_BAR -> {
                if (light) lightTabBar = value;
				else darkTabBar = value;
            }
            case TOAST -> {
                if (light) lightToast = value;
				else darkToast = value;
            }
            default -> {
                if (light) lightPanel = value;
				else darkPanel = value;
            }
        }
    }

    private void previewToast() {
        WalksyLib.getInstance().getToastManager()
                .submit(WLToast.of("Notifications", "This is what a toast looks like!").info());
    }

    public void setAccent(WLColor value) {
        // The accent never cycles, so rainbow is switched off on the value itself
        value.setRainbow(false);

        accent = value;
        // Alpha is forced to opaque: rgb 0x3366CC becomes 0xFF3366CC.
        Theme.setAccentOverride(0xFF000000 | rgb(value));
        WalksyLibPanelScreen.applyAppearance();
    }

    public int accent() {
        return rgb(accent);
    }

    private static int rgb(WLColor color) {
        // Packs the three channels into 0xRRGGBB: red 0x12, green 0x34, blue 0x56 give 0x123456.
        return (color.getRed() << 16) | (color.getGreen() << 8) | color.getBlue();
    }

    /**
     * The UI scale as a factor.
     */
    public float uiScale() {
        // For example 150 gives 1.5.
        return uiScale / 100F;
    }

    private void setUiScale(int value) {
        // Out-of-range values are clamped: 250 is stored as 200. If the clamped value is
        // unchanged, the appearance is not reapplied.
        final int clamped = Math.max(UI_SCALE_MIN, Math.min(UI_SCALE_MAX, value));
        if (uiScale == clamped) return;
        uiScale = clamped;
        WalksyLibPanelScreen.applyAppearance();
    }

    public UiStyle style() {
        return style;
    }

    /**
     * What the switch shows, which is allowed to lead {@link #style()} while a change is queued.
     */
    public UiStyle targetStyle() {
        return queuedStyle != null ? queuedStyle : style;
    }

    private void setStyle(UiStyle value) {
        // A null style falls back to MODERN.
        final UiStyle next = value == null ? UiStyle.MODERN : value;
        // Compared against the target, not the live style, so picking the queued style again does
        // nothing.
        if (targetStyle() == next) return;

        queuedStyle = next;

        // When the panel takes the swap, it applies the style itself; otherwise apply it at once.
        if (WalksyLibPanelScreen.swapAppearance(() -> applyStyle(next))) return;

        applyStyle(next);
        WalksyLibPanelScreen.applyAppearance();
    }

    private void applyStyle(UiStyle value) {
        style = value;
        // The queue is cleared only if it still holds this value, so a newer choice made before
        // the swap ran stays queued.
        if (queuedStyle == value) queuedStyle = null;
    }

    public boolean focusRing() {
        return focusRing;
    }

    public boolean sidebarCategories() {
        return sidebarCategories;
    }

    public void setSidebarCategories(boolean value) {
        if (sidebarCategories == value) return;
        sidebarCategories = value;
        WalksyLibPanelScreen.applyAppearance();
    }

    /**
     * The four surface tints. Read off the live theme rather than the target.
     */
    public int panelTint() {
        // Reads the tint of the live theme, so a queued theme switch does not recolour anything
        // until it runs.
        return rgb(tintFor(lightMode(), PANEL));
    }

    public int sidebarTint() {
        return rgb(tintFor(lightMode(), SIDEBAR));
    }

    public int tabBarTint() {
        return rgb(tintFor(lightMode(), TAB_BAR));
    }

    public int toastTint() {
        return rgb(tintFor(lightMode(), TOAST));
    }

    /**
     * The notification tint strength as a factor.
     */
    public float toastOpacityScale() {
        return toastOpacity / 100F;
    }

    /**
     * The notification time on screen as a factor.
     */
    public float toastTimeScale() {
        return toastTime / 100F;
    }

    public ToastCorner toastCorner() {
        return toastCorner;
    }

    private void setToastCorner(ToastCorner value) {
        toastCorner = value == null ? ToastCorner.TOP_RIGHT : value;
    }

    /**
     * Read off the <b>live</b> theme, never the one the switch is heading to; the switch itself uses
     * {@link #targetLightMode}.
     */
    public boolean lightMode() {
        // Any theme other than DARK counts as light.
        return WalksyLibPanelScreen.THEME != Theme.DARK;
    }

    private boolean targetLightMode() {
        return (queuedTheme != null ? queuedTheme : WalksyLibPanelScreen.THEME) != Theme.DARK;
    }

    public void setLightMode(boolean light) {
        final Theme wanted = light ? Theme.LIGHT : Theme.DARK;
        // Compared against the target theme, so asking again for the theme already queued does
        // nothing.
        if (targetLightMode() == light) return;

        queuedTheme = wanted;

        // When the panel takes the swap, it applies the theme itself; otherwise apply it at once.
        if (WalksyLibPanelScreen.swapAppearance(() -> applyTheme(wanted))) return;

        applyTheme(wanted);
        WalksyLibPanelScreen.applyAppearance();
    }

    private void applyTheme(Theme theme) {
        WalksyLibPanelScreen.THEME = theme;
        // Cleared only if the queue still holds this theme; a newer choice stays queued.
        if (queuedTheme == theme) queuedTheme = null;
    }

    /**
     * The blur percentage governing a layer.
     */
    private int factorForLayer(int layer) {
        // Layer 0 and below is the background, 5 the side panels, 19 the tab bar, 1000 and up the
        // notifications, 30 and up the popovers; everything else is a control.
        if (layer <= 0) return sheetBlur;
        // Layers 5 and 19 match exactly. The checks run in order, so layer 1000 gets the
        // notification strength before the popover check is reached: layer 1200 uses toastBlur,
        // 500 popoverBlur, and 10 controlBlur.
        if (layer == 5) return sidebarBlur;
        if (layer == 19) return tabBarBlur;
        if (layer >= 1000) return toastBlur;
        if (layer >= 30) return popoverBlur;
        return controlBlur;
    }

    /**
     * Scales an authored blur radius by the strength set for its layer.
     */
    public int blurRadius(int authored, int layer) {
        return scaleRadius(authored, factorForLayer(layer));
    }

    private static int scaleRadius(int authored, int percent) {
        // A radius of zero or below stays 0 at any strength.
        if (authored <= 0) return 0;
        // At exactly 100 per cent the authored radius is returned as is, without the 512 cap
        // below.
        if (percent == 100) return authored;
        // For example, authored 8 at 250 per cent gives 20. Authored 3 at 10 per cent gives 0.3,
        // which rounds to 0 but is raised to 1 by the next line.
        final int scaled = Math.round(authored * percent / 100F);
        // Any strength above zero keeps at least one pixel; the radius is capped at 512.
        return Math.max(percent <= 0 ? 0 : 1, Math.min(512, scaled));
    }

    /**
     * How long scrolling keeps gliding after you stop it, in per cent: 0 turns gliding off, 100 is
     * the authored rate.
     */
    public int scrollGlidePercent() {
        return scrollGlide;
    }

    /**
     * The authored glide rate adjusted for {@link #scrollGlidePercent()}; 0 when gliding is off.
     */
    public float scrollGlideSpeed(float authoredRate) {
        // A smoothness of 0 or below turns gliding off entirely.
        if (scrollGlide <= 0) return 0F;
        if (scrollGlide == 100) return authoredRate;
        // The rate is divided by the percentage, so a higher percentage means a slower rate and a
        // longer glide. For example, rate 0.2 at 200 per cent gives 0.1, and at 50 per cent gives
        // 0.4.
        return authoredRate * 100F / scrollGlide;
    }
}
