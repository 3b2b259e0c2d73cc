package main.walksy.lib.api.config.option;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A GUI-side rule cleaning up a name being typed.
 *
 * <p>Rules can be chained with {@link #and(EntryNameRule)}.
 */
@FunctionalInterface
public interface EntryNameRule {

    /** A no-op */
    EntryNameRule NONE = candidate -> candidate;

    /** Strips every space. */
    EntryNameRule NO_SPACES = candidate -> candidate.replace(" ", "");

    /**
     * Normalizes whatever the GUI's buffer holds.
     *
     * @param candidate the candidate
     * @return the string to reseat
     */
    String clean(String candidate);

    /** Replaces each run of whitespace with {@code separator}, after trimming. */
    static EntryNameRule spacesTo(char separator) {

        // quoteReplacement makes a '$' or '\' separator literal rather than a group reference.
        String replacement = Matcher.quoteReplacement(String.valueOf(separator));
        // E.g. "  my  new name " with '_' gives "my_new_name".
        return candidate -> candidate.trim().replaceAll("\\s+", replacement);
    }

    /** Allows only characters matching {@code allowed}, a regex character class body minus the brackets. */
    static EntryNameRule allow(String allowed) {

        // allowed is inserted raw into the class: "a-z0-9" turns "Ab 1!" into "b1".
        Pattern disallowed = Pattern.compile("[^" + allowed + "]");
        return candidate -> disallowed.matcher(candidate).replaceAll("");
    }

    /** This rule, then a maximum length cap. */
    default EntryNameRule maxLength(int max) {

        return candidate -> {

            String cleaned = clean(candidate);

            // A negative max yields "", because the length test always passes and Math.max clamps
            // the end to 0.
            return cleaned.length() > max ? cleaned.substring(0, Math.max(0, max)) : cleaned;
        };
    }

    /** Chains another rule after this one. */
    default EntryNameRule and(EntryNameRule next) {

        // This rule runs first and its output feeds next.
        return candidate -> next.clean(clean(candidate));
    }
}
