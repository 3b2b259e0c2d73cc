/*
 * Builds an option of any type whose class the caller passes in, since a generic T cannot be
 * recovered at runtime. Its only extra setting is a container flag, reported through
 * isContainer().
 */
package main.walksy.lib.api.config.option.builder;

import java.util.function.Consumer;
import java.util.function.Supplier;

public final class SimpleOptionBuilder<T> extends OptionBuilder<T, SimpleOptionBuilder<T>> {
    private final Class<T> valueType;
    private boolean container;

    public SimpleOptionBuilder(String name, Supplier<T> getter, T defaultValue, Consumer<T> setter,
                               Class<T> valueType) {
        super(name, getter, defaultValue, setter);
        this.valueType = valueType;
    }

    public SimpleOptionBuilder<T> container() {
        this.container = true;
        return this;
    }

    @Override
    public boolean isContainer() {
        return container;
    }

    @Override
    public Class<T> valueType() {
        return valueType;
    }
}
