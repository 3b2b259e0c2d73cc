/*
 * Builds ready-made HudElement implementations as anonymous classes. forValue maps a declared
 * value type to an element, when gates another element on a condition, box reserves space without
 * drawing anything, and pixelGrid draws the current frame of a PixelGridAnimation. Every supplier
 * is read again on each call, so size, offset and frame can change between calls. The pixelGrid
 * methods all share cellPixels, so the drawn cells and the reported footprint use the same
 * whole-pixel size.
 */
package main.walksy.lib.api.hud;

import java.util.function.BooleanSupplier;
import java.util.function.DoubleSupplier;
import java.util.function.Supplier;

import main.walksy.lib.api.config.value.PixelGrid;
import main.walksy.lib.api.config.value.PixelGridAnimation;
import main.walksy.lib.core.render.WLGraphics2D;

import org.jetbrains.annotations.Nullable;

/**
 * Builders for common {@link HudElement}s so callers don't write the boilerplate size code.
 */
public final class HudElements {

    private HudElements() {
    }

    /**
     * Derives a {@link HudElement} for a declared HUD option, or null if its value type needs an explicit placement.
     */
    @Nullable
    public static HudElement forValue(Class<?> valueType, Supplier<?> value) {
        // The cast is deferred into the lambda, so it only runs when the element reads its value.
        if (valueType == PixelGridAnimation.class) {
            return pixelGrid(() -> (PixelGridAnimation) value.get());
        }

        // Any other value type yields null, and callers must then supply their own element.
        return null;
    }

    /**
     * Wraps an element to render/show only while {@code condition} holds (always rendered in preview); footprint and
     * defaults are kept.
     */
    public static HudElement when(BooleanSupplier condition, HudElement inner) {
        return new HudElement() {
            @Override
            public void render(WLGraphics2D graphics, float originX, float originY, float scale, boolean preview) {
                // In preview the condition is skipped, so the element can still be shown and
                // placed while it would otherwise be hidden.
                if (preview || condition.getAsBoolean()) {
                    inner.render(graphics, originX, originY, scale, preview);
                }
            }

            @Override
            public float width(float scale) {
                // Size and defaults are forwarded unchanged even while the condition is false, so
                // the layout footprint does not jump when the element toggles.
                return inner.width(scale);
            }

            @Override
            public float height(float scale) {
                return inner.height(scale);
            }

            @Override
            public float scaleStep() {
                return inner.scaleStep();
            }

            @Override
            public boolean visible() {
                // Unlike render, visibility ignores preview and needs both the inner element's
                // visibility and the condition to hold.
                return inner.visible() && condition.getAsBoolean();
            }

            @Override
            public float defaultOffsetX() {
                return inner.defaultOffsetX();
            }

            @Override
            public float defaultOffsetY() {
                return inner.defaultOffsetY();
            }
        };
    }

    /**
     * A footprint with nothing drawn — reserves layout space for an element drawn elsewhere.
     */
    public static HudElement box(DoubleSupplier width, DoubleSupplier height) {
        return new HudElement() {
            @Override
            public void render(WLGraphics2D graphics, float originX, float originY, float scale, boolean preview) {
            }

            @Override
            public float width(float scale) {
                // The supplied size is multiplied linearly by the scale; for example a width of 20
                // at scale 1.5 gives 30.
                return (float) width.getAsDouble() * scale;
            }

            @Override
            public float height(float scale) {
                return (float) height.getAsDouble() * scale;
            }
        };
    }

    public static HudElement box(float width, float height) {
        // Wraps the fixed numbers as constant suppliers so that the dynamic overload does all the
        // work.
        return box(() -> width, () -> height);
    }

    /**
     * A {@link PixelGridAnimation} HUD element, drawing the current frame scaled by the element's scale; footprint
     * is cell size x grid dimensions.
     */
    public static HudElement pixelGrid(Supplier<PixelGridAnimation> animation) {
        // Blending is always on for this overload.
        return pixelGrid(animation, () -> true);
    }

    /**
     * {@link #pixelGrid(Supplier)} with a blend toggle; {@code blend} is read each render.
     */
    public static HudElement pixelGrid(Supplier<PixelGridAnimation> animation, BooleanSupplier blend) {
        return new HudElement() {
            @Override
            public void render(WLGraphics2D graphics, float originX, float originY, float scale, boolean preview) {
                PixelGridAnimation source = animation.get();
                PixelGrid frame = source == null ? null : source.getCurrentFrame();
                // With no animation or no current frame, nothing is drawn, and width and height
                // report 0 to match.
                if (frame == null) {
                    return;
                }

                // Draws at the rounded cell size, not at the raw size times the scale, so every
                // cell is a whole number of pixels.
                frame.render(graphics, originX, originY, cellPixels(source, scale), blend.getAsBoolean());
            }

            @Override
            public float defaultOffsetX() {
                PixelGridAnimation source = animation.get();
                return source == null ? 0f : (float) source.getOffsetX();
            }

            @Override
            public float defaultOffsetY() {
                PixelGridAnimation source = animation.get();
                return source == null ? 0f : (float) source.getOffsetY();
            }

            @Override
            public float scaleStep() {
                PixelGridAnimation source = animation.get();
                // One scale step equals one cell pixel; for example a size of 4 gives a step of
                // 0.25, so each step changes the cell by about one pixel. A missing or
                // non-positive size falls back to a step of 1.
                return source == null || source.getSize() <= 0f ? 1f : 1f / source.getSize();
            }

            @Override
            public float width(float scale) {
                PixelGridAnimation source = animation.get();
                PixelGrid frame = source == null ? null : source.getCurrentFrame();
                // Footprint is the grid's cell count times the rounded cell size; for example 16
                // cells at size 3 and scale 1.5 gives round(4.5) = 5 pixels per cell, so 80.
                return frame == null ? 0f : frame.getWidth() * cellPixels(source, scale);
            }

            @Override
            public float height(float scale) {
                PixelGridAnimation source = animation.get();
                PixelGrid frame = source == null ? null : source.getCurrentFrame();
                return frame == null ? 0f : frame.getHeight() * cellPixels(source, scale);
            }
        };
    }

    private static int cellPixels(PixelGridAnimation source, float scale) {
        // Rounds size times scale to the nearest integer and clamps it to at least 1, so a size of
        // 2 at scale 0.2 (0.4 rounds to 0) still draws 1-pixel cells and never yields a zero-size
        // footprint.
        return Math.max(1, Math.round(source.getSize() * scale));
    }
}
