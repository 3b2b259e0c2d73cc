/*
 * A functional callback that receives a key code, a scan code, modifier bits and an action, all as
 * ints.
 */
package main.walksy.lib.api.event.impl;

@FunctionalInterface
public interface KeyInputEvent {
    void key(int keyCode, int scanCode, int modifiers, int action);
}
