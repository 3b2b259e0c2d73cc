package main.walksy.lib.core.utils;

import java.util.Locale;

/**
 * Display names for enum constants and other underscore-separated names.
 */
public final class EnumNames {
	private EnumNames() {}

	/** The constant's name in title case with spaces, e.g. {@code TOP_RIGHT} -> "Top Right". */
	public static String pretty(Enum<?> constant) {
		return pretty(constant.name());
	}

	/** Underscore-separated words in title case with spaces, e.g. {@code diamond_sword} -> "Diamond Sword". */
	public static String pretty(String words) {
		StringBuilder name = new StringBuilder();
		for (String word : words.split("_")) {
			// Leading, trailing or doubled underscores give empty pieces, which are skipped, so
			// "__a__b" gives "A B" with single spaces.
			if (word.isEmpty()) continue;
			if (!name.isEmpty()) name.append(' ');
			// Locale.ROOT makes the lowercasing the same under any default locale; under a Turkish
			// default, "I" would become a dotless i.
			name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1).toLowerCase(Locale.ROOT));
		}
		return name.toString();
	}
}
