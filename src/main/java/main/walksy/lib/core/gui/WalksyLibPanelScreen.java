/*
 * Shows a glass sheet with a sidebar of mods, suggestions and library pages beside a scrolling
 * content area. Page changes go through show, which records the page and calls buildPage;
 * buildPage lays out the header, reset button, category chooser, update banner and links, then
 * fillContent fills the content panel. init computes all geometry and runs again on resize and
 * after appearance changes, carrying scroll positions over. Each frame extract steps the
 * appearance fade, rebuilds stale pages, draws the glass and sets every widget's alpha. Input
 * reaches popovers first, and removed saves every config collected in shown.
 */
package main.walksy.lib.core.gui;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import main.walksy.lib.api.config.Config;
import main.walksy.lib.api.config.option.Category;
import main.walksy.lib.api.config.option.Option;
import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.WalksyLibConstants;
import main.walksy.lib.core.config.internal.AppearanceConfig;
import main.walksy.lib.core.config.internal.ChangelogConfig;
import main.walksy.lib.core.config.internal.LogsConfig;
import main.walksy.lib.core.config.internal.PerformanceConfig;
import main.walksy.lib.core.config.internal.UpdateConfig;
import main.walksy.lib.core.gui.liquid.LiquidProfile;
import main.walksy.lib.core.gui.liquid.LiquidRect;
import main.walksy.lib.core.gui.liquid.LiquidTransition;
import main.walksy.lib.core.gui.modal.ConfirmPopover;
import main.walksy.lib.core.gui.modal.PopoverHost;
import main.walksy.lib.core.gui.style.Theme;
import main.walksy.lib.core.gui.style.Type;
import main.walksy.lib.core.gui.style.UiStyle;
import main.walksy.lib.core.gui.widget.CategoryHolder;
import main.walksy.lib.core.gui.widget.LinkButton;
import main.walksy.lib.core.gui.widget.ModWidget;
import main.walksy.lib.core.gui.widget.ResetButton;
import main.walksy.lib.core.gui.widget.ScrollPanel;
import main.walksy.lib.core.gui.widget.SearchBar;
import main.walksy.lib.core.gui.widget.SidebarActionRow;
import main.walksy.lib.core.gui.widget.WLButton;
import main.walksy.lib.core.gui.widget.options.AllModsPaneWidget;
import main.walksy.lib.core.gui.widget.options.ChangelogPaneWidget;
import main.walksy.lib.core.gui.widget.options.EmptyStateWidget;
import main.walksy.lib.core.gui.widget.options.ModUpdateBanner;
import main.walksy.lib.core.gui.widget.options.OptionWidgetFactory;
import main.walksy.lib.core.gui.widget.options.RowContext;
import main.walksy.lib.core.gui.widget.options.SuggestionPaneWidget;
import main.walksy.lib.core.gui.widget.options.category.CategoryOverflowButton;
import main.walksy.lib.core.gui.widget.options.category.CategorySidebarWidget;
import main.walksy.lib.core.gui.widget.options.category.CategoryTabBar;
import main.walksy.lib.core.gui.widget.options.types.KeybindOptionWidget;
import main.walksy.lib.core.hud.HudEditScreen;
import main.walksy.lib.core.keybinds.KeyBinds;
import main.walksy.lib.core.mods.Mod;
import main.walksy.lib.core.mods.remote.ModSuggestion;
import main.walksy.lib.core.mods.remote.ModUpdate;
import main.walksy.lib.core.mods.remote.ModUpdates;
import main.walksy.lib.core.platform.WLClient;
import main.walksy.lib.core.render.TextQueueMark;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.WLRenderSystem;
import main.walksy.lib.core.render.font.msdf.MsdfFont;
import main.walksy.lib.core.render.glass.api.GlassStyle;
import main.walksy.lib.core.render.texture.Icons;
import main.walksy.lib.core.teams.GlobalTeams;
import main.walksy.lib.core.utils.ColorUtils;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

/**
 * The WalksyLib panel, opened by {@code /walksylib} and by ModMenu's config button: a glass sheet with a
 * sidebar (search, every mod that uses the library, Modrinth suggestions and WalksyLib's own pages) beside
 * the shown page (a mod's categories and options, the all-mods grid or one of the panes).
 *
 * <p>Closing saves every config it showed, the HUD layout and the key binds, and returns to the parent.
 */
public final class WalksyLibPanelScreen extends WLScreen {

    /** The live palette. Set first: {@code GlassStyle}'s static setup reads it. "Light Mode" defaults on. */
    public static Theme THEME = Theme.LIGHT;

    // Authored sizes, multiplied by the UI scale.
    private static final float MARGIN = 18f;
    /**
     * Upper bounds of the sheet; init takes the smaller of these and the screen less two margins.
     * At scale 1 on an 854x480 screen: width min(854-36, 640) = 640, height min(480-36, 390) =
     * 390.
     */
    private static final float MAX_WIDTH = 640f;
    private static final float MAX_HEIGHT = 390f;
    private static final float PAD = 8f;
    /**
     * init caps this at two fifths of the sheet width, so a 300-wide sheet gets a 120-wide
     * sidebar.
     */
    private static final float SIDEBAR_WIDTH = 140f;
    private static final float SIDEBAR_INSET = 6f;
    private static final float SEARCH_HEIGHT = 20f;
    private static final float ROW_HEIGHT = 22f;
    private static final float SECTION_GAP = 10f;
    private static final float LINK_SIZE = 20f;
    private static final float LINK_GAP = 6f;
    private static final float HEADER_HEIGHT = 26f;
    private static final float TAB_HEIGHT = 26f;
    private static final float BUTTON_HEIGHT = 20f;
    private static final float GAP = 8f;
    private static final float PANEL_RADIUS = 18f;
    private static final float SIDEBAR_RADIUS = 12f;
    /**
     * Fraction of the font size used in extractTitle to centre the title's capitals on the
     * header's middle: the baseline sits half of size times this below the centre line.
     */
    private static final float CAP_HEIGHT = 0.59043f;

    // Glass layers: the sheet is the background, the side panels sit on 5 and popovers from 30.
    private static final int SHEET_LAYER = 0;
    private static final int SIDEBAR_LAYER = 5;
    /**
     * Shared by the popover host and the reset confirmation, so confirmations draw above the side
     * panels.
     */
    private static final int POPOVER_LAYER = 30;

    /** Open speed of the liquid open out of the ModMenu row, per tick. */
    private static final float OPEN_SPEED = 0.4f;
    /** How long the appearance swap takes to fade out, and back in. */
    private static final float SWAP_SECONDS = 0.18f;
    /**
     * Both the reset button's label and the confirming button's, and the text the button's width
     * is measured from.
     */
    private static final String RESET = "Reset";

    /** Collapsed sidebar sections, kept while the game runs. */
    private static final Set<String> COLLAPSED = new HashSet<>();

    /**
     * Each label is the sidebar row text, the header title and the search placeholder; MOD has
     * none because title() uses the shown mod's display name instead.
     */
    private enum Page {
        ALL_MODS("All Mods"),
        MOD(""),
        APPEARANCE(AppearanceConfig.CATEGORY),
        TEAMS(GlobalTeams.CATEGORY),
        KEY_BINDS(KeyBinds.CATEGORY),
        LOGS(LogsConfig.PAGE),
        CHANGELOG(ChangelogConfig.PAGE),
        UPDATE(UpdateConfig.CATEGORY),
        PERFORMANCE(PerformanceConfig.CATEGORY);

        private final String label;

        Page(String label) {
            this.label = label;
        }
    }

    /**
     * When set, init builds a transition from this rectangle to the sheet, and onClose plays it in
     * reverse.
     */
    @Nullable
    private final LiquidRect origin;
    @Nullable
    private final GlassStyle originStyle;
    /**
     * Null when the panel opened without an origin; extract then draws the sheet directly and
     * onClose closes at once.
     */
    @Nullable
    private LiquidTransition transition;
    /**
     * Every mouse and key handler below offers the event here first.
     */
    private final PopoverHost popovers = new PopoverHost(POPOVER_LAYER);
    /**
     * Option rows open and close their popovers through this screen's host; the first callback
     * does nothing here.
     */
    private final RowContext rows = new RowContext(option -> { }, this.popovers::open, this.popovers::openCentered,
            this.popovers::openAt, this.popovers::close);
    /** Every config a page or a search showed, saved on close. */
    private final Set<Config> shown = new LinkedHashSet<>();
    /**
     * Widgets owned by the current page, removed at the start of each buildPage; the search bar
     * and both scroll panels are not in here and survive page changes.
     */
    private final List<AbstractWidget> pageWidgets = new ArrayList<>();

    /**
     * A panel shown before openOnAllMods or preselect starts on the grid.
     */
    private Page page = Page.ALL_MODS;
    /** The shown mod (or suggestion) on {@link Page#MOD}. */
    @Nullable
    private Mod mod;
    /**
     * The wanted category; buildPage resolves it against the config and falls back to the first
     * category when no category has this name.
     */
    @Nullable
    private String categoryName;
    @Nullable
    private Config config;
    @Nullable
    private Category category;
    /**
     * Blank shows the page itself; anything else shows search results. show and selectCategory
     * clear it.
     */
    private String query = "";
    /**
     * The changelog revision at the last build; refresh rebuilds the Changelog page when it moves
     * on.
     */
    private int changelogRevision;
    /**
     * Compared by reference in syncSuggestions, so only a different list object counts as new;
     * null until the first sync.
     */
    @Nullable
    private List<ModSuggestion> suggestions;
    private List<Mod> suggestionMods = List.of();

    // Appearance swap: fades out, applies, rebuilds and fades back in.
    @Nullable
    private Runnable swap;
    /**
     * Set by applyAppearance or after a swap runs; stepAppearance acts on it once the left button
     * is up.
     */
    private boolean rebuild;
    /**
     * 1 is fully shown, 0 hidden; it multiplies the alpha of the side panel, title and widgets.
     */
    private float fade = 1f;

    /**
     * Geometry computed in init and read by buildPage, extract and extractTitle.
     */
    private int panelX, panelY, panelW, panelH;
    private int sideX, sideY, sideW, sideH;
    private int contentX, contentW, headerY, headerRight;
    /**
     * Created in init; content stays null until then, which show uses to tell that nothing is laid
     * out yet.
     */
    private SearchBar search;
    private ScrollPanel sidebar;
    private ScrollPanel content;
    /**
     * Null whenever the page has no category.
     */
    @Nullable
    private ResetButton reset;
    /**
     * The three category choosers are cached across buildPage while matches reports the same
     * categories and geometry, and cleared on an appearance rebuild so they pick up new colours.
     */
    @Nullable
    private CategoryTabBar tabBar;
    @Nullable
    private CategorySidebarWidget categoryRail;
    @Nullable
    private CategoryOverflowButton categoryButton;

    /**
     * Without an origin there is no open or close animation.
     */
    public WalksyLibPanelScreen(@Nullable Screen parent, String title) {
        this(parent, title, null, null);
    }

    /**
     * A panel that opens out of {@code origin} (a ModMenu row), its glass blending from {@code originStyle}.
     */
    public WalksyLibPanelScreen(@Nullable Screen parent, String title, @Nullable LiquidRect origin,
                                @Nullable GlassStyle originStyle) {
        super(parent, title);
        this.origin = origin;
        this.originStyle = originStyle;
    }

    /**
     * When called before init, show only records the page and init builds it.
     */
    public WalksyLibPanelScreen openOnAllMods() {
        show(Page.ALL_MODS, null, null);
        return this;
    }

    /** Opens on the page of the mod with that id, or on All Mods when no such mod uses the library. */
    public WalksyLibPanelScreen preselect(String modId) {
        // Compares the Fabric mod id; mods without a container are skipped. Returns this so the
        // call can be chained into opening the screen.
        for (Mod candidate : mods()) {
            ModContainer container = candidate.getContainer();
            if (container != null && container.getMetadata().getId().equals(modId)) {
                show(Page.MOD, candidate, null);
                return this;
            }
        }
        return openOnAllMods();
    }

    // ---- statics other classes call

    /** Rebuilds the open panel at the next frame, after an appearance change. */
    public static void applyAppearance() {
        // Only flags the rebuild; stepAppearance performs it once the left button is released.
        if (WLClient.screen() instanceof WalksyLibPanelScreen panel) panel.rebuild = true;
    }

    /**
     * Runs {@code apply} behind the open panel's fade, then rebuilds it. False, and nothing run, when no panel
     * is open: the caller applies at once.
     */
    public static boolean swapAppearance(Runnable apply) {
        // A second change arriving during the same fade is chained after the first, so both run in
        // order when the fade bottoms out.
        if (!(WLClient.screen() instanceof WalksyLibPanelScreen panel)) return false;
        Runnable queued = panel.swap;
        panel.swap = queued == null ? apply : () -> {
            queued.run();
            apply.run();
        };
        return true;
    }

    /** The sheet's glass: the Appearance "Panel" tint over the theme's material. */
    public static GlassStyle panelStyle() {
        // Sits on layer 0, beneath the side panels on 5.
        return surface(appearance().panelTint(), THEME.panelTintAlpha(), THEME.rimLightPanel()).layer(SHEET_LAYER);
    }

    /** The side panels' glass: the Appearance "Side Panels" tint. */
    public static GlassStyle sidebarStyle() {
        return surface(appearance().sidebarTint(), THEME.sidebarTintAlpha(), THEME.rimLightChrome()).layer(SIDEBAR_LAYER);
    }

    /** A new copy of the glass of chrome floating over the page (search bar, category button). */
    public static GlassStyle floatingChromeStyle() {
        return GlassStyle.create()
                .tint(THEME.chromeTint(), THEME.chromeTintAlpha())
                .toneRange(THEME.toneFloor(), THEME.toneCeiling())
                .chroma(THEME.chroma())
                .innerShadow(THEME.innerShadow())
                .rimLight(THEME.rimLightColor(), THEME.rimLightChrome())
                .edgeDarken(THEME.edgeDarkenColor(), THEME.chromeEdgeDarken())
                .glareFactor(THEME.chromeGlareFactor())
                .shadow(THEME.chromeShadowExpand(), THEME.chromeShadowFactor(), 0f, THEME.chromeShadowOffsetY())
                .shadowColor(THEME.shadowColor(), THEME.chromeShadowAlpha());
    }

    /** The Appearance "Tab Bar" tint. */
    public static int fieldTintColor() {
        return appearance().tabBarTint();
    }

    public static float fieldTintAlpha() {
        return THEME.fieldTintAlpha();
    }

    /** Shows the global Teams page. */
    public static void openTeamsEditor() {
        // panel reuses the open panel or opens a new one over the current screen; show works
        // either way, since an unbuilt panel just records the page for init.
        panel().show(Page.TEAMS, null, null);
    }

    /** Shows the category of {@code mod} that holds its team list. */
    public static void openModTeams(Mod mod) {
        // The team category is passed by name; if it matches no category, buildPage falls back to
        // the first.
        panel().show(Page.MOD, mod, WalksyLib.getInstance().getGlobalTeams().categoryOf(mod));
    }

    /**
     * Opening a new panel passes the current screen as parent, so closing returns to it.
     */
    private static WalksyLibPanelScreen panel() {
        if (WLClient.screen() instanceof WalksyLibPanelScreen panel) return panel;
        WalksyLibPanelScreen panel = new WalksyLibPanelScreen(WLClient.screen(), "WalksyLib");
        WLClient.setScreen(panel);
        return panel;
    }

    private static AppearanceConfig appearance() {
        return WalksyLib.getInstance().getAppearancePage();
    }

    private static GlassStyle surface(int tint, float tintAlpha, float rimLight) {
        return WLButton.panelLens(GlassStyle.create())
                .tint(tint, tintAlpha)
                .toneRange(THEME.toneFloor(), THEME.toneCeiling())
                .chroma(THEME.chroma())
                .innerShadow(THEME.innerShadow())
                .rimLight(THEME.rimLightColor(), rimLight)
                .edgeDarken(THEME.edgeDarkenColor(), THEME.edgeDarken())
                .shadow(THEME.shadowExpand(), THEME.shadowFactor(), 0f, THEME.shadowOffsetY())
                .shadowColor(THEME.shadowColor(), THEME.shadowAlpha());
    }

    /**
     * At UI scale 1.5, PAD 8 becomes 12 and ROW_HEIGHT 22 becomes 33.
     */
    private static int px(float authored) {
        return Math.round(authored * uiScaleFactor());
    }

    private static List<Mod> mods() {
        return WalksyLib.getInstance().getModEntryPointList().getMods();
    }

    // ---- building

    @Override
    protected void init() {
        // Runs on open, on resize and from rebuildWidgets, so every widget is recreated here and
        // the previous panels' scroll is carried over.
        super.init();
        int margin = px(MARGIN);
        this.panelW = Math.min(this.width - 2 * margin, px(MAX_WIDTH));
        this.panelH = Math.min(this.height - 2 * margin, px(MAX_HEIGHT));
        // Centres the sheet; with a 854-wide screen and 640-wide sheet, panelX is 107.
        this.panelX = (this.width - this.panelW) / 2;
        this.panelY = (this.height - this.panelH) / 2;
        LiquidRect sheet = new LiquidRect(this.panelX, this.panelY, this.panelW, this.panelH, PANEL_RADIUS * uiScaleFactor());
        // The transition is made only once; a later init retargets it so a resize mid-animation
        // still lands on the new sheet.
        if (this.origin != null && this.transition == null) {
            this.transition = new LiquidTransition(new LiquidProfile(), OPEN_SPEED).setEndpoints(this.origin, sheet).open(sheet);
        } else if (this.transition != null) {
            this.transition.retarget(sheet);
        }

        int pad = px(PAD);
        int inset = px(SIDEBAR_INSET);
        this.sideX = this.panelX + pad;
        this.sideY = this.panelY + pad;
        this.sideW = Math.min(px(SIDEBAR_WIDTH), this.panelW * 2 / 5);
        this.sideH = this.panelH - 2 * pad;
        this.search = addRenderableWidget(new SearchBar(this.sideX + inset, this.sideY + inset, this.sideW - 2 * inset,
                px(SEARCH_HEIGHT), this::search));
        // Restores the query typed before a rebuild.
        this.search.setValue(this.query);
        // The search bar is chrome of the tab bar's kind, blurred by the "Tab Bar" strength.
        this.search.style().layer(CategoryTabBar.BAR_LAYER);
        // The sidebar list fills the space between the search bar and the link row at the bottom;
        // Math.max keeps its height at least 1 on tiny screens.
        int listY = this.search.getY() + this.search.getHeight() + inset;
        int linksY = this.sideY + this.sideH - inset - px(LINK_SIZE);
        ScrollPanel previousSidebar = this.sidebar;
        this.sidebar = addRenderableWidget(new ScrollPanel(this.sideX + inset, listY, this.sideW - 2 * inset,
                Math.max(1, linksY - inset - listY)));
        // previousSidebar is null on the first init.
        this.sidebar.carryScroll(previousSidebar);
        // Loading is requested before syncing so the Suggested section can fill as soon as the
        // list exists.
        WalksyLib.getInstance().getSuggestedMods().ensureLoaded();
        syncSuggestions();
        fillSidebar();

        // With panelX 107, panelW 640, pad 8 and sideW 140: sideX 115, contentX 263, contentW
        // 107+640-8-263 = 476.
        this.contentX = this.sideX + this.sideW + pad;
        this.contentW = this.panelX + this.panelW - pad - this.contentX;
        this.headerY = this.panelY + pad;
        ScrollPanel previous = this.content;
        // Height 1 is a placeholder; buildPage moves and sizes the panel below the header.
        this.content = addRenderableWidget(new ScrollPanel(this.contentX, this.headerY, this.contentW, 1));
        this.content.carryScroll(previous);
        buildPage();
    }

    private void show(Page page, @Nullable Mod mod, @Nullable String categoryName) {
        // A key capture or popover belonging to the old page must not outlive it.
        KeybindOptionWidget.cancelCapture();
        this.popovers.close();
        this.page = page;
        this.mod = mod;
        this.categoryName = categoryName;
        this.query = "";
        // Before the first init there is nothing to rebuild; init calls buildPage itself.
        if (this.content == null) return;
        this.search.setValue("");
        buildPage();
    }

    private void selectMod(Mod mod) {
        show(Page.MOD, mod, null);
    }

    /**
     * Only the content is refilled; the header, tabs and banner of the page stay as built.
     */
    private void selectCategory(Category category) {
        KeybindOptionWidget.cancelCapture();
        this.category = category;
        this.categoryName = category.name();
        this.query = "";
        this.search.setValue("");
        fillContent();
    }

    /**
     * A non-blank query switches fillContent to search results.
     */
    private void search(String query) {
        this.query = query;
        fillContent();
    }

    /** The config the page shows, or null for the grid and the panes. */
    @Nullable
    private Config pageConfig() {
        // The reference returned here is also compared each frame in refresh, so a rebuilt config
        // rebuilds the page.
        WalksyLib lib = WalksyLib.getInstance();
        return switch (this.page) {
            case ALL_MODS -> null;
            case MOD -> this.mod.getConfig();
            case APPEARANCE -> lib.getAppearancePage().config();
            case TEAMS -> lib.getGlobalTeams().config();
            case KEY_BINDS -> lib.getKeyBinds().config();
            case LOGS -> lib.getLogsPage().config();
            case CHANGELOG -> lib.getChangelogPage().config();
            case UPDATE -> lib.getUpdatePage().config();
            case PERFORMANCE -> lib.getPerformancePage().config();
        };
    }

    private String title() {
        return this.page == Page.MOD ? this.mod.getDisplayName() : this.page.label;
    }

    /** Lays out what belongs to the page: its header, categories, update banner and links, then its content. */
    private void buildPage() {
        // Only page widgets are removed; the sidebar, search bar and content panel stay.
        for (AbstractWidget widget : this.pageWidgets) removeWidget(widget);
        this.pageWidgets.clear();
        WalksyLib lib = WalksyLib.getInstance();
        this.config = pageConfig();
        // Recorded so closing saves it even if the user later moves on.
        if (this.config != null) this.shown.add(this.config);
        List<Category> categories = this.config == null ? List.of() : this.config.categories();
        // With categories General and Video and categoryName "Video", Video is picked; with a
        // stale name, General; with none, null.
        this.category = categories.stream().filter(c -> c.name().equals(this.categoryName)).findFirst()
                .orElse(categories.isEmpty() ? null : categories.get(0));
        this.categoryName = this.category == null ? null : this.category.name();
        this.changelogRevision = lib.getChangelog().revision();
        this.search.setPlaceholder("Search " + title());

        int header = px(HEADER_HEIGHT);
        int button = px(BUTTON_HEIGHT);
        // Centres the button in the header: header 26 and button 20 give an offset of 3.
        int buttonY = this.headerY + (header - button) / 2;
        this.headerRight = this.contentX + this.contentW;
        this.reset = null;
        // The reset button takes the right end of the header, and headerRight shrinks by its width
        // so the title truncates before it.
        if (this.category != null) {
            int width = ResetButton.preferredWidth(RESET, button);
            this.headerRight -= width;
            this.reset = onPage(new ResetButton(this.headerRight, buttonY, width, button, RESET, this::confirmReset,
                    CategoryTabBar.BAR_LAYER));
        }

        int y = this.headerY + header;
        boolean rail = false;
        // A chooser is only shown for two or more categories.
        if (categories.size() > 1) {
            float right = this.panelX + this.panelW;
            float centerY = this.panelY + this.panelH / 2f;
            // Centres the tabs; a bar wider than the content makes tabX fall left of contentX,
            // which moves to the rail or the overflow button. With contentW 476 and tabs 300 wide,
            // tabX is contentX + 88.
            int tabX = this.contentX + Math.round((this.contentW - CategoryTabBar.measureWidth(categories)) / 2f);
            int tabH = px(TAB_HEIGHT);
            if (tabX >= this.contentX) {
                // Reused when unchanged so the bar keeps its state across rebuilds.
                if (this.tabBar == null || !this.tabBar.matches(categories, tabX, y, tabH)) {
                    this.tabBar = new CategoryTabBar(categories, this::selectCategory, () -> this.category,
                            this.popovers, tabX, y, tabH);
                }
                onPage(this.tabBar);
                // Tabs push the content down by their height and a gap; the rail and the button do
                // not.
                y += tabH + px(GAP);
            } else if (lib.getAppearancePage().sidebarCategories()) {
                rail = true;
                if (this.categoryRail == null || !this.categoryRail.matches(categories, right, centerY, this.panelH)) {
                    this.categoryRail = new CategorySidebarWidget(categories, this::selectCategory, () -> this.category,
                            right, centerY, this.panelH);
                }
                onPage(this.categoryRail);
            } else {
                // The overflow button sits left of the reset button, and headerRight shrinks again
                // so the title leaves room for it.
                this.headerRight -= px(GAP) + button;
                if (this.categoryButton == null || !this.categoryButton.matches(categories, this.panelH, centerY,
                        this.headerRight, buttonY, button)) {
                    this.categoryButton = new CategoryOverflowButton(categories, this::selectCategory,
                            () -> this.category, this.popovers::openAt, this.popovers::close, right, this.panelH,
                            centerY, this.headerRight, buttonY, button);
                }
                onPage(this.categoryButton);
            }
        }
        // Tells the rail whether this page wants it; extract steps it each frame through
        // tickPresence.
        CategorySidebarWidget.setWanted(rail);

        // The banner appears only on a mod page whose update is outdated, pushing the content down
        // by its height plus a gap.
        ModUpdate update = this.page == Page.MOD ? lib.getModUpdates().of(this.mod) : null;
        if (update != null && update.isOutdated()) {
            y += onPage(new ModUpdateBanner(update, this.contentX, y, this.contentW)).getHeight() + px(GAP);
        }

        // Links run left to right along the sidebar bottom, at the same y init left free below the
        // list.
        int size = px(LINK_SIZE);
        int x = this.sideX + px(SIDEBAR_INSET);
        for (Map.Entry<Icons.Icon, String> link : links().entrySet()) {
            onPage(new LinkButton(x, this.sideY + this.sideH - px(SIDEBAR_INSET) - size, size, link.getKey(), link.getValue()));
            x += size + px(LINK_GAP);
        }

        // The content scrolls up under the tab bar and dissolves there.
        this.content.moveTo(this.contentX, y);
        // The content runs from y to the sheet's bottom padding, never less than 1 high.
        this.content.setHeight(Math.max(1, this.panelY + this.panelH - px(PAD) - y));
        this.content.setTopEdge(this.headerY + header);
        fillContent();
    }

    /**
     * Registers the widget both with the screen and for removal at the next buildPage.
     */
    private <T extends AbstractWidget> T onPage(T widget) {
        this.pageWidgets.add(widget);
        return addRenderableWidget(widget);
    }

    /**
     * The shown mod's links from its {@code fabric.mod.json} contact ("sources", "homepage", else its
     * Modrinth page); WalksyLib's on its own pages.
     */
    private Map<Icons.Icon, String> links() {
        // Insertion ordered, so the source link comes before the web link.
        Map<Icons.Icon, String> links = new LinkedHashMap<>();
        // A suggestion only has its Modrinth page.
        if (this.page == Page.MOD && this.mod.isSuggestion()) {
            links.put(Icons.WEB, this.mod.getSuggestion().pageUrl());
            return links;
        }
        Optional<ModContainer> container = this.page == Page.MOD
                ? Optional.ofNullable(this.mod.getContainer())
                : FabricLoader.getInstance().getModContainer(WalksyLibConstants.NAMESPACE);
        // Library pages fall back to the library's page; a mod page to its config's update URL, or
        // nothing when it has no config.
        String modrinth = this.page != Page.MOD ? ModUpdates.LIBRARY_PAGE_URL
                : this.mod.hasConfig() ? this.mod.getConfig().updateUrl() : null;
        container.flatMap(c -> c.getMetadata().getContact().get("sources")).ifPresent(url -> links.put(Icons.GITHUB, url));
        // The homepage wins over the Modrinth fallback for the web icon.
        container.flatMap(c -> c.getMetadata().getContact().get("homepage")).or(() -> Optional.ofNullable(modrinth))
                .ifPresent(url -> links.put(Icons.WEB, url));
        return links;
    }

    /** Fills the content: search results, the category's options, or the page's pane. */
    private void fillContent() {
        // One branch fills the panel: search results, the grid, the changelog, a suggestion pane,
        // the category's options or an empty state.
        this.content.clear();
        if (!this.query.isBlank()) {
            // Searches every scope at once, showing the empty state when no option matches.
            OptionWidgetFactory.populateSearchScopes(this.content, scopes(), this.query, this.rows,
                    empty("No results", "No option is called \"" + this.query.strip() + "\"."));
            return;
        }
        if (this.page == Page.ALL_MODS) {
            this.content.addChild(0, (x, y, w) -> new AllModsPaneWidget(mods(), this::selectMod, x, y, w));
        } else if (this.page == Page.CHANGELOG) {
            this.content.addChild(0, ChangelogPaneWidget::new);
        } else if (this.page == Page.MOD && this.mod.isSuggestion()) {
            this.content.addChild(0, (x, y, w) -> new SuggestionPaneWidget(this.mod.getSuggestion(), x, y, w));
        } else if (this.category != null) {
            OptionWidgetFactory.populate(this.content, this.category, this.rows,
                    empty("Nothing to set here", ""));
            return;
        } else {
            this.content.addChild(0, empty(title() + " has no settings", ""));
        }
        this.content.relayout();
    }

    /** The shown config's categories; on the grid and the panes, every mod's. */
    private List<OptionWidgetFactory.SearchScope> scopes() {
        // With a page config, only its categories are searched; on the grid and panes, every mod
        // with a config is, each labelled as mod name, dash, category.
        List<OptionWidgetFactory.SearchScope> scopes = new ArrayList<>();
        if (this.config != null) {
            for (Category c : this.config.categories()) scopes.add(new OptionWidgetFactory.SearchScope(c.name(), c));
            return scopes;
        }
        for (Mod candidate : mods()) {
            if (!candidate.hasConfig()) continue;
            // Such configs are added to shown so edits made in search results are saved on close.
            this.shown.add(candidate.getConfig());
            for (Category c : candidate.getConfig().categories()) {
                scopes.add(new OptionWidgetFactory.SearchScope(candidate.getDisplayName() + " - " + c.name(), c));
            }
        }
        return scopes;
    }

    private static ScrollPanel.ChildFactory<EmptyStateWidget> empty(String title, String detail) {
        return (x, y, w) -> new EmptyStateWidget(title, detail, x, y, w, EmptyStateWidget.preferredHeight());
    }

    /**
     * Order is All Mods, the Mods section, Suggested (only with suggestions), then the WalksyLib
     * section; a collapsed section adds its header but not its rows.
     */
    private void fillSidebar() {
        WalksyLib lib = WalksyLib.getInstance();
        int rowH = px(ROW_HEIGHT);
        int gap = px(SECTION_GAP);
        action(Page.ALL_MODS, Icons.ALL_MODS);
        if (section(gap, "Mods")) {
            for (Mod entry : mods()) {
                this.sidebar.addChild(0, (x, y, w) -> new ModWidget(entry, this::selectMod, this::shownMod, x, y, w, rowH)
                        .withUpdateMarker());
            }
        }
        if (!this.suggestionMods.isEmpty() && section(gap, "Suggested")) {
            for (Mod entry : this.suggestionMods) {
                this.sidebar.addChild(0, (x, y, w) -> new ModWidget(entry, this::selectMod, this::shownMod, x, y, w, rowH));
            }
        }
        if (section(gap, "WalksyLib")) {
            action(Page.APPEARANCE, Icons.APPEARANCE);
            action(Page.TEAMS, Icons.TEAM);
            // The Key Binds page only appears when some bind exists, and Update only while the
            // library is outdated.
            if (lib.getKeyBinds().hasAny()) action(Page.KEY_BINDS, Icons.KEYBOARD);
            this.sidebar.addChild(0, (x, y, w) -> new SidebarActionRow(x, y, w, rowH, "HUD", Icons.HUD,
                    () -> WLClient.setScreen(new HudEditScreen(this)), null)).active = HudEditScreen.hasAnything();
            action(Page.LOGS, Icons.LOGS);
            action(Page.CHANGELOG, Icons.CHANGELOG);
            if (lib.getModUpdates().library().isOutdated()) action(Page.UPDATE, Icons.UPDATE);
            action(Page.PERFORMANCE, Icons.PULSE);
        }
        this.sidebar.relayout();
    }

    @Nullable
    private Mod shownMod() {
        return this.page == Page.MOD ? this.mod : null;
    }

    private void action(Page target, Icons.Icon icon) {
        // The row highlights while its page is the shown one.
        this.sidebar.addChild(0, (x, y, w) -> new SidebarActionRow(x, y, w, px(ROW_HEIGHT), target.label, icon,
                () -> show(target, null, null), () -> this.page == target));
    }

    /** A collapsible section header; true while the section is open. */
    private boolean section(int gap, String label) {
        // The header is 1.6 times the subheadline size; clicking flips membership in COLLAPSED,
        // since remove returns false when the label was absent, and the sidebar is refilled
        // through defer rather than inside the click.
        float size = Type.SUBHEADLINE.size() * uiScaleFactor();
        this.sidebar.addChild(gap, (x, y, w) -> new CategoryHolder(x, y, w, Math.round(size * 1.6f), label, size,
                THEME.secondaryLabel(), () -> !COLLAPSED.contains(label), () -> {
                    if (!COLLAPSED.remove(label)) COLLAPSED.add(label);
                    this.sidebar.defer(this::refillSidebar);
                }));
        return !COLLAPSED.contains(label);
    }

    private void refillSidebar() {
        // Records the current scroll before clearing so the refilled list stays where it was.
        this.sidebar.carryScroll(this.sidebar);
        this.sidebar.clear();
        fillSidebar();
    }

    /** Picks up a new suggestion list; true when it changed. */
    private boolean syncSuggestions() {
        // Only a different list object counts as a change.
        List<ModSuggestion> latest = WalksyLib.getInstance().getSuggestedMods().suggestions();
        if (latest == this.suggestions) return false;
        this.suggestions = latest;
        this.suggestionMods = latest.stream().map(Mod::suggestion).toList();
        return true;
    }

    private void confirmReset() {
        // Captured now, so confirming resets the category the popover was opened for even if
        // another is selected meanwhile.
        Category target = this.category;
        LiquidRect anchor = ConfirmPopover.pillAnchor(this.reset.getX(), this.reset.getY(), this.reset.getWidth(),
                this.reset.getHeight());
        this.popovers.open(anchor, new ConfirmPopover("Every option in " + target.name() + " goes back to its default.",
                RESET, () -> resetAll(target), () -> { }, this.popovers::close,
                () -> ResetButton.knobStyle(POPOVER_LAYER), POPOVER_LAYER)
                .title("Reset " + target.name() + "?"));
    }

    /** The options of {@code category} that differ from their defaults and can go back to them. */
    private static Stream<Option<?>> resettable(Category category) {
        // Also drives the reset button's active state every frame.
        return category.allOptions().filter(option -> option.canReset() && option.hasChanged());
    }

    /**
     * runChange follows each reset so the option's change handling runs, and any HUD position tied
     * to the option is reset too.
     */
    private static void resetAll(Category category) {
        resettable(category).forEach(option -> {
            option.reset();
            option.runChange();
            if (option.getHudSpace() != null) option.getHudSpace().reset();
        });
    }

    // ---- frame

    @Override
    public void extractBackground(GuiGraphicsExtractor extractor, int mouseX, int mouseY, float delta) {
        // Without a parent, the default background is drawn.
        if (this.parent == null) {
            super.extractBackground(extractor, mouseX, mouseY, delta);
            return;
        }
        // The screen the panel was opened over stays visible behind it.
        this.parent.extractBackground(extractor, -1, -1, delta);
        this.parent.extractRenderState(extractor, -1, -1, delta);
    }

    @Override
    public void extract(WLGraphics2D graphics, int mouseX, int mouseY, float delta) {
        // The appearance step and refresh come first so the frame draws the rebuilt widgets.
        float dt = WLRenderSystem.frameDeltaSeconds();
        stepAppearance(dt);
        refresh();
        CategorySidebarWidget.tickPresence(dt);

        float s = uiScaleFactor();
        float open = 1f;
        if (this.transition != null) {
            // When the close animation finishes, super.onClose returns to the parent, bypassing
            // this class's onClose, which would start closing again.
            this.transition.update(WLRenderSystem.frameDeltaTicks());
            if (this.transition.isDoneClosing()) {
                super.onClose();
                return;
            }
            open = Mth.clamp(this.transition.value(), 0f, 1f);
        }
        // Contents appear only in the second half of the open: open 0.5 gives 0, 0.75 gives 0.5, 1
        // gives 1, then times fade.
        float alpha = this.fade * Mth.clamp(open * 2f - 1f, 0f, 1f);

        // The scrim darkens in step with the open.
        graphics.fill(0, 0, this.width, this.height, Theme.alpha(THEME.scrimColor(), THEME.scrimAlpha() * open), null);
        GlassStyle sheet = panelStyle().scaled(s);
        if (this.transition != null) {
            // The transition morphs the glass from the origin's style to the sheet's as open goes
            // from 0 to 1.
            this.transition.emit(graphics, GlassStyle.lerp(this.originStyle, sheet, open), SHEET_LAYER);
        } else {
            graphics.glass().dimensions(this.panelX, this.panelY, this.panelW, this.panelH)
                    .cornerRadius(PANEL_RADIUS * s).style(sheet).extract();
        }
        graphics.glass().dimensions(this.sideX, this.sideY, this.sideW, this.sideH).cornerRadius(SIDEBAR_RADIUS * s)
                .style(sidebarStyle().scaled(s).opacity(alpha)).extract();
        extractTitle(graphics, s, alpha);

        // Every widget fades with the sheet's contents.
        for (GuiEventListener child : children()) {
            if (child instanceof AbstractWidget widget) widget.setAlpha(alpha);
        }
        if (this.reset != null) {
            // The reset button is only active while the category has an option to reset.
            this.reset.active = resettable(this.category).findAny().isPresent();
        }
        // Only when the tab bar is on the current page; a cached bar may not be.
        if (this.tabBar != null && this.pageWidgets.contains(this.tabBar)) this.tabBar.extractEarlyText(graphics);
        this.popovers.extract(graphics, mouseX, mouseY);
    }

    /** Steps the appearance swap, and rebuilds once the mouse button is up (a slider may be mid-drag). */
    private void stepAppearance(float dt) {
        boolean held = WalksyLib.getInstance().getMouseHandler().isLeftDown();
        // Minecraft style swaps in one frame; otherwise at 60 frames per second dt is about
        // 0.0167, a step of about 0.093, so each direction takes roughly 11 frames.
        float step = UiStyle.minecraft() ? 1f : dt / SWAP_SECONDS;
        if (this.swap == null) {
            this.fade = Math.min(1f, this.fade + step);
        } else {
            this.fade = Math.max(0f, this.fade - step);
            // The change is applied only once fully faded and with the mouse up, then the rebuild
            // is flagged.
            if (this.fade <= 0f && !held) {
                Runnable apply = this.swap;
                this.swap = null;
                apply.run();
                this.rebuild = true;
            }
        }
        // Waits for the button too, since a slider may be mid-drag.
        if (this.rebuild && !held) {
            this.rebuild = false;
            // The category widgets keep the colours they were built with, so they are built anew too.
            this.tabBar = null;
            this.categoryRail = null;
            this.categoryButton = null;
            // rebuildWidgets runs init again, which lays out every panel and page anew.
            rebuildWidgets();
        }
    }

    /** Rebuilds what went stale: a page whose config was rebuilt, a new changelog, new suggestions. */
    private void refresh() {
        // A different config object or a newer changelog rebuilds the page; the content keeps its
        // scroll.
        if (pageConfig() != this.config
                || this.page == Page.CHANGELOG && WalksyLib.getInstance().getChangelog().revision() != this.changelogRevision) {
            this.content.carryScroll(this.content);
            buildPage();
        }
        // The refill is deferred through the sidebar like a section toggle.
        if (syncSuggestions()) this.sidebar.defer(this::refillSidebar);
    }

    private void extractTitle(WLGraphics2D graphics, float s, float alpha) {
        MsdfFont font = Type.TITLE3.emphasized();
        float size = Type.TITLE3.size() * s;
        // Header 26 gives a centre 13 below headerY; with a title size of 20 the baseline sits 20
        // x 0.59043 x 0.5, about 5.9, below that.
        float baseline = this.headerY + px(HEADER_HEIGHT) / 2f + size * CAP_HEIGHT * 0.5f;
        // The title is truncated to end a gap before the reset or category button.
        float room = Math.max(1f, this.headerRight - px(GAP) - this.contentX);
        TextQueueMark mark = WLRenderSystem.textMark();
        WLRenderSystem.contentStratum().begin();
        try {
            font.extract(graphics, font.truncate(title(), size, room), this.contentX, font.topForBaseline(baseline, size),
                    size, ColorUtils.withAlpha(THEME.label(), alpha));
        } finally {
            WLRenderSystem.contentStratum().end();
            WLRenderSystem.markContentText(mark);
        }
    }

    // ---- input: an open popover first, and a key capture takes every key

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // A popover that handles the click keeps it from reaching widgets beneath.
        return this.popovers.mouseClicked(event, doubleClick) || super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        return this.popovers.mouseDragged(event, dragX, dragY) || super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        return this.popovers.mouseReleased(event) || super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return this.popovers.mouseScrolled(mouseX, mouseY, scrollX, scrollY)
                || super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /** Escape unbinds a key being captured, closes a popover, leaves the search field, and only then closes. */
    @Override
    public boolean keyPressed(KeyEvent event) {
        KeybindOptionWidget capture = KeybindOptionWidget.capturing();
        // While a key is captured, every key goes to the capturing widget.
        if (capture != null) return capture.keyPressed(event);
        if (this.popovers.keyPressed(event)) return true;
        // A focused search bar gets the key before the screen's default handling, which would
        // close the panel on escape.
        if (this.search.isFocused() && this.search.keyPressed(event)) return true;
        return super.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        return this.popovers.charTyped(event) || super.charTyped(event);
    }

    /** Closes back into the ModMenu row when the panel opened out of one. */
    @Override
    public void onClose() {
        // Without a transition or in Minecraft style the panel closes at once; otherwise the close
        // animation plays and extract closes when it ends.
        if (this.transition == null || UiStyle.minecraft()) {
            super.onClose();
            return;
        }
        this.popovers.close();
        this.transition.close();
    }

    /** Saves every config shown, the HUD layout and the key binds. */
    @Override
    public void removed() {
        // A change still waiting behind the fade is applied now so it is not lost.
        if (this.swap != null) {
            Runnable apply = this.swap;
            this.swap = null;
            apply.run();
        }
        KeybindOptionWidget.cancelCapture();
        this.popovers.close();
        this.setFocused(null);
        // Each config shown during this panel's life is saved here, once.
        for (Config each : this.shown) each.saveAndNotify();
        WalksyLib.getInstance().getHudSpaces().save();
        WalksyLib.getInstance().getKeyBinds().save();
        super.removed();
    }
}
