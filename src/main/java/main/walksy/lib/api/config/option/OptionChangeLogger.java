package main.walksy.lib.api.config.option;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.utils.log.InternalLog;

import org.jetbrains.annotations.Nullable;

/**
 * Turns each option change the user makes into an entry of the change history ({@link InternalLog}), which the
 * Logs page lists, split into mods' changes and WalksyLib's own.
 */
public final class OptionChangeLogger {
    /**
     * 24-hour time with no date, e.g. 14:05:09.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");

    /**
     * Records that {@code field} went from {@code from} to {@code to}.
     *
     * @param source  the option's category; options outside any named category (such as the HUD editor's own
     *                toggles) are not settings, and are not recorded
     * @param warning a note to keep with the change, or null
     * @param library whether the category is one of WalksyLib's own pages
     */
    public void changed(@Nullable String source, String field, Object from, Object to, @Nullable String warning,
                        boolean library) {
        // Both null and empty sources are skipped.
        if (source == null || source.isEmpty()) return;

        // The time is taken when the change is logged, not when it was made.
        WalksyLib.getLogger().change(InternalLog.of(LocalTime.now().format(TIME), source, field, from, to, warning, library));
    }
}
