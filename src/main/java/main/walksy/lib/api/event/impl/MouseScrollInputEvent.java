/*
 * A functional callback that receives a scroll amount and a direction as doubles.
 */
package main.walksy.lib.api.event.impl;

@FunctionalInterface
public interface MouseScrollInputEvent {
    void scroll(double amount, double direction);
}
