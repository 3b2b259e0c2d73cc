// Host stand-in for Minecraft's net.minecraft.network.chat.FormattedText: not the real class; only what WalksyLib calls.
package net.minecraft.network.chat;

import java.util.Optional;

/** Text that can be walked piece by piece, with or without styles. */
public interface FormattedText {
    <T> Optional<T> visit(ContentConsumer<T> consumer);

    <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style style);

    /** The plain text of every piece, concatenated. */
    default String getString() {
        StringBuilder out = new StringBuilder();
        this.visit(text -> {
            out.append(text);
            return Optional.empty();
        });
        return out.toString();
    }

    /** Receives each piece of text; a non-empty result stops the walk. */
    @FunctionalInterface
    interface ContentConsumer<T> {
        Optional<T> accept(String text);
    }

    /** Receives each piece of text with its effective style; a non-empty result stops the walk. */
    @FunctionalInterface
    interface StyledContentConsumer<T> {
        Optional<T> accept(Style style, String text);
    }
}
