// Host stand-in for Minecraft's net.minecraft.network.chat.Style: not the real class; only what WalksyLib calls.
package net.minecraft.network.chat;

import java.util.Objects;

import net.minecraft.ChatFormatting;

import org.jetbrains.annotations.Nullable;

/** Immutable text style: a colour and the five formats, each possibly unset (null). */
public final class Style {
    public static final Style EMPTY = new Style(null, null, null, null, null, null);

    /**
     * Only a colour and the five formats are held, unlike Minecraft's Style, which also carries
     * click and hover events, insertion text and font, so equals, hashCode and applyTo cover just
     * these six.
     */
    @Nullable private final TextColor color;
    @Nullable private final Boolean bold;
    @Nullable private final Boolean italic;
    @Nullable private final Boolean underlined;
    @Nullable private final Boolean strikethrough;
    @Nullable private final Boolean obfuscated;

    private Style(@Nullable TextColor color, @Nullable Boolean bold, @Nullable Boolean italic,
                  @Nullable Boolean underlined, @Nullable Boolean strikethrough, @Nullable Boolean obfuscated) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
    }

    private static Style of(@Nullable TextColor color, @Nullable Boolean bold, @Nullable Boolean italic,
                            @Nullable Boolean underlined, @Nullable Boolean strikethrough, @Nullable Boolean obfuscated) {
        if (color == null && bold == null && italic == null && underlined == null && strikethrough == null && obfuscated == null) {
            return EMPTY;
        }
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated);
    }

    @Nullable
    public TextColor getColor() {
        return this.color;
    }

    public boolean isBold() {
        return this.bold == Boolean.TRUE;
    }

    public boolean isItalic() {
        return this.italic == Boolean.TRUE;
    }

    public boolean isUnderlined() {
        return this.underlined == Boolean.TRUE;
    }

    public boolean isStrikethrough() {
        return this.strikethrough == Boolean.TRUE;
    }

    public boolean isObfuscated() {
        return this.obfuscated == Boolean.TRUE;
    }

    /** The raw tri-state values (null = inherit), for serialisation. */
    @Nullable public Boolean bold() { return this.bold; }
    @Nullable public Boolean italic() { return this.italic; }
    @Nullable public Boolean underlined() { return this.underlined; }
    @Nullable public Boolean strikethrough() { return this.strikethrough; }
    @Nullable public Boolean obfuscated() { return this.obfuscated; }

    public boolean isEmpty() {
        return this == EMPTY;
    }

    public Style withColor(@Nullable TextColor color) {
        return of(color, this.bold, this.italic, this.underlined, this.strikethrough, this.obfuscated);
    }

    public Style withBold(@Nullable Boolean bold) {
        return of(this.color, bold, this.italic, this.underlined, this.strikethrough, this.obfuscated);
    }

    public Style withItalic(@Nullable Boolean italic) {
        return of(this.color, this.bold, italic, this.underlined, this.strikethrough, this.obfuscated);
    }

    public Style withUnderlined(@Nullable Boolean underlined) {
        return of(this.color, this.bold, this.italic, underlined, this.strikethrough, this.obfuscated);
    }

    public Style withStrikethrough(@Nullable Boolean strikethrough) {
        return of(this.color, this.bold, this.italic, this.underlined, strikethrough, this.obfuscated);
    }

    public Style withObfuscated(@Nullable Boolean obfuscated) {
        return of(this.color, this.bold, this.italic, this.underlined, this.strikethrough, obfuscated);
    }

    /** Turns on a format, or sets a colour; RESET gives {@link #EMPTY}. Other settings are kept. */
    public Style applyFormat(ChatFormatting format) {
        return switch (format) {
            case OBFUSCATED -> this.withObfuscated(true);
            case BOLD -> this.withBold(true);
            case STRIKETHROUGH -> this.withStrikethrough(true);
            case UNDERLINE -> this.withUnderlined(true);
            case ITALIC -> this.withItalic(true);
            case RESET -> EMPTY;
            default -> this.withColor(TextColor.fromLegacyFormat(format));
        };
    }

    /** This style with every unset value taken from {@code parent}. */
    public Style applyTo(Style parent) {
        if (this == EMPTY) return parent;
        if (parent == EMPTY) return this;
        return of(this.color != null ? this.color : parent.color,
                this.bold != null ? this.bold : parent.bold,
                this.italic != null ? this.italic : parent.italic,
                this.underlined != null ? this.underlined : parent.underlined,
                this.strikethrough != null ? this.strikethrough : parent.strikethrough,
                this.obfuscated != null ? this.obfuscated : parent.obfuscated);
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof Style style
                && Objects.equals(this.color, style.color)
                && Objects.equals(this.bold, style.bold)
                && Objects.equals(this.italic, style.italic)
                && Objects.equals(this.underlined, style.underlined)
                && Objects.equals(this.strikethrough, style.strikethrough)
                && Objects.equals(this.obfuscated, style.obfuscated);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.color, this.bold, this.italic, this.underlined, this.strikethrough, this.obfuscated);
    }

    @Override
    public String toString() {
        return "Style{color=" + this.color + ", bold=" + this.bold + ", italic=" + this.italic + ", underlined=" + this.underlined
                + ", strikethrough=" + this.strikethrough + ", obfuscated=" + this.obfuscated + "}";
    }
}
