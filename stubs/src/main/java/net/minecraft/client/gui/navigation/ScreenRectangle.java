// Host stand-in for Minecraft's net.minecraft.client.gui.navigation.ScreenRectangle: not the real class; only what WalksyLib calls.
package net.minecraft.client.gui.navigation;

import org.jetbrains.annotations.Nullable;

/** A rectangle in GUI pixels: left, top, width, height. */
public record ScreenRectangle(int left, int top, int width, int height) {
    private static final ScreenRectangle EMPTY = new ScreenRectangle(0, 0, 0, 0);

    public static ScreenRectangle empty() {
        return EMPTY;
    }

    public int right() {
        return this.left + this.width;
    }

    public int bottom() {
        return this.top + this.height;
    }

    public boolean containsPoint(int x, int y) {
        return x >= this.left && x < this.right() && y >= this.top && y < this.bottom();
    }

    /** The overlap of both rectangles, or null when they do not overlap. */
    @Nullable
    public ScreenRectangle intersection(ScreenRectangle other) {
        int left = Math.max(this.left, other.left);
        int top = Math.max(this.top, other.top);
        int right = Math.min(this.right(), other.right());
        int bottom = Math.min(this.bottom(), other.bottom());
        return left < right && top < bottom ? new ScreenRectangle(left, top, right - left, bottom - top) : null;
    }
}
