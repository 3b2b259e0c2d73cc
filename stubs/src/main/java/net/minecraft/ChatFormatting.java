// Host stand-in for Minecraft's net.minecraft.ChatFormatting: not the real class; only what WalksyLib calls.
package net.minecraft;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

/** The sixteen chat colours and the formatting codes, each with its {@code §} code character. */
public enum ChatFormatting {
    BLACK('0', 0, 0x000000),
    DARK_BLUE('1', 1, 0x0000AA),
    DARK_GREEN('2', 2, 0x00AA00),
    DARK_AQUA('3', 3, 0x00AAAA),
    DARK_RED('4', 4, 0xAA0000),
    DARK_PURPLE('5', 5, 0xAA00AA),
    GOLD('6', 6, 0xFFAA00),
    GRAY('7', 7, 0xAAAAAA),
    DARK_GRAY('8', 8, 0x555555),
    BLUE('9', 9, 0x5555FF),
    GREEN('a', 10, 0x55FF55),
    AQUA('b', 11, 0x55FFFF),
    RED('c', 12, 0xFF5555),
    LIGHT_PURPLE('d', 13, 0xFF55FF),
    YELLOW('e', 14, 0xFFFF55),
    WHITE('f', 15, 0xFFFFFF),
    OBFUSCATED('k', true),
    BOLD('l', true),
    STRIKETHROUGH('m', true),
    UNDERLINE('n', true),
    ITALIC('o', true),
    RESET('r', -1, null);

    public static final char PREFIX_CODE = '\u00A7';

    private final char code;
    private final boolean isFormat;
    private final int id;
    @Nullable
    private final Integer color;

    ChatFormatting(char code, int id, @Nullable Integer color) {
        this.code = code;
        this.id = id;
        this.color = color;
        this.isFormat = false;
    }

    ChatFormatting(char code, boolean isFormat) {
        this.code = code;
        this.id = -1;
        this.color = null;
        this.isFormat = isFormat;
    }

    public char getChar() {
        return this.code;
    }

    public int getId() {
        return this.id;
    }

    public boolean isFormat() {
        return this.isFormat;
    }

    /** True for the sixteen colours (not for formats or RESET). */
    public boolean isColor() {
        return !this.isFormat && this != RESET;
    }

    @Nullable
    public Integer getColor() {
        return this.color;
    }

    public String getName() {
        return this.name().toLowerCase(Locale.ROOT);
    }

    @Override
    public String toString() {
        return String.valueOf(PREFIX_CODE) + this.code;
    }

    /** The formatting for a code character (case-insensitive), or null for an unknown one. */
    @Nullable
    public static ChatFormatting getByCode(char code) {
        char lower = Character.toLowerCase(code);
        for (ChatFormatting format : values()) {
            if (format.code == lower) return format;
        }
        return null;
    }

    @Nullable
    public static ChatFormatting getByName(@Nullable String name) {
        if (name == null) return null;
        for (ChatFormatting format : values()) {
            if (format.getName().equals(name.toLowerCase(Locale.ROOT))) return format;
        }
        return null;
    }

    @Nullable
    public static ChatFormatting getById(int id) {
        if (id < 0) return RESET;
        for (ChatFormatting format : values()) {
            if (format.id == id) return format;
        }
        return null;
    }

    /** Removes every {@code §x} pair whose x is a known code. */
    @Nullable
    public static String stripFormatting(@Nullable String text) {
        if (text == null) return null;
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == PREFIX_CODE && i + 1 < text.length() && getByCode(text.charAt(i + 1)) != null) {
                i++;
                continue;
            }
            out.append(c);
        }
        return out.toString();
    }
}
