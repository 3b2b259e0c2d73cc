/*
 * Tracks held state for mouse buttons 0 to 15 from button events; numbers outside that range are
 * ignored on update and read as up.
 */
package main.walksy.lib.core.input;

public final class WLMouseHandler {

    private static final int TRACKED_BUTTONS = 16;
    private final boolean[] buttonsDown = new boolean[TRACKED_BUTTONS];

    public void onButton(int button, int action) {
        if (isTracked(button)) {
            // Any nonzero action counts as down.
            buttonsDown[button] = action != 0;
        }
    }

    public boolean isButtonDown(int button) {
        return isTracked(button) && buttonsDown[button];
    }

    public boolean isLeftDown() {
        return isButtonDown(1);
    }

    private static boolean isTracked(int button) {
        return button >= 0 && button < TRACKED_BUTTONS;
    }
}
