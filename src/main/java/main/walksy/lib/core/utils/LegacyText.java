package main.walksy.lib.core.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

/**
 * Interprets Minecraft {@code §} formatting codes - plus the {@code &} alias users type by
 * habit - converting between {@code &}/{@code §} strings and vanilla {@link Component}s.
 */
public final class LegacyText {
	/** The vanilla {@code §} formatting character. */
	public static final char SECTION = '\u00A7';
	/** The {@code &} character authors type as an alias for {@link #SECTION}. */
	public static final char AMPERSAND = '&';

	/** Every classic formatting code. */
	public static final String CODE_CHARS = "0123456789abcdefklmnor";

	/** First-seen code for each formatting, so output always uses the canonical character. */
	private static final Map<ChatFormatting, Character> CODES = new HashMap<>();

	static {
		// putIfAbsent: the first character in CODE_CHARS that maps to a formatting becomes its
		// output code.
		for (int i = 0; i < CODE_CHARS.length(); i++) {
			char code = CODE_CHARS.charAt(i);
			ChatFormatting format = ChatFormatting.getByCode(code);
			if (format != null) CODES.putIfAbsent(format, code);
		}
	}

	private LegacyText() {}

	/**
	 * Parses {@code §}/{@code &} coded text into a component whose root is non-italic. Colour
	 * and formatting codes become styled runs, and {@code &r} resets to the empty style.
	 * Null/empty input yields {@code null}.
	 */
	public static Component toComponent(String legacy) {
		if (legacy == null || legacy.isEmpty()) return null;

		// Italic is set to explicit false rather than left unset, so an inherited italic does not
		// carry into the text.
		MutableComponent root = Component.empty()
				.withStyle(net.minecraft.network.chat.Style.EMPTY.withItalic(false));
		net.minecraft.network.chat.Style style = net.minecraft.network.chat.Style.EMPTY;
		StringBuilder run = new StringBuilder();

		for (int i = 0; i < legacy.length(); i++) {
			char c = legacy.charAt(i);
			// A trailing marker, or a marker before a non-code character (as in "A & B"), stays
			// literal.
			ChatFormatting format = (c == SECTION || c == AMPERSAND) && i + 1 < legacy.length()
					? ChatFormatting.getByCode(legacy.charAt(i + 1))
					: null;
			if (format == null) {
				run.append(c);
				continue;
			}
			// The pending text is flushed with the old style before the style changes.
			if (run.length() > 0) {
				root.append(Component.literal(run.toString()).withStyle(style));
				run.setLength(0);
			}
			// Codes stack onto the current style; only the reset code returns to the empty style.
			style = format == ChatFormatting.RESET ? net.minecraft.network.chat.Style.EMPTY : style.applyFormat(format);
			// Skips the code character just consumed.
			i++;
		}

		if (run.length() > 0) {
			root.append(Component.literal(run.toString()).withStyle(style));
		}
		return root;
	}

	/**
	 * The {@code §}-coded equivalent of {@code component} - the inverse of
	 * {@link #toComponent}. A {@code null} component yields an empty string. Only colour and
	 * the five classic formats are emitted; anything classic text can not express is dropped.
	 */
	public static String fromComponent(Component component) {
		if (component == null) return "";
		StringBuilder out = new StringBuilder();

		// Starting from Style.EMPTY, each run arrives with its merged style. Returning empty keeps
		// the visit going through every part.
		component.visit((style, text) -> {
			if (!text.isEmpty()) {
				out.append(codesFor(style)).append(text);
			}
			return Optional.empty();
		}, net.minecraft.network.chat.Style.EMPTY);

		return out.toString();
	}

	/** Emits the classic codes describing one style run, leading with a reset so runs don't bleed. */
	private static String codesFor(Style style) {
		StringBuilder codes = new StringBuilder();
		// Every run opens with a reset, so re-parsing with toComponent does not carry the previous
		// run's formats over.
		append(codes, ChatFormatting.RESET);

		// Only colour formattings have a TextColor, so any match is a genuine classic colour.
		if (style.getColor() != null) {
			// A colour that equals no legacy colour matches nothing and emits no colour code.
			for (ChatFormatting color : ChatFormatting.values()) {
				if (style.getColor().equals(TextColor.fromLegacyFormat(color))) {
					append(codes, color);
					break;
				}
			}
		}
		if (style.isBold()) append(codes, ChatFormatting.BOLD);
		if (style.isItalic()) append(codes, ChatFormatting.ITALIC);
		if (style.isUnderlined()) append(codes, ChatFormatting.UNDERLINE);
		if (style.isStrikethrough()) append(codes, ChatFormatting.STRIKETHROUGH);
		if (style.isObfuscated()) append(codes, ChatFormatting.OBFUSCATED);
		return codes.toString();
	}

	private static void append(StringBuilder out, ChatFormatting format) {
		Character code = CODES.get(format);
		if (code != null) out.append(SECTION).append(code);
	}

	/**
	 * Removes {@code §}/{@code &} formatting codes, leaving only literal characters.
	 * Unknown sequences are kept. Null/empty input yields an empty string.
	 */
	public static String strip(String text) {
		if (text == null || text.isEmpty()) return "";
		StringBuilder out = new StringBuilder(text.length());

		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Same test as toComponent, so the result equals the plain text of toComponent(text).
			if ((c == SECTION || c == AMPERSAND) && i + 1 < text.length()
					&& ChatFormatting.getByCode(text.charAt(i + 1)) != null) {
				i++;
				continue;
			}

			out.append(c);
		}
		return out.toString();
	}

	/**
	 * The colour of the last colour code in the text, fully opaque. A {@code &r} restores
	 * {@code base}, which is also returned when the text has no colour code.
	 */
	public static int colorOf(String legacy, int base) {
		if (legacy == null) return base;

		int color = base;
		// The bound i + 1 < length stops the last character from starting a code.
		for (int i = 0; i + 1 < legacy.length(); i++) {
			char c = legacy.charAt(i);
			if (c != SECTION && c != AMPERSAND) continue;

			ChatFormatting format = ChatFormatting.getByCode(legacy.charAt(i + 1));
			if (format == null) continue;

			i++;
			if (format == ChatFormatting.RESET) {
				color = base;
				continue;
			}

			TextColor text = TextColor.fromLegacyFormat(format);
			// Forces full alpha. For example, a value of 0x123456 becomes 0xFF123456.
			if (text != null) color = 0xFF000000 | text.getValue();
		}

		return color;
	}

	/**
	 * The colour codes as swatches, in {@link #CODE_CHARS code order}. Formatting codes
	 * without a colour are left out.
	 */
	public static List<Swatch> colorSwatches() {
		List<Swatch> swatches = new ArrayList<>();
		for (int i = 0; i < CODE_CHARS.length(); i++) {
			char code = CODE_CHARS.charAt(i);
			ChatFormatting format = ChatFormatting.getByCode(code);
			if (format == null) continue;

			TextColor color = TextColor.fromLegacyFormat(format);
			// Non-colour codes such as bold have no TextColor and are skipped.
			if (color == null) continue;

			swatches.add(new Swatch(code, 0xFF000000 | color.getValue()));
		}

		// Returns an unmodifiable list.
		return List.copyOf(swatches);
	}

	/** One colour swatch: the code that draws it, and that colour as an opaque ARGB fill. */
	public record Swatch(char code, int argb) {}
}
