/*
 * Accumulates the axis-aligned bound of points given in GUI coordinates and converts it to a
 * padded rectangle in device pixels with a bottom-left origin. reset puts the bound into an
 * inverted empty state, add grows it, and toDeviceRect reads it. An instance can be reused by
 * calling reset between uses.
 */
package main.walksy.lib.core.render;

import org.jetbrains.annotations.Nullable;

/**
 * A reusable tight bound of submitted overlay geometry in GUI points.
 */
public final class OverlayBounds {

    private float left;
    private float top;
    private float right;
    private float bottom;
    private boolean any;

    public OverlayBounds() {
        this.reset();
    }

    public void reset() {
        // Inverted extremes make the first add set all four sides; any marks emptiness explicitly.
        this.left = Float.MAX_VALUE;
        this.top = Float.MAX_VALUE;
        this.right = -Float.MAX_VALUE;
        this.bottom = -Float.MAX_VALUE;
        this.any = false;
    }

    public void add(float x, float y) {
        // The min and max checks are independent, so a single point sets both left and right to x.
        if (x < this.left) {
            this.left = x;
        }

        if (x > this.right) {
            this.right = x;
        }

        if (y < this.top) {
            this.top = y;
        }

        if (y > this.bottom) {
            this.bottom = y;
        }

        this.any = true;
    }

    public boolean isEmpty() {
        return !this.any;
    }

    /**
     * The margin-expanded bound in device pixels, bottom-left origin ({@code [minX, minY, maxX, maxY]});
     * {@code null} if empty.
     */
    @Nullable
    public float[] toDeviceRect() {
        if (!this.any) {
            return null;
        }

        float scaleX = DevicePixels.perLogicalX();
        float scaleY = DevicePixels.perLogicalY();
        int fbH = WLRenderSystem.targetHeight();

        // Each side grows by one logical unit in device pixels plus one; at scale 2 that is 3
        // pixels.
        float padX = scaleX + 1F;
        float padY = scaleY + 1F;
        // Y is flipped against the framebuffer height, so bottom gives minY and top gives maxY.
        // For example, fbH 480, scale 2, top 10 and bottom 20 give minY 480 - 40 - 3 = 437 and
        // maxY 480 - 20 + 3 = 463.
        return new float[] {
            this.left * scaleX - padX,
            fbH - this.bottom * scaleY - padY,
            this.right * scaleX + padX,
            fbH - this.top * scaleY + padY
        };
    }
}
