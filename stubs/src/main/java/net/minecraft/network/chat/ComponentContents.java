// Host stand-in for Minecraft's net.minecraft.network.chat.ComponentContents: not the real class; only what WalksyLib calls.
package net.minecraft.network.chat;

import java.util.Optional;

/** What one component node says by itself (its siblings aside). */
public interface ComponentContents {
    default <T> Optional<T> visit(FormattedText.ContentConsumer<T> consumer) {
        return Optional.empty();
    }

    default <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> consumer, Style style) {
        return Optional.empty();
    }
}
