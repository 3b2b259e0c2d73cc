// Host stand-in for Minecraft's net.minecraft.network.chat.Component: not the real class; only what WalksyLib calls.
package net.minecraft.network.chat;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

/** A text node: its own contents and style, followed by its siblings. Plain text, no translation. */
public interface Component extends FormattedText {
    Style getStyle();

    ComponentContents getContents();

    List<Component> getSiblings();

    /** A copy of this node alone (contents and style, no siblings). */
    default MutableComponent plainCopy() {
        return MutableComponent.create(this.getContents()).setStyle(this.getStyle());
    }

    /** A copy of this node and its siblings. */
    default MutableComponent copy() {
        MutableComponent copy = this.plainCopy();
        for (Component sibling : this.getSiblings()) {
            copy.append(sibling.copy());
        }
        return copy;
    }

    @Override
    default <T> Optional<T> visit(ContentConsumer<T> consumer) {
        Optional<T> result = this.getContents().visit(consumer);
        if (result.isPresent()) return result;
        for (Component sibling : this.getSiblings()) {
            result = sibling.visit(consumer);
            if (result.isPresent()) return result;
        }
        return Optional.empty();
    }

    /** Walks this node then its siblings; each piece gets this node's style applied over {@code parent}. */
    @Override
    default <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parent) {
        Style style = this.getStyle().applyTo(parent);
        Optional<T> result = this.getContents().visit(consumer, style);
        if (result.isPresent()) return result;
        for (Component sibling : this.getSiblings()) {
            result = sibling.visit(consumer, style);
            if (result.isPresent()) return result;
        }
        return Optional.empty();
    }

    static MutableComponent literal(String text) {
        return MutableComponent.create(PlainTextContents.create(text));
    }

    static MutableComponent translatable(String key) {
        return MutableComponent.create(new TranslatableContents(key));
    }

    static MutableComponent empty() {
        return MutableComponent.create(PlainTextContents.EMPTY);
    }
}
