package main.walksy.lib.api.config.option;

import java.util.function.BiConsumer;
import java.util.function.Supplier;

import main.walksy.lib.core.render.WLGraphics2D;

/**
 * What an option row shows under its name: a line of text, read each time it is drawn, or a drawing of its own
 * into a fixed panel.
 */
public final class OptionDescription {

    /** How the description is shown. */
    public enum Type {
        TEXT,
        RENDER
    }

    /** The area a {@link Type#RENDER} description draws into, in GUI pixels. */
    public record Panel(int x, int y, int width, int height) {
    }

    private final Type type;
    private final Supplier<String> text;
    private final BiConsumer<WLGraphics2D, Panel> renderer;

    /**
     * Exactly one of text and renderer is set, matching the type. The other is always null.
     */
    private OptionDescription(Type type, Supplier<String> text, BiConsumer<WLGraphics2D, Panel> renderer) {
        this.type = type;
        this.text = text;
        this.renderer = renderer;
    }

    /** A text description; the supplier is read each time the row is drawn, so it can change. */
    public static OptionDescription ofText(Supplier<String> text) {
        // The supplier is kept, not its result, so a changing value shows on the next draw.
        return new OptionDescription(Type.TEXT, text, null);
    }

    /** A description drawn by {@code renderer} into its {@link Panel}. */
    public static OptionDescription ofRender(BiConsumer<WLGraphics2D, Panel> renderer) {
        // There is no text, so getText() returns null for this type.
        return new OptionDescription(Type.RENDER, null, renderer);
    }

    public Type getType() {
        return type;
    }

    /** The text of a {@link Type#TEXT} description, else null. */
    public Supplier<String> getText() {
        return text;
    }

    /** The drawing of a {@link Type#RENDER} description, else null. */
    public BiConsumer<WLGraphics2D, Panel> getRenderer() {
        return renderer;
    }
}
