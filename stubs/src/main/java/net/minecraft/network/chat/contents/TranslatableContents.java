// Host stand-in for Minecraft's net.minecraft.network.chat.contents.TranslatableContents: not the real class; only what WalksyLib calls.
package net.minecraft.network.chat.contents;

import java.util.Arrays;
import java.util.Optional;

import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

/** A translation key. The stand-in has no language files: the key itself is the text. */
public record TranslatableContents(String key, Object[] args) implements ComponentContents {
    public TranslatableContents(String key) {
        this(key, new Object[0]);
    }

    @Override
    public <T> Optional<T> visit(FormattedText.ContentConsumer<T> consumer) {
        // The args are ignored here, while Minecraft fills them into the %s placeholders.
        return consumer.accept(this.key);
    }

    @Override
    public <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> consumer, Style style) {
        return consumer.accept(style, this.key);
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof TranslatableContents t && this.key.equals(t.key) && Arrays.equals(this.args, t.args);
    }

    @Override
    public int hashCode() {
        return 31 * this.key.hashCode() + Arrays.hashCode(this.args);
    }

    @Override
    public String toString() {
        return "translation{key='" + this.key + "', args=" + Arrays.toString(this.args) + "}";
    }
}
