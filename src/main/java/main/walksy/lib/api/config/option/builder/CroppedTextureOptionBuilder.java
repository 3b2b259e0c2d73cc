/*
 * Builds a cropped-texture option that can lock its crop to a width-to-height ratio. The ratio is
 * stored as a single float and reported through cropAspect().
 */
package main.walksy.lib.api.config.option.builder;

import java.util.function.Consumer;
import java.util.function.Supplier;

import main.walksy.lib.api.config.value.CroppedTexture;

public final class CroppedTextureOptionBuilder extends OptionBuilder<CroppedTexture, CroppedTextureOptionBuilder> {
    /**
     * Stays zero until aspect() is called, and the base hook treats zero or less as a free-form
     * crop.
     */
    private float aspect;

    public CroppedTextureOptionBuilder(String name, Supplier<CroppedTexture> getter, CroppedTexture defaultValue,
                                       Consumer<CroppedTexture> setter) {
        super(name, getter, defaultValue, setter);
    }

    /** Locks the crop to a fixed {@code width:height} proportion (e.g. {@code 16:9}); omit for free-form crop. */
    public CroppedTextureOptionBuilder aspect(float width, float height) {
        // Checks both sides before dividing, so a zero height never reaches the division and a
        // zero or negative ratio cannot be stored.
        if (width <= 0f || height <= 0f) throw new IllegalArgumentException("Crop aspect must be positive, got " + width + ":" + height);
        // For example, aspect(16, 9) stores about 1.778 and aspect(1, 1) stores 1.0.
        this.aspect = width / height;
        return this;
    }

    @Override
    public float cropAspect() {
        return aspect;
    }

    @Override
    public Class<CroppedTexture> valueType() {
        return CroppedTexture.class;
    }
}
