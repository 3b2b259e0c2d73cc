package main.walksy.lib.api.config.option;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Stream;

import main.walksy.lib.api.config.option.builder.OptionBuilder;
import main.walksy.lib.api.config.value.CopyableValue;
import main.walksy.lib.api.config.value.ListEntries;
import main.walksy.lib.api.config.value.WLKeyMapping;
import main.walksy.lib.api.hud.HudElement;
import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.hud.HudSpace;

import org.jetbrains.annotations.Nullable;

/**
 * One setting, built by an {@link OptionBuilder}. The value lives wherever the getter and setter point; the option
 * adds its default, its availability and visibility, its type-specific settings and, for page options, the options
 * of each page.
 */
public final class Option<T> {
    private final String name;
    private final String saveKey;
    private final Supplier<T> getter;
    private final Consumer<T> setter;
    private final T defaultValue;
    private final Class<T> type;
    private final OptionDescription description;
    private final Supplier<Boolean> availability;
    private final AvailabilityMode availabilityMode;
    private final String availabilityHelper;
    private final Supplier<Boolean> visibility;
    private final Runnable onChange;
    private final Warning warning;

    private final T min;
    private final T max;
    private final T increment;
    private final boolean alphaEditable;
    private final boolean chromaEditable;
    private final float cropAspect;
    private final ListEntries listEntries;
    private final boolean reorderable;
    private final boolean allowsDuplicates;
    private final boolean container;

    private final Map<String, List<Option<?>>> fixedPages;
    private final Function<String, List<Option<?>>> pageFactory;
    private final Function<String, List<OptionGroup>> pageGroupFactory;
    private final String newEntryName;
    private final boolean namesOnly;
    private final boolean readOnlyNames;
    private final Consumer<String> onPageRemoved;
    private final BiConsumer<String, String> onPageRenamed;
    private final EntryNameRule entryNameRule;

    private final String hudName;
    private final HudElement hudElement;
    /**
     * Not final: the placement is bound after registration.
     */
    private HudSpace hudSpace;

    // A page list's pages, built from their names on first use and kept so each page's options stay the same objects.
    private final Map<String, Page> builtPages = new LinkedHashMap<>();
    // The page list's open page, or null when none is open.
    private String activePageId;

    // Where a change is reported from, set when the option's category is built.
    private String source;
    private boolean library;

    public Option(OptionBuilder<T, ?> builder) {
        this.name = builder.name();
        this.saveKey = builder.saveKey();
        this.getter = builder.getter();
        this.setter = builder.setter();
        // The default must be assigned before number() runs below, since number() picks its type
        // from it.
        this.defaultValue = builder.defaultValue();
        this.type = builder.valueType();
        this.description = builder.description();
        this.availability = builder.availability();
        this.availabilityMode = builder.availabilityMode();
        this.availabilityHelper = builder.availabilityHelper();
        this.visibility = builder.visibility();
        this.onChange = builder.onChange();
        this.warning = builder.warning();
        // Only number options get 0, 100 and 1 as fallbacks. For other types number() returns null
        // and these stay null.
        this.min = builder.min() != null ? builder.min() : number(0);
        this.max = builder.max() != null ? builder.max() : number(100);
        this.increment = builder.increment() != null ? builder.increment() : number(1);
        this.alphaEditable = builder.alphaEditable();
        this.chromaEditable = builder.chromaEditable();
        this.cropAspect = builder.cropAspect();
        this.listEntries = builder.listEntries();
        this.reorderable = builder.isReorderable();
        this.allowsDuplicates = builder.allowsDuplicates();
        this.container = builder.isContainer();
        this.fixedPages = builder.pages();
        this.pageFactory = builder.pageFactory();
        this.pageGroupFactory = builder.pageGroupFactory();
        this.newEntryName = builder.newEntryName();
        this.namesOnly = builder.isNamesOnly();
        this.readOnlyNames = builder.hasReadOnlyNames();
        this.onPageRemoved = builder.onPageRemoved();
        this.onPageRenamed = builder.onPageRenamed();
        this.entryNameRule = builder.entryNameRule();
        this.hudName = builder.hudName();
        this.hudElement = builder.hudElement();
        this.hudSpace = builder.hudSpace();
    }

    /** A number option's fallback bound or step, in the type of its default; null for other options. */
    @SuppressWarnings("unchecked")
    private T number(int value) {
        Object number = null;
        if (defaultValue instanceof Integer) number = value;
        else if (defaultValue instanceof Double) number = (double) value;
        else if (defaultValue instanceof Float) number = (float) value;
        else if (defaultValue instanceof Long) number = (long) value;
        else if (defaultValue instanceof Short) number = (short) value;
        else if (defaultValue instanceof Byte) number = (byte) value;
        return (T) number;
    }

    public String getName() {
        return name;
    }

    /** The key this option is saved under: the builder's save key, or else the name. */
    public String getSaveKey() {
        return saveKey != null ? saveKey : name;
    }

    public Class<T> getType() {
        return type;
    }

    public OptionDescription getDescription() {
        return description;
    }

    /* ------------------------------------------------------------------ value */

    public T getValue() {
        return getter.get();
    }

    /** Sets a value chosen by the user: a different value is recorded as a change and runs the change hook. */
    public void setValue(T value) {
        // The hook runs only when accept() actually stored a different value.
        if (accept(value)) runChange();
    }

    /** Sets a value read from a file: neither recorded nor reported to the change hook. */
    public void load(T value) {
        // Without a setter the option is read-only and loading does nothing.
        if (setter != null) setter.accept(value);
    }

    /**
     * Whether the option can be put back to its default: it has a setter and isn't a page list, whose pages would be
     * dropped without their removal hooks.
     */
    public boolean canReset() {
        return setter != null && !isPageList();
    }

    public boolean hasChanged() {
        // A key bind's value is the binding itself, which is also its default: compare its keys.
        if (getValue() instanceof WLKeyMapping key) return !key.currentKey().equals(key.defaultKey());
        return !Objects.equals(getValue(), defaultValue);
    }

    /** Puts back (a copy of) the default; the caller follows with {@link #runChange()}. */
    public void reset() {
        // The default is copied so later edits to the value can't alter the default itself. No
        // hook runs here.
        if (getValue() instanceof WLKeyMapping key) key.resetToDefault();
        else accept(copyOf(defaultValue));
    }

    /** Runs the builder's change hook, if any. */
    public void runChange() {
        if (onChange != null) onChange.run();
    }

    /** Hands {@code value} to the setter when it differs from the current one and records the change. */
    private boolean accept(T value) {
        // A read-only option never changes and is never logged.
        if (setter == null) return false;

        T from = getValue();
        // Setting an equal value is silent: no log entry and no hook.
        if (Objects.equals(from, value)) return false;

        // Turning on a toggle with a warning was confirmed through it, so the change keeps the warning's title.
        String note = warning != null && Boolean.TRUE.equals(value) ? warning.title() : null;
        setter.accept(value);
        // Without a WalksyLib instance the value is still set, but the change isn't logged.
        WalksyLib lib = WalksyLib.getInstanceOrNull();
        if (lib != null) lib.getOptionChangeLogger().changed(source, name, from, value, note, library);
        return true;
    }

    @SuppressWarnings("unchecked")
    private static <V> V copyOf(V value) {
        // A list gets a shallow copy. Any other value is returned as the same object.
        if (value instanceof CopyableValue<?> copyable) return (V) copyable.copy();
        if (value instanceof List<?> list) return (V) new ArrayList<>(list);
        return value;
    }

    /**
     * Records which category the option belongs to and whether that category is the library's own, for the
     * change log. Pages built later take the same stamp.
     */
    public void stampSource(String categoryName, boolean library) {
        this.source = categoryName;
        this.library = library;
    }

    /* ------------------------------------------------------------------ availability and visibility */

    public boolean isAvailable() {
        return availability.get();
    }

    /** Why the option is unavailable, shown beside it; may be empty. */
    public String getAvailabilityHelper() {
        return availabilityHelper;
    }

    /** Whether the option is left out of the panel because it is unavailable in {@link AvailabilityMode#HIDE} mode. */
    public boolean isHiddenByAvailability() {
        return availabilityMode == AvailabilityMode.HIDE && !isAvailable();
    }

    /** Whether {@link #isShown()} can ever be false. */
    public boolean canHide() {
        return visibility != null || availabilityMode == AvailabilityMode.HIDE;
    }

    public boolean isShown() {
        return (visibility == null || visibility.get()) && !isHiddenByAvailability();
    }

    /* ------------------------------------------------------------------ type-specific settings */

    public Warning getWarning() {
        return warning;
    }

    /** The lower bound of a number option; 0 when no range was set. */
    public T getMin() {
        return min;
    }

    /** The upper bound of a number option; 100 when no range was set. */
    public T getMax() {
        return max;
    }

    /** The step of a number option; 1 when no range was set. */
    public T getIncrement() {
        return increment;
    }

    public boolean isAlphaEditable() {
        return alphaEditable;
    }

    public boolean isChromaEditable() {
        return chromaEditable;
    }

    /** The crop's {@code width / height}, or {@code <= 0} for a free crop. */
    public float getCropAspect() {
        return cropAspect;
    }

    /** The catalogue entries are picked from, or null. */
    public ListEntries getListEntries() {
        return listEntries;
    }

    public boolean isReorderable() {
        return reorderable;
    }

    public boolean allowsDuplicates() {
        return allowsDuplicates;
    }

    /** Whether an inventory option shows a container's slots rather than a player's. */
    public boolean isContainer() {
        return container;
    }

    /* ------------------------------------------------------------------ pages */

    /** A value option choosing one of a fixed set of pages. */
    public boolean isPageSelector() {
        return fixedPages != null;
    }

    /** A list of named pages, each with options built from its name. */
    public boolean isPageList() {
        return pageFactory != null;
    }

    public boolean hasPages() {
        return isPageSelector() || isPageList();
    }

    /** A page list whose names are the global teams, which are only edited on the Teams page. */
    public boolean isTeamList() {
        return isPageList() && readOnlyNames;
    }

    /** Each page's options by page id, in order; empty for options without pages. */
    public Map<String, List<Option<?>>> getPages() {
        if (isPageSelector()) return fixedPages;

        Map<String, List<Option<?>>> pages = new LinkedHashMap<>();
        for (String id : pageIds()) pages.put(id, page(id).options());
        return pages;
    }

    private List<String> pageIds() {
        if (!isPageList()) return List.of();

        // A null value counts as no pages. The value must be a List of page names.
        List<String> ids = getValue() == null ? List.of() : castList(getValue());
        // Cached pages whose names left the list are dropped, so a name added again gets a fresh
        // page.
        builtPages.keySet().retainAll(ids);
        return ids;
    }

    @SuppressWarnings("unchecked")
    private static List<String> castList(Object value) {
        return (List<String>) value;
    }

    /** A page list's page, built from its name the first time it is asked for. */
    private Page page(String id) {
        Page page = builtPages.get(id);
        if (page != null) return page;

        // Grouped options follow the factory's own options, so getPages() and allNested() include
        // them too.
        List<OptionGroup> groups = pageGroupFactory != null ? pageGroupFactory.apply(id) : List.of();
        List<Option<?>> options = new ArrayList<>(pageFactory.apply(id));
        for (OptionGroup group : groups) options.addAll(group.getOptions());

        page = new Page(List.copyOf(options), List.copyOf(groups));
        // A page built after stampSource() inherits the stamp. Nested page options are reached
        // through allNested().
        if (source != null) page.options().forEach(option -> option.allNested().forEach(nested -> nested.stampSource(source, library)));
        builtPages.put(id, page);
        return page;
    }

    /** The shown page: a page selector's value, or a page list's open page (null when none is open). */
    public String getActivePageId() {
        // A selector's value is cast to String, so a selector's value type must be String.
        return isPageSelector() ? (String) getValue() : activePageId;
    }

    public void setActivePageId(@Nullable String id) {
        this.activePageId = id;
    }

    public List<Option<?>> getActivePageOptions() {
        String id = getActivePageId();
        if (id == null) return List.of();
        if (isPageSelector()) return fixedPages.getOrDefault(id, List.of());
        // A stale open page whose name left the list yields nothing, and no page is built for it.
        return pageIds().contains(id) ? page(id).options() : List.of();
    }

    /** The open page's groups, or empty when its options aren't grouped. */
    public List<OptionGroup> getActivePageGroups() {
        String id = getActivePageId();
        // Only page lists have groups. Selectors always give an empty list.
        if (id == null || !isPageList() || !pageIds().contains(id)) return List.of();
        return page(id).groups();
    }

    /** The label shown for a page: the catalogue's label when entries come from one, else the id. */
    public String pageLabel(String id) {
        return listEntries != null ? listEntries.label(id) : id;
    }

    /** Drops a page the list no longer holds and tells the builder's removal hook. */
    public void removePage(String id) {
        builtPages.remove(id);
        if (id.equals(activePageId)) activePageId = null;
        if (onPageRemoved != null) onPageRemoved.accept(id);
    }

    /** Follows a page rename: the rename hook moves the page's values, then the page is rebuilt under its new name. */
    public void renamePage(String from, String to) {
        // The hook runs first, so the page rebuilt under the new name reads the values it moved.
        if (onPageRenamed != null) onPageRenamed.accept(from, to);
        builtPages.remove(from);
        // A page cached under the new name beforehand is discarded too, so it can't shadow the
        // renamed one.
        builtPages.remove(to);
        if (from.equals(activePageId)) activePageId = to;
    }

    public String getNewEntryName() {
        return newEntryName;
    }

    public boolean isNamesOnly() {
        return namesOnly;
    }

    public boolean hasReadOnlyNames() {
        return readOnlyNames;
    }

    /** Applies the builder's name rule to a typed page name. */
    public String cleanEntryName(String candidate) {
        return entryNameRule.clean(candidate);
    }

    /** This option followed by the options of every page, recursively. */
    public Stream<Option<?>> allNested() {
        // This builds every page of a page list that hasn't been built yet.
        return Stream.concat(Stream.of(this), getPages().values().stream().flatMap(List::stream).flatMap(Option::allNested));
    }

    /* ------------------------------------------------------------------ HUD */

    /** The HUD space's name, or null when the option isn't one. */
    public String getHudName() {
        return hudName;
    }

    public HudElement getHudElement() {
        return hudElement;
    }

    /** The placement drawn for this option, once registered. */
    public HudSpace getHudSpace() {
        return hudSpace;
    }

    public void bindHudSpace(HudSpace space) {
        this.hudSpace = space;
    }

    private record Page(List<Option<?>> options, List<OptionGroup> groups) {
    }
}
