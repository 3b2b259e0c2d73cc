package main.walksy.lib.core.utils;

import java.util.Locale;

/**
 * Display names for enum constants.
 */
public final class EnumNames {
	private EnumNames() {}

	/** The constant's name in title case with spaces, e.g. {@code TOP_RIGHT} -> "Top Right". */
	public static String pretty(Enum<?> constant) {
		StringBuilder name = new StringBuilder();
		for (String word : constant.name().split("_")) {
			if (word.isEmpty()) continue;
			if (!name.isEmpty()) name.append(' ');
			name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1).toLowerCase(Locale.ROOT));
		}
		return name.toString();
	}
}
