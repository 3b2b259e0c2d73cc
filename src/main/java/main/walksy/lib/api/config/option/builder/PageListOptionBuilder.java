package main.walksy.lib.api.config.option.builder;

import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import main.walksy.lib.api.config.option.EntryNameRule;
import main.walksy.lib.api.config.option.Option;
import main.walksy.lib.api.config.option.OptionGroup;
import main.walksy.lib.api.config.value.ListEntries;

public final class PageListOptionBuilder extends OptionBuilder<List<String>, PageListOptionBuilder> {
    private Function<String, List<Option<?>>> pageFactory;
    /**
     * "Entry" is the same fallback that newEntryName applies to null or blank input.
     */
    private String newEntryName = "Entry";
    private java.util.function.Consumer<String> onPageRemoved;
    private java.util.function.BiConsumer<String, String> onPageRenamed;
    private boolean namesOnly;
    private boolean readOnlyNames;
    /**
     * Rules start at NONE and accumulate through and().
     */
    private EntryNameRule nameRule = EntryNameRule.NONE;
    private ListEntries entries;
    private Function<String, List<OptionGroup>> pageGroupFactory;

    public PageListOptionBuilder(String name, Supplier<List<String>> getter, List<String> defaultValue,
                                 Consumer<List<String>> setter) {
        super(name, getter, defaultValue, setter);
    }

    /** Builds each page's options from its name. */
    public PageListOptionBuilder options(Function<String, List<Option<?>>> factory) {
        this.pageFactory = Objects.requireNonNull(factory, "page factory");
        return this;
    }

    /** {@link #options}'s group form: each page's body is a list of {@link OptionGroup}s built from its name. */
    public PageListOptionBuilder groups(Function<String, List<OptionGroup>> factory) {
        // This replaces any flat factory set earlier. Calling options() afterwards installs a flat
        // factory again but leaves pageGroupFactory set.
        this.pageGroupFactory = Objects.requireNonNull(factory, "page group factory");
        // The flat factory yields no options, so anything reading pageFactory() sees an empty page.
        this.pageFactory = name -> List.of();
        return this;
    }

    /** The base name for freshly added pages; null or blank falls back to {@code "Entry"}. */
    public PageListOptionBuilder newEntryName(String stem) {
        // For example, "  Team " becomes "Team", and "   " becomes "Entry".
        this.newEntryName = stem == null || stem.isBlank() ? "Entry" : stem.trim();
        return this;
    }

    /** Fires with the name of each page the pageList drops. */
    public PageListOptionBuilder onRemoved(java.util.function.Consumer<String> onRemoved) {
        // Passing null clears the callback.
        this.onPageRemoved = onRemoved;
        return this;
    }

    /** Fires with {@code (oldName, newName)} whenever a page is renamed. */
    public PageListOptionBuilder onRenamed(java.util.function.BiConsumer<String, String> onRenamed) {
        this.onPageRenamed = onRenamed;
        return this;
    }

    /** Adds a page-name rule; new rules compose with existing ones, and null resets to {@link EntryNameRule#NONE}. */
    public PageListOptionBuilder nameRule(EntryNameRule rule) {
        // Null discards all earlier rules, not only the most recent one.
        this.nameRule = rule == null ? EntryNameRule.NONE : this.nameRule.and(rule);
        return this;
    }

    /** Rejects whitespace in page names. */
    public PageListOptionBuilder noSpaces() {
        return nameRule(EntryNameRule.NO_SPACES);
    }

    /** Pages carry names only, with no options of their own. */
    public PageListOptionBuilder namesOnly() {
        // This also installs an empty flat factory. A later options() or groups() call replaces
        // that factory, but namesOnly stays true.
        this.namesOnly = true;
        return options(name -> List.of());
    }

    public PageListOptionBuilder entries(ListEntries entries) {
        this.entries = entries;
        return this;
    }

    /** Marks page names as not editable from this option. */
    public PageListOptionBuilder readOnlyNames() {
        this.readOnlyNames = true;
        return this;
    }

    @Override
    public boolean isNamesOnly() {
        return namesOnly;
    }

    @Override
    public boolean hasReadOnlyNames() {
        return readOnlyNames;
    }

    @Override
    public Function<String, List<OptionGroup>> pageGroupFactory() {
        return pageGroupFactory;
    }

    @Override
    public Function<String, List<Option<?>>> pageFactory() {
        return pageFactory;
    }

    @Override
    public String newEntryName() {
        return newEntryName;
    }

    @Override
    public java.util.function.Consumer<String> onPageRemoved() {
        return onPageRemoved;
    }

    @Override
    public java.util.function.BiConsumer<String, String> onPageRenamed() {
        return onPageRenamed;
    }

    @Override
    public ListEntries listEntries() {
        return entries;
    }

    @Override
    public EntryNameRule entryNameRule() {
        return nameRule;
    }

    @Override
    public Class<List<String>> valueType() {
        // List<String>.class cannot be written in Java, so the raw List class is cast through
        // Class<?>.
        return (Class<List<String>>) (Class<?>) List.class;
    }
}
