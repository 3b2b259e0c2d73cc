/*
 * Builds a boolean option that can carry an optional confirmation prompt. The prompt is reported
 * through the warning() hook, and the value type is fixed to Boolean.
 */
package main.walksy.lib.api.config.option.builder;

import java.util.function.Consumer;
import java.util.function.Supplier;

import main.walksy.lib.api.config.option.Warning;

public final class BooleanOptionBuilder extends OptionBuilder<Boolean, BooleanOptionBuilder> {
    /**
     * Stays null until warning(Warning) is called, so by default the hook reports no prompt.
     */
    private Warning warning;

    public BooleanOptionBuilder(String name, Supplier<Boolean> getter, boolean defaultValue, Consumer<Boolean> setter) {
        super(name, getter, defaultValue, setter);
    }

    public BooleanOptionBuilder warning(Warning warning) {
        this.warning = warning;
        return this;
    }

    @Override
    public Warning warning() {
        return warning;
    }

    @Override
    public Class<Boolean> valueType() {
        return Boolean.class;
    }
}
