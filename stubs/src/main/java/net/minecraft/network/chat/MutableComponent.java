// Host stand-in for Minecraft's net.minecraft.network.chat.MutableComponent: not the real class; only what WalksyLib calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.ChatFormatting;

/** A component whose style and siblings can be changed in place. */
public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings;
    private Style style;

    MutableComponent(ComponentContents contents, List<Component> siblings, Style style) {
        this.contents = contents;
        this.siblings = siblings;
        this.style = style;
    }

    public static MutableComponent create(ComponentContents contents) {
        return new MutableComponent(contents, new ArrayList<>(), Style.EMPTY);
    }

    @Override
    public ComponentContents getContents() {
        return this.contents;
    }

    @Override
    public List<Component> getSiblings() {
        return this.siblings;
    }

    @Override
    public Style getStyle() {
        return this.style;
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent append(Component sibling) {
        this.siblings.add(sibling);
        return this;
    }

    /** Merges {@code style} over the current one: its set values win, unset ones keep the current. */
    public MutableComponent withStyle(Style style) {
        return this.setStyle(style.applyTo(this.style));
    }

    public MutableComponent withStyle(ChatFormatting format) {
        return this.setStyle(this.style.applyFormat(format));
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof MutableComponent c
                && this.contents.equals(c.contents) && this.style.equals(c.style) && this.siblings.equals(c.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.contents, this.style, this.siblings);
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder(this.contents.toString());
        // Style and siblings go in two separate bracket groups here, unlike Minecraft, which
        // writes both inside a single bracket joined by a comma.
        if (!this.style.isEmpty()) out.append("[style=").append(this.style).append(']');
        if (!this.siblings.isEmpty()) out.append("[siblings=").append(this.siblings).append(']');
        return out.toString();
    }
}
