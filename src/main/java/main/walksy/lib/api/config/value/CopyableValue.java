package main.walksy.lib.api.config.value;

/**
 * A mutable option value that hands out independent copies, so an edit can be made on a copy and
 * committed as a whole.
 */
public interface CopyableValue<T> {

    /**
     * The copy must share no mutable state with this value, so editing one leaves the other alone.
     */
    T copy();
}
