package main.walksy.lib.api.config.value;

/**
 * Implemented by types that need to be advanced periodically.
 */
public interface Tickable {

    /**
     * Advances this object by a single step each call.
     */
    void tick();
}
