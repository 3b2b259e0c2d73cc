package main.walksy.lib.api.event;

/**
 * Base for events that support cancellation. A listener calls {@link #cancel()} and the dispatcher checks {@link #isCancelled()}.
 */
public class Cancellable {

    /**
     * Once set, the flag stays set; nothing here clears it.
     */
    private boolean cancelled = false;

    public void cancel() {
        this.cancelled = true;
    }

    public boolean isCancelled() {
        return this.cancelled;
    }
}
