package main.walksy.lib.core.utils.log;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import main.walksy.lib.api.config.value.CroppedTexture;
import main.walksy.lib.api.config.value.ItemInventory;
import main.walksy.lib.core.utils.EnumNames;

import org.jetbrains.annotations.Nullable;

/**
 * An immutable record of one change.
 * Holds the field name and its old and new value in clean, display-ready form.
 *
 * @param time    when the change happened, already formatted
 * @param source  where the change came from
 * @param field   the option that changed
 * @param from    the previous value, as text
 * @param to      the new value, as text
 * @param warning an optional note, or null
 * @param library whether the change is marked as a library change
 */
public record InternalLog(String time, String source, String field, String from, String to, @Nullable String warning, boolean library) {

    /*--------------------------------------------------------------------------------------------------------------------*/

    private static final int DECIMALS = 2;
    private static final int LISTED_ITEMS = 4;

    /*--------------------------------------------------------------------------------------------------------------------*/

    /**
     * Creates a change record, formatting the old and new values for display.
     */
    public static InternalLog of(String time, String source, String field, Object from, Object to, @Nullable String warning, boolean library) {
        return new InternalLog(time, source, field, text(from), text(to), warning, library);
    }

    /**
     * Renders any config value as clean, human-readable text.
     */
    public static String text(Object value) {
        if (value == null) return "nothing";

        String result;

        if (value instanceof Boolean bool) {
            result = bool ? "On" : "Off";
        } else if (value instanceof Float number) {
            // Going through Float.toString keeps the float's shortest decimal form: 0.005f widened
            // directly is 0.004999999888241291 and would round to "0", but as "0.005" it rounds to
            // "0.01".
            result = decimal(Double.parseDouble(Float.toString(number)));
        } else if (value instanceof Double number) {
            result = decimal(number);
        } else if (value instanceof Enum<?> constant) {
            result = EnumNames.pretty(constant);
        } else if (value instanceof Collection<?> list) {
            // Elements go back through text, so nested collections and enums inside a list get the
            // same formatting.
            result = list(list);
        } else if (value instanceof ItemInventory inventory) {
            int filled = inventory.filledCount();
            result = filled == 1 ? "1 item" : filled + " items";
        } else if (value instanceof CroppedTexture texture) {
            result = texture.isEmpty() ? "none" : fileName(String.valueOf(texture.texture()));
        } else {
            result = String.valueOf(value);
        }

        // Blank results, such as an empty string value, show as "empty" so the summary never has a
        // missing side.
        return result.isBlank() ? "empty" : result;
    }

    /**
     * Formats a double with a fixed number of decimal places and no trailing zeros.
     */
    public static String decimal(double value) {
        // BigDecimal cannot hold NaN or infinities, so those come back as "NaN", "Infinity" or
        // "-Infinity".
        if (!Double.isFinite(value)) return String.valueOf(value);
        // For example, 3.456 gives "3.46", 2.50 gives "2.5", and 100.0 gives "100" because
        // toPlainString avoids the "1E+2" that stripTrailingZeros produces.
        return BigDecimal.valueOf(value).setScale(DECIMALS, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /**
     * Formats a 0 to 1 fraction as a whole percentage.
     */
    public static String percent(float fraction) {
        // Out-of-range input is not clamped: 1.5 gives "150%". 0.125 gives 12.5, which rounds up
        // to "13%".
        return Math.round(fraction * 100F) + "%";
    }

    private static String list(Collection<?> values) {
        if (values.isEmpty()) return "empty";

        List<String> parts = new ArrayList<>();
        for (Object value : values) {
            // Only the first LISTED_ITEMS values are shown: six values give "a, b, c, d and 2
            // more".
            if (parts.size() == LISTED_ITEMS) break;
            parts.add(text(value));
        }

        String joined = String.join(", ", parts);
        int remaining = values.size() - parts.size();
        return remaining > 0 ? joined + " and " + remaining + " more" : joined;
    }

    private static String fileName(String id) {
        // If the id has neither '/' nor ':', this is -1 and the whole id is kept.
        // "ns:textures/gui/icon.png" gives "icon.png".
        int separator = Math.max(id.lastIndexOf('/'), id.lastIndexOf(':'));
        return id.substring(separator + 1);
    }

    /*--------------------------------------------------------------------------------------------------------------------*/

    /**
     * A one-line summary: "Field: before -> after".
     */
    public String summary() {
        return field + ": " + from + " -> " + to;
    }

    /**
     * The time and source, followed by the warning if there is one.
     */
    public String detail() {
        String line = time + "  " + source;
        return warning == null ? line : line + "  -  " + warning;
    }

    /**
     * Returns the attached warning, or null if there is none.
     */
    public @Nullable String warning() {
        return this.warning;
    }
}
