/*
 * Builds a string option naming the shown page. Each page() call adds an entry to an
 * insertion-ordered map from page id to that page's options, which pages() hands out.
 */
package main.walksy.lib.api.config.option.builder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import main.walksy.lib.api.config.option.Option;

public final class OptionPageBuilder extends OptionBuilder<String, OptionPageBuilder> {
    private final Map<String, List<Option<?>>> pages = new LinkedHashMap<>();

    public OptionPageBuilder(String name, Supplier<String> getter, String defaultValue, Consumer<String> setter) {
        super(name, getter, defaultValue, setter);
    }

    public OptionPageBuilder page(String id, Option<?>... options) {
        // Reusing an id replaces its options but keeps its first position in the LinkedHashMap.
        // List.of makes each page's list unmodifiable and throws on a null option.
        pages.put(id, List.of(options));
        return this;
    }

    @Override
    public Map<String, List<Option<?>>> pages() {
        return pages;
    }

    @Override
    public Class<String> valueType() {
        return String.class;
    }
}
