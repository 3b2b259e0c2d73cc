package main.walksy.lib.api.config.option.builder;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import main.walksy.lib.api.config.value.ListEntries;

/**
 * A builder for a list-of-strings option. The three settings start off and can only be switched
 * on, and each call returns this for chaining.
 */
public final class StringListOptionBuilder extends OptionBuilder<List<String>, StringListOptionBuilder> {
    private ListEntries entries;
    private boolean reorderable;
    private boolean allowsDuplicates;

    public StringListOptionBuilder(String name, Supplier<List<String>> getter, List<String> defaultValue,
                                   Consumer<List<String>> setter) {
        super(name, getter, defaultValue, setter);
    }

    /** Offers the entries of {@code entries} to pick from, making this a selection list. */
    public StringListOptionBuilder entries(ListEntries entries) {
        this.entries = entries;
        return this;
    }

    /** Lets the entries be dragged into a different order. */
    public StringListOptionBuilder reorderable() {
        this.reorderable = true;
        return this;
    }

    /** Lets the same entry appear more than once. */
    public StringListOptionBuilder allowDuplicates() {
        this.allowsDuplicates = true;
        return this;
    }

    /**
     * Null when entries() was never called, so the list then has no catalogue to pick from.
     */
    @Override
    public ListEntries listEntries() {
        return entries;
    }

    @Override
    public boolean isReorderable() {
        return reorderable;
    }

    @Override
    public boolean allowsDuplicates() {
        return allowsDuplicates;
    }

    /**
     * List.class is a raw Class, so it goes through Class<?> to reach the parameterised type. At
     * runtime it is plain List.class.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Class<List<String>> valueType() {
        return (Class<List<String>>) (Class<?>) List.class;
    }
}
