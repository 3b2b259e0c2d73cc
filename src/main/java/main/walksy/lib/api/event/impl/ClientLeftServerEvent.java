/*
 * A functional callback with no arguments and no result.
 */
package main.walksy.lib.api.event.impl;

@FunctionalInterface
public interface ClientLeftServerEvent {
    void leave();
}
