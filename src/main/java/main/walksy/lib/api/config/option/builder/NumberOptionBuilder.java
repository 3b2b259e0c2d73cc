/*
 * Builds a numeric option for any Number subtype, with bounds and step set together by range().
 * The value type comes from the default value's runtime class, which is why the constructor
 * refuses a null default.
 */
package main.walksy.lib.api.config.option.builder;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Supplier;

public final class NumberOptionBuilder<T extends Number> extends OptionBuilder<T, NumberOptionBuilder<T>> {
    /**
     * All three stay null until range() is called, the same as the base hooks return.
     */
    private T min;
    private T max;
    private T increment;

    public NumberOptionBuilder(String name, Supplier<T> getter, T defaultValue, Consumer<T> setter) {
        super(name, getter, Objects.requireNonNull(defaultValue, "number option default value"), setter);
    }

    public NumberOptionBuilder<T> range(T min, T max, T increment) {
        this.min = min;
        this.max = max;
        this.increment = increment;
        return this;
    }

    @Override
    public T min() { return min; }
    @Override
    public T max() { return max; }
    @Override
    public T increment() { return increment; }
    @SuppressWarnings("unchecked")
    @Override
    public Class<T> valueType() {
        // With ofNumber(..., 100, ...), autoboxing makes the default an Integer, so this returns
        // Integer.class.
        return (Class<T>) defaultValue().getClass();
    }
}
