// Host stand-in for Mojang's blaze3d com.mojang.blaze3d.platform.cursor.CursorType: not the real class; only what WalksyLib calls.
package com.mojang.blaze3d.platform.cursor;

/** A named mouse cursor shape. */
public final class CursorType {
    private final String name;

    public CursorType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
