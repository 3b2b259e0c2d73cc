package main.walksy.lib.core.gui.widget.options;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import main.walksy.lib.api.config.option.Category;
import main.walksy.lib.api.config.option.Option;
import main.walksy.lib.api.config.option.OptionGroup;
import main.walksy.lib.api.config.value.CroppedTexture;
import main.walksy.lib.api.config.value.ItemInventory;
import main.walksy.lib.api.config.value.ModLinks;
import main.walksy.lib.api.config.value.PixelGridAnimation;
import main.walksy.lib.api.config.value.Preview;
import main.walksy.lib.api.config.value.WLColor;
import main.walksy.lib.api.config.value.WLKeyMapping;
import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.gui.WLScreen;
import main.walksy.lib.core.gui.widget.ScrollPanel;
import main.walksy.lib.core.gui.widget.options.types.BooleanOptionWidget;
import main.walksy.lib.core.gui.widget.options.types.ButtonOptionWidget;
import main.walksy.lib.core.gui.widget.options.types.ColorOptionWidget;
import main.walksy.lib.core.gui.widget.options.types.CroppedTextureOptionWidget;
import main.walksy.lib.core.gui.widget.options.types.EnumOptionWidget;
import main.walksy.lib.core.gui.widget.options.types.HudSpaceOptionWidget;
import main.walksy.lib.core.gui.widget.options.types.InventoryOptionWidget;
import main.walksy.lib.core.gui.widget.options.types.KeybindOptionWidget;
import main.walksy.lib.core.gui.widget.options.types.ModLinksOptionWidget;
import main.walksy.lib.core.gui.widget.options.types.NumberOptionWidget;
import main.walksy.lib.core.gui.widget.options.types.PageListOptionWidget;
import main.walksy.lib.core.gui.widget.options.types.PixelGridAnimationOptionWidget;
import main.walksy.lib.core.gui.widget.options.types.PreviewOptionWidget;
import main.walksy.lib.core.gui.widget.options.types.StringListOptionWidget;
import main.walksy.lib.core.gui.widget.options.types.StringOptionWidget;
import main.walksy.lib.core.gui.widget.options.types.TextureOptionWidget;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.resources.Identifier;

/**
 * Shared option-panel population path: walks a {@link Category}, renders each group
 * through {@link OptionGroupHeaderWidget} (groups and loose top-level options become
 * cards; page-backed children like page-lists add their sub-cards after the parent),
 * turns {@link Option#isPageSelector() page selectors} into
 * {@link OptionPageWidget page dropdowns}, and swaps pages via a deferred rebuild so
 * only the active page's rows are materialized.
 */
public final class OptionWidgetFactory {

    private static final int GROUP_HEADER_HEIGHT_BASE = 18;
    public static final int ROW_HEIGHT_BASE = 22;
    private static final int GROUP_GAP_BASE = 14;
    private static final int ROW_GAP_BASE = 0;
    // Small gap between consecutive loose option cards.
    private static final int LOOSE_ROW_GAP_BASE = 2;

    // Reason shown when hidden options don't share one availability helper.
    private static final String HIDDEN_FALLBACK_REASON = "";

    private OptionWidgetFactory() {
    }

    /**
     * Populates {@code scroll} with the rows for {@code category}.
     */
    public static void populate(ScrollPanel scroll, Category category, RowContext ctx) {
        // There is no empty-state factory, so an empty, fully visible category adds nothing.
        populate(scroll, category, ctx, null);
    }

    /**
     * As {@link #populate(ScrollPanel, Category, RowContext)}, but when the category
     * yields no rows at all the {@code emptyState} factory supplies the added child.
     * The factory only runs when nothing else is added, so an all-hidden category
     * still gets the hidden-options notice.
     */
    public static void populate(
        ScrollPanel scroll,
        Category category,
        RowContext ctx,
        ScrollPanel.ChildFactory<? extends AbstractWidget> emptyState
    ) {
        // Base sizes are scaled and rounded once per pass. At scale 1.5, rows are 33, the group
        // gap is 21 and the loose gap is 3. At 0.75 the loose gap is 1.5, which rounds to 2. The
        // row gap stays 0.
        float scale = WLScreen.uiScaleFactor();
        int groupHeaderHeight = Math.round(GROUP_HEADER_HEIGHT_BASE * scale);
        int rowHeight = Math.round(ROW_HEIGHT_BASE * scale);
        int groupGap = Math.round(GROUP_GAP_BASE * scale);
        int rowGap = Math.round(ROW_GAP_BASE * scale);
        int looseRowGap = Math.round(LOOSE_ROW_GAP_BASE * scale);

        // Rebuilds are deferred by the panel rather than run in the middle of the
        // current event or layout.
        Runnable rebuild = () -> scroll.defer(() -> {
            // The panel is cleared before repopulating, or every row would be added twice.
            scroll.clear();
            populate(scroll, category, ctx, emptyState);
        });

        // Tracks the shown predicates and key bind conflicts resolved in this pass.
        ShownWatch watch = new ShownWatch();
        boolean anyGroup = false;
        List<OptionGroup> groups = category.groups();
        // Top-level options hidden by availability, collected across every group and
        // the loose options, and reported once at the end of the panel.
        List<Option<?>> hiddenByAvailability = new ArrayList<>();
        // Only top-level options are scanned, in render order. Nested page options never count
        // toward the notice.
        for (OptionGroup group : groups) {
            collectHidden(group.getOptions(), watch, hiddenByAvailability);
        }
        collectHidden(category.options(), watch, hiddenByAvailability);

        // Groups and the first loose option are separated by the group gap.
        for (OptionGroup group : groups) {
            // A group with no shown options gets no header at all.
            if (!watch.anyShown(group.getOptions())) {
                continue;
            }
            // Only the second and later rendered groups get a gap above them.
            int px = anyGroup ? groupGap : 0;
            anyGroup = true;
            OptionGroupHeaderWidget header = scroll.addChild(px,
                (x, y, w) -> new OptionGroupHeaderWidget(group, x, y, w, groupHeaderHeight));
            for (Option<?> option : group.getOptions()) {
                for (AbstractWidget row : addRow(scroll, option, ctx, rowGap, rowHeight, rebuild, watch)) {
                    header.addRow(row);
                }
            }
        }
        // Each top-level option gets its own card with an empty, zero-height header.
        boolean firstLoose = true;
        for (Option<?> option : category.options()) {
            if (!watch.shown(option)) {
                continue;
            }
            // The first loose card uses the group gap when a group precedes it, or 0 otherwise.
            // Later loose cards use the small loose gap.
            int px = firstLoose ? (anyGroup ? groupGap : 0) : looseRowGap;
            OptionGroupHeaderWidget card = scroll.addChild(px,
                (x, y, w) -> new OptionGroupHeaderWidget("", x, y, w, 0));
            // Each loose card holds a single option, so no gap is needed between its rows.
            for (AbstractWidget row : addRow(scroll, option, ctx, 0, rowHeight, rebuild, watch)) {
                card.addRow(row);
            }
            firstLoose = false;
        }

        // When hidden options exist, emptyState is not used, even if the panel is otherwise empty.
        if (!hiddenByAvailability.isEmpty()) {
            String title = hiddenTitle(hiddenByAvailability.size());
            String detail = hiddenReason(hiddenByAvailability);
            // Rows are added straight to the panel, so this is empty only when nothing at all
            // rendered.
            if (scroll.children().isEmpty()) {
                // Nothing visible at all: the whole-panel empty state.
                scroll.addChild(0, (x, y, w) -> new EmptyStateWidget(
                    title, detail, x, y, w, EmptyStateWidget.preferredHeight()));
            } else {
                // Some rows visible: a notice at the end of the panel.
                scroll.addChild(groupGap, (x, y, w) -> new HiddenOptionsWidget(
                    title, detail, x, y, w, HiddenOptionsWidget.preferredHeight()));
            }
        } else if (emptyState != null && scroll.children().isEmpty()) {
            scroll.addChild(0, emptyState);
        }

        // The watch becomes the panel's staleness check. Once it reports true, the deferred
        // rebuild runs.
        scroll.rebuildWhenStale(watch, rebuild);
        scroll.relayout();
    }

    /**
     * Gathers the availability-hidden options of one group or loose section, in order,
     * so the call site can render a single aggregated notice.
     */
    private static void collectHidden(List<Option<?>> options, ShownWatch watch, List<Option<?>> into) {
        for (Option<?> option : options) {
            String helper = option.getAvailabilityHelper();
            // Only options hidden by availability that carry a non-empty helper are counted.
            // Others are left out of the notice.
            if (!watch.shown(option) && option.isHiddenByAvailability()
                && helper != null && !helper.isEmpty()) {
                into.add(option);
            }
        }
    }

    private static String hiddenTitle(int count) {
        // A count of 1 gives "1 option hidden" and 3 gives "3 options hidden". This is only called
        // with a count of 1 or more.
        return count == 1 ? "1 option hidden" : count + " options hidden";
    }

    /**
     * The single availability helper when every hidden option agrees on it; the
     * empty fallback when they differ or one has none.
     */
    private static String hiddenReason(List<Option<?>> hidden) {
        // Helpers "A", "A" give "A". Helpers "A", "B", or any missing helper, give the fallback
        // reason. An empty list also gives the fallback.
        String common = null;
        for (Option<?> option : hidden) {
            String helper = option.getAvailabilityHelper();
            if (helper == null || helper.isEmpty()) {
                return HIDDEN_FALLBACK_REASON;
            }
            if (common == null) {
                common = helper;
            } else if (!common.equals(helper)) {
                return HIDDEN_FALLBACK_REASON;
            }
        }
        return common == null ? HIDDEN_FALLBACK_REASON : common;
    }

    /**
     * A category searched under the given heading.
     */
    public record SearchScope(String heading, Category category) {
    }

    /**
     * Filters {@code categories} option names by {@code query} (case-insensitive,
     * substring) with one heading per category that has matches, using the
     * category name as heading.
     */
    @Deprecated
    public static boolean populateSearch(
        ScrollPanel scroll,
        List<Category> categories,
        String query,
        RowContext ctx
    ) {
        // Each category becomes a scope headed by its own name.
        List<SearchScope> scopes = new ArrayList<>(categories.size());
        for (Category category : categories) {
            scopes.add(new SearchScope(category.name(), category));
        }
        return populateSearchScopes(scroll, scopes, query, ctx);
    }

    /**
     * Filters each {@linkplain SearchScope scope} by option name, with headings above
     * each group of matches. Returns whether anything matched (nothing is added
     * otherwise).
     */
    public static boolean populateSearchScopes(
        ScrollPanel scroll,
        List<SearchScope> scopes,
        String query,
        RowContext ctx
    ) {
        return populateSearchScopes(scroll, scopes, query, ctx, null);
    }

    /**
     * As {@link #populateSearchScopes(ScrollPanel, List, String, RowContext)} with an
     * {@code emptyState} factory for a query that matched nothing; nothing is added
     * when it is null.
     */
    public static boolean populateSearchScopes(
        ScrollPanel scroll,
        List<SearchScope> scopes,
        String query,
        RowContext ctx,
        ScrollPanel.ChildFactory<? extends AbstractWidget> emptyState
    ) {
        float scale = WLScreen.uiScaleFactor();
        int groupHeaderHeight = Math.round(GROUP_HEADER_HEIGHT_BASE * scale);
        int rowHeight = Math.round(ROW_HEIGHT_BASE * scale);
        int groupGap = Math.round(GROUP_GAP_BASE * scale);
        int rowGap = Math.round(ROW_GAP_BASE * scale);
        // Locale.ROOT keeps matching independent of the default locale. After trimming, a blank
        // query matches every named option, because contains("") is true. The rebuild passes the
        // raw query and trims it again.
        String needle = query.toLowerCase(Locale.ROOT).trim();

        Runnable rebuild = () -> scroll.defer(() -> {
            scroll.clear();
            populateSearchScopes(scroll, scopes, query, ctx, emptyState);
        });

        ShownWatch watch = new ShownWatch();
        boolean any = false;
        boolean first = true;
        for (SearchScope scope : scopes) {
            Category category = scope.category();
            List<Option<?>> matches = new ArrayList<>();
            for (OptionGroup group : category.groups()) {
                for (Option<?> option : group.getOptions()) {
                    collectMatches(option, needle, matches, watch);
                }
            }
            for (Option<?> option : category.options()) {
                collectMatches(option, needle, matches, watch);
            }
            // A scope with no matches adds no heading.
            if (matches.isEmpty()) {
                continue;
            }
            any = true;
            // The first heading gets no gap. Later headings are separated by the group gap.
            int px = first ? 0 : groupGap;
            first = false;
            OptionGroupHeaderWidget header = scroll.addChild(px,
                (x, y, w) -> new OptionGroupHeaderWidget(scope.heading(), x, y, w, groupHeaderHeight));
            for (Option<?> option : matches) {
                for (AbstractWidget row : addRow(scroll, option, ctx, rowGap, rowHeight, rebuild, watch)) {
                    header.addRow(row);
                }
            }
        }
        if (!any && emptyState != null) {
            scroll.addChild(0, emptyState);
        }
        scroll.rebuildWhenStale(watch, rebuild);
        scroll.relayout();
        return any;
    }

    /**
     * An option with a null name never matches.
     */
    private static boolean matches(Option<?> option, String needle) {
        String name = option.getName();
        return name != null && name.toLowerCase(Locale.ROOT).contains(needle);
    }

    // Recursively collects every name-matching, currently-shown option, descending into
    // all pages of any page-backed option.
    private static void collectMatches(Option<?> option, String needle, List<Option<?>> matches, ShownWatch watch) {
        // A hidden option is never descended into, so matches inside its pages are dropped as
        // well.
        if (!watch.shown(option)) {
            return;
        }
        if (matches(option, needle)) {
            matches.add(option);
        }
        // This descends into every page, not only the active one, so a match on an inactive page
        // is still listed.
        if (option.hasPages()) {
            for (List<Option<?>> page : option.getPages().values()) {
                for (Option<?> nested : page) {
                    collectMatches(nested, needle, matches, watch);
                }
            }
        }
    }

    private static List<AbstractWidget> addRow(
        ScrollPanel scroll,
        Option<?> option,
        RowContext ctx,
        int gap,
        int rowHeight,
        Runnable onPageChanged,
        ShownWatch watch
    ) {
        // The cached result keeps this check consistent with the earlier counting and grouping.
        if (!watch.shown(option)) {
            return List.of();
        }
        watch.trackConflicts(option);
        // An option flagged as both page selector and page list is treated as a page selector.
        if (option.isPageSelector()) {
            return addPageRow(scroll, cast(option), ctx, gap, rowHeight, onPageChanged, watch);
        }
        if (option.isPageList()) {
            return addPageListRow(scroll, cast(option), ctx, gap, rowHeight, onPageChanged, watch);
        }
        AbstractWidget row = addSimpleRow(scroll, option, ctx, gap, rowHeight);
        // An unrenderable type yields no rows, so the caller's card gets nothing for this option.
        return row == null ? List.of() : List.of(row);
    }

    private static List<AbstractWidget> addPageRow(
        ScrollPanel scroll,
        Option<String> option,
        RowContext ctx,
        int gap,
        int rowHeight,
        Runnable onPageChanged,
        ShownWatch watch
    ) {
        // Only the active page's rows are returned. The dropdown widget itself is added to the
        // panel but is not handed back to the caller's card.
        scroll.addChild(gap, option,
            (x, y, w) -> new OptionPageWidget(option, ctx, onPageChanged, x, y, w, rowHeight));
        List<AbstractWidget> rows = new ArrayList<>();
        // Only the active page is materialized. Switching pages runs onPageChanged, which
        // repopulates the whole panel.
        for (Option<?> child : option.getActivePageOptions()) {
            rows.addAll(addRow(scroll, child, ctx, gap, rowHeight, onPageChanged, watch));
        }
        return rows;
    }

    /**
     * Page-list rows with per-page rendering: the list row comes first, then its
     * active page's options mount as further cards after it — under one card titled
     * by the page when the page has no groups, or grouped by the page's groups.
     */
    private static List<AbstractWidget> addPageListRow(
        ScrollPanel scroll,
        Option<List<String>> option,
        RowContext ctx,
        int gap,
        int rowHeight,
        Runnable onPageChanged,
        ShownWatch watch
    ) {
        // Only listRow goes back to the caller. The page's cards are added straight to the panel
        // and own their rows.
        AbstractWidget listRow = scroll.addChild(gap, option,
            (x, y, w) -> new PageListOptionWidget(option, ctx, scroll::relayout, onPageChanged, x, y, w, rowHeight));
        List<Option<?>> page = option.getActivePageOptions();
        // When no option on the active page is shown, no empty card is added after the list row.
        if (!watch.anyShown(page)) {
            return List.of(listRow);
        }
        // These recompute the same scaled sizes the caller uses.
        float scale = WLScreen.uiScaleFactor();
        int groupHeaderHeight = Math.round(GROUP_HEADER_HEIGHT_BASE * scale);
        int groupGap = Math.round(GROUP_GAP_BASE * scale);
        int nestedRowGap = Math.round(ROW_GAP_BASE * scale);
        String title = option.pageLabel(option.getActivePageId());
        List<OptionGroup> groups = option.getActivePageGroups();
        // A page with no groups gets one card titled by the page label.
        if (groups.isEmpty()) {
            OptionGroupHeaderWidget header = scroll.addChild(groupGap,
                (x, y, w) -> new OptionGroupHeaderWidget(title, x, y, w, groupHeaderHeight));
            for (Option<?> child : page) {
                for (AbstractWidget row : addRow(scroll, child, ctx, nestedRowGap, rowHeight, onPageChanged, watch)) {
                    header.addRow(row);
                }
            }
            return List.of(listRow);
        }
        boolean first = true;
        for (OptionGroup group : groups) {
            if (!watch.anyShown(group.getOptions())) {
                continue;
            }
            // The first shown group takes the page label as its title and later groups keep their
            // own names. Skipped groups never consume the first slot.
            String groupTitle = first ? title : group.getName();
            first = false;
            OptionGroupHeaderWidget header = scroll.addChild(groupGap,
                (x, y, w) -> new OptionGroupHeaderWidget(groupTitle, x, y, w, groupHeaderHeight));
            for (Option<?> child : group.getOptions()) {
                for (AbstractWidget row : addRow(scroll, child, ctx, nestedRowGap, rowHeight, onPageChanged, watch)) {
                    header.addRow(row);
                }
            }
        }
        return List.of(listRow);
    }

    /**
     * Renders one non-page option row, or {@code null} for an unrenderable value
     * type.
     */
    private static AbstractWidget addSimpleRow(
        ScrollPanel scroll,
        Option<?> option,
        RowContext ctx,
        int gap,
        int rowHeight
    ) {
        // These are exact class comparisons, so Long, Short or a concrete List class fall through
        // to null. Enum is tested last, by assignability, so that any enum type matches.
        Class<?> type = option.getType();
        if (type == Boolean.class) {
            Option<Boolean> o = cast(option);
            return scroll.addChild(gap, option, (x, y, w) -> new BooleanOptionWidget(o, ctx, x, y, w, rowHeight));
        }
        // Integer, Double and Float all share one number widget typed as Option<Number>.
        if (type == Integer.class || type == Double.class || type == Float.class) {
            Option<Number> o = cast(option);
            return scroll.addChild(gap, option, (x, y, w) -> new NumberOptionWidget(o, ctx, x, y, w, rowHeight));
        }
        if (type == String.class) {
            Option<String> o = cast(option);
            return scroll.addChild(gap, option, (x, y, w) -> new StringOptionWidget(o, ctx, x, y, w, rowHeight));
        }
        if (type == List.class) {
            // The element type is assumed to be String. An unchecked cast can't check that.
            Option<List<String>> o = cast(option);
            return scroll.addChild(gap, option,
                (x, y, w) -> new StringListOptionWidget(o, ctx, scroll::relayout, x, y, w, rowHeight));
        }
        if (type == WLColor.class) {
            Option<WLColor> o = cast(option);
            return scroll.addChild(gap, option, (x, y, w) -> new ColorOptionWidget(o, ctx, x, y, w, rowHeight));
        }
        if (type == Identifier.class) {
            Option<net.minecraft.resources.Identifier> o = cast(option);
            return scroll.addChild(gap, option, (x, y, w) -> new TextureOptionWidget(o, ctx, x, y, w, rowHeight));
        }
        if (type == CroppedTexture.class) {
            Option<CroppedTexture> o = cast(option);
            return scroll.addChild(gap, option, (x, y, w) -> new CroppedTextureOptionWidget(o, ctx, x, y, w, rowHeight));
        }
        if (type == ItemInventory.class) {
            Option<ItemInventory> o = cast(option);
            return scroll.addChild(gap, option, (x, y, w) -> new InventoryOptionWidget(o, ctx, x, y, w, rowHeight));
        }
        if (type == PixelGridAnimation.class) {
            Option<PixelGridAnimation> o = cast(option);
            return scroll.addChild(gap, option, (x, y, w) -> new PixelGridAnimationOptionWidget(o, ctx, x, y, w, rowHeight));
        }
        if (type == Preview.class) {
            Option<Preview> o = cast(option);
            return scroll.addChild(gap, option, (x, y, w) -> new PreviewOptionWidget(o, ctx, x, y, w, rowHeight));
        }
        if (type == ModLinks.class) {
            Option<ModLinks> o = cast(option);
            return scroll.addChild(gap, option, (x, y, w) -> new ModLinksOptionWidget(o, ctx, x, y, w, rowHeight));
        }
        if (type == WLKeyMapping.class) {
            Option<WLKeyMapping> o = cast(option);
            return scroll.addChild(gap, option, (x, y, w) -> new KeybindOptionWidget(o, ctx, x, y, w, rowHeight));
        }
        if (type == Runnable.class) {
            Option<Runnable> o = cast(option);
            // Buttons tied to a HUD element get the HUD space row; others a plain button.
            if (o.getHudElement() != null) {
                return scroll.addChild(gap, option, (x, y, w) -> new HudSpaceOptionWidget(o, ctx, x, y, w, rowHeight));
            }
            return scroll.addChild(gap, option, (x, y, w) -> new ButtonOptionWidget(o, ctx, x, y, w, rowHeight));
        }
        if (Enum.class.isAssignableFrom(type)) {
            Option<Enum> o = cast(option);
            return scroll.addChild(gap, option, (x, y, w) -> new EnumOptionWidget(o, ctx, x, y, w, rowHeight));
        }
        return null;
    }

    /**
     * The cast is unchecked and never fails here. A mismatched value type shows up only when a
     * widget uses the value.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> Option<T> cast(Option<?> option) {
        return (Option<T>) option;
    }

    /**
     * Resolves each option's shown predicate at most once per population pass: the
     * predicate is evaluated lazily on first call, cached, and re-checked by
     * {@link #getAsBoolean} so the panel rebuilds whenever any predicate flips.
     * Options that can't hide never enter the map. Also snapshots key bind conflicts
     * during the same pass — a change there marks the panel stale as well.
     */
    private static final class ShownWatch implements BooleanSupplier {

        /**
         * LinkedHashMap keeps insertion order. Keys are matched by the Option's equals and
         * hashCode.
         */
        private final Map<Option<?>, Boolean> watched = new LinkedHashMap<>();
        private final Map<Option<?>, String> conflicts = new LinkedHashMap<>();

        private void trackConflicts(Option<?> option) {
            if (option.getType() == WLKeyMapping.class) {
                // Conflicts are recorded only for options that reach rendering. A repeated option
                // overwrites its earlier snapshot.
                conflicts.put(option, conflictKey(option));
            }
        }

        /**
         * A key bind's conflicts joined into one string, compared between the pass
         * and {@link #getAsBoolean} to detect changes.
         */
        private static String conflictKey(Option<?> option) {
            // A value that is not a WLKeyMapping, null included, gives an empty key. For example,
            // two conflicts "a" and "b" give "a, b".
            return option.getValue() instanceof WLKeyMapping keymapping
                ? String.join(", ", WalksyLib.getInstance().getKeyBinds().conflictsFor(keymapping))
                : "";
        }

        private boolean shown(Option<?> option) {
            // Options that can't hide are never cached, so they never make getAsBoolean report the
            // panel stale.
            if (!option.canHide()) {
                return true;
            }
            Boolean cached = watched.get(option);
            if (cached != null) {
                return cached;
            }
            // isShown runs at most once per option per pass, so all checks in one pass agree.
            boolean shown = option.isShown();
            watched.put(option, shown);
            return shown;
        }

        /**
         * This stops at the first shown option, so later options are not cached here. addRow
         * caches them afterwards through shown() when it renders them.
         */
        private boolean anyShown(List<Option<?>> options) {
            for (Option<?> option : options) {
                if (shown(option)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean getAsBoolean() {
            // Every cached predicate is evaluated again on each check, and one flip is enough to
            // mark the panel stale.
            for (Map.Entry<Option<?>, Boolean> entry : watched.entrySet()) {
                if (entry.getKey().isShown() != entry.getValue()) {
                    return true;
                }
            }
            // Key bind conflicts that changed since the pass also mark the panel stale.
            for (Map.Entry<Option<?>, String> entry : conflicts.entrySet()) {
                // The conflict string is recomputed and compared with the snapshot taken while
                // rendering.
                if (!conflictKey(entry.getKey()).equals(entry.getValue())) {
                    return true;
                }
            }
            return false;
        }
    }
}
