// Host stand-in for Minecraft's net.minecraft.ChatFormatting: not the real class; only what WalksyLib calls.
package net.minecraft;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

/** The sixteen chat colours and the formatting codes, each with its {@code §} code character. */
public enum ChatFormatting {
    BLACK('0', 0x000000),
    DARK_BLUE('1', 0x0000AA),
    DARK_GREEN('2', 0x00AA00),
    DARK_AQUA('3', 0x00AAAA),
    DARK_RED('4', 0xAA0000),
    DARK_PURPLE('5', 0xAA00AA),
    GOLD('6', 0xFFAA00),
    GRAY('7', 0xAAAAAA),
    DARK_GRAY('8', 0x555555),
    BLUE('9', 0x5555FF),
    GREEN('a', 0x55FF55),
    AQUA('b', 0x55FFFF),
    RED('c', 0xFF5555),
    LIGHT_PURPLE('d', 0xFF55FF),
    YELLOW('e', 0xFFFF55),
    WHITE('f', 0xFFFFFF),
    OBFUSCATED('k', true),
    BOLD('l', true),
    STRIKETHROUGH('m', true),
    UNDERLINE('n', true),
    ITALIC('o', true),
    RESET('r', null);

    public static final char PREFIX_CODE = '\u00A7';

    private final char code;
    private final boolean isFormat;
    @Nullable
    private final Integer color;

    ChatFormatting(char code, @Nullable Integer color) {
        this.code = code;
        this.color = color;
        this.isFormat = false;
    }

    ChatFormatting(char code, boolean isFormat) {
        this.code = code;
        this.color = null;
        this.isFormat = isFormat;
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
            // Here the name must match apart from case, as in "dark_red"; the game drops
            // non-letters first, so it also takes "darkred".
            if (format.getName().equals(name.toLowerCase(Locale.ROOT))) return format;
        }
        return null;
    }
}
