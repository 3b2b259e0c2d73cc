// Host stand-in for Minecraft's net.minecraft.network.chat.TextColor: not the real class; only what WalksyLib calls.
package net.minecraft.network.chat;

import java.util.Locale;

import net.minecraft.ChatFormatting;

import org.jetbrains.annotations.Nullable;

/** An RGB text colour; colours made from a chat formatting carry its name. */
public final class TextColor {
    private final int value;
    @Nullable
    private final String name;

    private TextColor(int value, @Nullable String name) {
        // Minecraft's parseColor rejects hex values above FFFFFF. This stub instead masks them to
        // the low 24 bits.
        this.value = value & 0xFFFFFF;
        this.name = name;
    }

    public static TextColor fromRgb(int rgb) {
        return new TextColor(rgb, null);
    }

    /** The colour of a colour formatting; null for formats and RESET. */
    @Nullable
    public static TextColor fromLegacyFormat(ChatFormatting format) {
        Integer color = format.getColor();
        return format.isColor() && color != null ? new TextColor(color, format.getName()) : null;
    }

    /** Parses {@code #RRGGBB} or a colour name; null when neither. */
    @Nullable
    public static TextColor parseColor(String text) {
        if (text.startsWith("#")) {
            try {
                return fromRgb(Integer.parseInt(text.substring(1), 16));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        ChatFormatting format = ChatFormatting.getByName(text);
        return format == null ? null : fromLegacyFormat(format);
    }

    public int getValue() {
        return this.value;
    }

    /** The colour's name if it has one, else {@code #RRGGBB}. */
    public String serialize() {
        return this.name != null ? this.name : String.format(Locale.ROOT, "#%06X", this.value);
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof TextColor color && this.value == color.value;
    }

    @Override
    public int hashCode() {
        return Integer.hashCode(this.value);
    }

    @Override
    public String toString() {
        return this.serialize();
    }
}
