/*
 * Groups options under a title, built by adding them one by one to a Builder, which keeps the
 * order they were added in. build copies the list into an unmodifiable one, so options added to
 * the Builder afterwards do not reach a group that is already built. A null option makes that copy
 * throw. Option.page puts each group's options after the page's own options.
 */
package main.walksy.lib.api.config.option;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled, bordered group of options within a {@link Category}.
 */
public final class OptionGroup {
    private final String name;
    private final List<Option<?>> options;

    private OptionGroup(String name, List<Option<?>> options) {
        this.name = name;
        this.options = List.copyOf(options);
    }

    public static Builder builder(String name) {
        return new Builder(name);
    }

    /** The group's title. */
    public String getName() {
        return name;
    }

    public List<Option<?>> getOptions() {
        return options;
    }

    /**
     * Collects a group's options in order.
     */
    public static final class Builder {
        private final String name;
        private final List<Option<?>> options = new ArrayList<>();

        private Builder(String name) {
            this.name = name;
        }

        public Builder option(Option<?> option) {
            this.options.add(option);
            return this;
        }

        public OptionGroup build() {
            return new OptionGroup(name, options);
        }
    }
}
