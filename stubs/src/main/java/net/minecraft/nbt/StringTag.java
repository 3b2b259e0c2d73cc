// Host stand-in for Minecraft's net.minecraft.nbt.StringTag: not the real class; only what WalksyLib calls.
package net.minecraft.nbt;

import java.util.Optional;

/** A string value. */
public record StringTag(String value) implements Tag {
    public static StringTag valueOf(String value) {
        return new StringTag(value);
    }

    @Override
    public StringTag copy() {
        return this;
    }

    @Override
    public void accept(TagVisitor visitor) {
        visitor.visitString(this);
    }

    @Override
    public Optional<String> asString() {
        return Optional.of(this.value);
    }

    /**
     * The text as a quoted SNBT string: double quotes unless the text has double quotes and no single
     * ones; backslash, the quote and control characters are escaped.
     */
    public static String quoteAndEscape(String text) {
        char quote = text.indexOf('"') >= 0 && text.indexOf('\'') < 0 ? '\'' : '"';
        StringBuilder out = new StringBuilder(text.length() + 2).append(quote);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\' -> out.append("\\\\");
                case '\n' -> out.append("\\n");
                case '\t' -> out.append("\\t");
                case '\r' -> out.append("\\r");
                case '\b' -> out.append("\\b");
                case '\f' -> out.append("\\f");
                default -> {
                    if (c == quote) out.append('\\');
                    out.append(c);
                }
            }
        }
        return out.append(quote).toString();
    }

    @Override
    public String toString() {
        return new StringTagVisitor().visit(this);
    }
}
