/*
 * Builds a color option whose alpha and chroma editing flags start on and can only be switched
 * off. The overridden alphaEditable() and chromaEditable() hooks report these flags in place of
 * the base class's fixed true.
 */
package main.walksy.lib.api.config.option.builder;

import java.util.function.Consumer;
import java.util.function.Supplier;

import main.walksy.lib.api.config.value.WLColor;

public final class ColorOptionBuilder extends OptionBuilder<WLColor, ColorOptionBuilder> {
    /**
     * Both flags default to true like the base hooks, so a builder with neither disable call
     * behaves exactly as the base would.
     */
    private boolean alphaEditable = true;
    private boolean chromaEditable = true;

    public ColorOptionBuilder(String name, Supplier<WLColor> getter, WLColor defaultValue, Consumer<WLColor> setter) {
        super(name, getter, defaultValue, setter);
    }

    /** Turns off alpha editing for this color. */
    public ColorOptionBuilder disableAlpha() {
        this.alphaEditable = false;
        return this;
    }

    /** Turns off chroma editing for this color. */
    public ColorOptionBuilder disableChroma() {
        this.chromaEditable = false;
        return this;
    }

    @Override
    public boolean alphaEditable() {
        return alphaEditable;
    }

    @Override
    public boolean chromaEditable() {
        return chromaEditable;
    }

    @Override
    public Class<WLColor> valueType() {
        return WLColor.class;
    }
}
