package main.walksy.lib.core.toast;

public enum ToastCorner {

    /** Stack in the top-left corner. */
    TOP_LEFT,
    /** Stack in the top-right corner, anchored against the viewport's right edge. */
    TOP_RIGHT;

    /**
     * Only TOP_RIGHT mirrors the layout; every other constant lays out from the left edge.
     */
    public boolean isRight() {
        return this == TOP_RIGHT;
    }
}
