// Host stand-in for Mojang's blaze3d com.mojang.blaze3d.platform.cursor.CursorTypes: not the real class; only what WalksyLib calls.
package com.mojang.blaze3d.platform.cursor;

public final class CursorTypes {
    public static final CursorType ARROW = new CursorType("arrow");
    public static final CursorType IBEAM = new CursorType("ibeam");
    public static final CursorType POINTING_HAND = new CursorType("pointing_hand");
    public static final CursorType RESIZE_NS = new CursorType("resize_ns");
    public static final CursorType RESIZE_ALL = new CursorType("resize_all");
    public static final CursorType NOT_ALLOWED = new CursorType("not_allowed");

    private CursorTypes() {
    }
}
