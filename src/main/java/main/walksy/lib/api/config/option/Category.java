package main.walksy.lib.api.config.option;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * A group of top level options, rendered as one tab in the config screen.
 */
public final class Category {

    private final String name;
    private final List<OptionGroup> groups;
    private final List<Option<?>> options;
    private final boolean library;

    private Category(String name, List<OptionGroup> groups, List<Option<?>> options, boolean library) {

        this.name = name;
        // Immutable copies, so later builder calls do not change a built Category.
        this.groups = List.copyOf(groups);
        this.options = List.copyOf(options);
        this.library = library;
    }

    /** Whether this category is owned by the library itself (see {@link Builder#library()}). */
    public boolean isLibrary() {

        return library;
    }

    /**
     * The name is also the key hasOwnCategories looks for in the saved "categories" object.
     */
    public static Builder builder(String name) {

        return new Builder(name);
    }

    /** This category's tab name. */
    public String name() {

        return name;
    }

    /**
     * The bordered groups of this category.
     *
     * @return the groups, which may be empty
     */
    public List<OptionGroup> groups() {

        return groups;
    }

    /**
     * Options declared directly in this category, outside any group.
     *
     * @return the top-level options, which may be empty
     */
    public List<Option<?>> options() {

        return options;
    }

    /**
     * Every option in this category, top-level and nested.
     *
     * @return the flattened stream
     */
    public Stream<Option<?>> allOptions() {

        // Top-level options come first, then each group's options in order. Every option is
        // followed by its nested options via allNested.
        return Stream.concat(options.stream(), groups.stream().flatMap(group -> group.getOptions().stream()))
                .flatMap(Option::allNested);
    }

    /**
     * Incrementally builds a {@link Category}.
     */
    public static final class Builder {

        private final String name;
        private final List<OptionGroup> groups = new ArrayList<>();
        private final List<Option<?>> options = new ArrayList<>();
        private boolean library;

        private Builder(String name) {

            this.name = name;
        }

        /** Marks the category as belonging to walksylib itself rather than the mod bringing it in. */
        public Builder library() {

            this.library = true;
            return this;
        }

        /** Adds a bordered group of options. */
        public Builder group(OptionGroup group) {

            this.groups.add(group);
            return this;
        }

        /** Adds an option directly, outside any group. */
        public Builder option(Option<?> option) {

            this.options.add(option);
            return this;
        }

        public Category build() {

            Category category = new Category(name, groups, options, library);

            // toList() collects every option, nested ones included, before stamping. Each call to
            // build() stamps them again with this name and library flag.
            for (Option<?> option : category.allOptions().toList()) option.stampSource(name, library);

            return category;
        }
    }
}
