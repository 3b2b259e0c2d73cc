// Host stand-in for Mojang's blaze3d com.mojang.blaze3d.platform.Window: not the real class; only what WalksyLib calls.
package com.mojang.blaze3d.platform;

import java.util.BitSet;

import com.mojang.blaze3d.platform.cursor.CursorType;
import com.mojang.blaze3d.platform.cursor.CursorTypes;

/**
 * The game window: a framebuffer size in device pixels and a GUI scale. No native window is opened;
 * {@link #handle()} is 0. Holds the selected cursor and the keyboard keys held down.
 */
public final class Window {
    private int width;
    private int height;
    private int guiScaleSetting;
    private int guiScale;
    private int guiScaledWidth;
    private int guiScaledHeight;
    private CursorType cursor = CursorTypes.ARROW;
    private final BitSet keysDown = new BitSet();

    public Window(int width, int height) {
        this.setSize(width, height);
    }

    /** The native window pointer; there is none here. */
    public long handle() {
        return 0L;
    }

    /** Framebuffer width in device pixels. */
    public int getWidth() {
        return this.width;
    }

    /** Framebuffer height in device pixels. */
    public int getHeight() {
        return this.height;
    }

    public int getGuiScale() {
        return this.guiScale;
    }

    public int getGuiScaledWidth() {
        return this.guiScaledWidth;
    }

    public int getGuiScaledHeight() {
        return this.guiScaledHeight;
    }

    /** Sets the framebuffer size and recomputes the GUI scale (the chosen setting is kept). */
    public void setSize(int width, int height) {
        if (width < 1 || height < 1) {
            throw new IllegalArgumentException("Window size must be positive: " + width + "x" + height);
        }
        this.width = width;
        this.height = height;
        this.setGuiScale(this.guiScaleSetting);
    }

    /** Sets the GUI scale; 0 picks the largest scale that keeps at least 320x240 GUI pixels. */
    public void setGuiScale(int setting) {
        if (setting < 0) {
            throw new IllegalArgumentException("GUI scale must be 0 (auto) or positive: " + setting);
        }
        this.guiScaleSetting = setting;
        this.guiScale = this.calculateScale(setting);
        this.guiScaledWidth = ceilDiv(this.width, this.guiScale);
        this.guiScaledHeight = ceilDiv(this.height, this.guiScale);
    }

    /** The largest scale up to {@code setting} (any when 0) leaving at least 320x240 GUI pixels. */
    public int calculateScale(int setting) {
        int scale = 1;
        while (scale != setting && scale < this.width && scale < this.height
                && this.width / (scale + 1) >= 320 && this.height / (scale + 1) >= 240) {
            scale++;
        }
        return scale;
    }

    private static int ceilDiv(int value, int divisor) {
        return (value + divisor - 1) / divisor;
    }

    public void selectCursor(CursorType cursor) {
        this.cursor = cursor == null ? CursorTypes.ARROW : cursor;
    }

    /** The cursor last selected. */
    public CursorType getCursor() {
        return this.cursor;
    }

    /** Records a keyboard key (scancode) as held or released. */
    public void setKeyDown(int key, boolean down) {
        if (key >= 0) {
            this.keysDown.set(key, down);
        }
    }

    public boolean isKeyDown(int key) {
        return key >= 0 && this.keysDown.get(key);
    }
}
