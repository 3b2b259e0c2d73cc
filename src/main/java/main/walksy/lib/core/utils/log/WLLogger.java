package main.walksy.lib.core.utils.log;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

/**
 * WalksyLib's internal logger and record of accepted changes.
 * The log goes to the game log. The change history keeps only the last {@link #MAX_CHANGES} changes.
 */
public final class WLLogger {

    /*--------------------------------------------------------------------------------------------------------------------*/

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String PREFIX = "[WalksyLib] ";
    private static final int MAX_CHANGES = 999;

    /*--------------------------------------------------------------------------------------------------------------------*/

    // Newest change first, and trimmed to the newest MAX_CHANGES.
    private final List<InternalLog> changes = new ArrayList<>();

    // Bumped whenever the change history is modified. Safe to read outside the lock.
    private volatile int revision;

    /*--------------------------------------------------------------------------------------------------------------------*/

    public void info(Object message) {
        LOGGER.info(PREFIX + message);
    }

    public void warn(Object message) {
        LOGGER.warn(PREFIX + message);
    }

    public void err(Object message) {
        LOGGER.error(PREFIX + message);
    }

    public void err(Object message, Throwable throwable) {
        LOGGER.error(PREFIX + message, throwable);
    }

    /**
     * Records a change in the change history.
     *
     * @param record the change to add
     */
    public void change(InternalLog record) {
        // A null record is dropped without touching the revision.
        if (record == null) return;

        synchronized (changes) {
            // Index 0 always holds the newest change, so removeLast below drops the oldest.
            changes.addFirst(record);

            while (changes.size() > MAX_CHANGES) changes.removeLast();

            // The counter is bumped inside the lock, after the list changes, so a reader who sees
            // the new value can then read the updated history.
            ++revision;
        }
    }

    /**
     * Returns the change history, newest first.
     *
     * @return an unmodifiable copy of the changes
     */
    public List<InternalLog> changes() {
        synchronized (changes) {
            // The copy is taken under the lock, so callers get a snapshot that later changes
            // cannot alter.
            return List.copyOf(changes);
        }
    }

    /**
     * Returns a counter that increases whenever a change is recorded or the history is cleared.
     */
    public int revision() {
        return revision;
    }

    /**
     * @return {@code true} if the change history is not empty
     */
    public boolean hasChanges() {
        synchronized (changes) {
            return !changes.isEmpty();
        }
    }

    /**
     * Clears the change history.
     */
    public void clearChanges() {
        synchronized (changes) {
            changes.clear();
            // The counter is bumped even when the history was already empty.
            ++revision;
        }
    }
}
