// Host stand-in for Mojang's blaze3d com.mojang.blaze3d.platform.NativeImage: not the real class; only what WalksyLib calls.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** An image held as an int array of ARGB pixels, row by row. Reads PNG only. */
public final class NativeImage implements AutoCloseable {
    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};

    private final Format format;
    private final int width;
    private final int height;
    private int[] pixels;

    public NativeImage(int width, int height, boolean useCalloc) {
        this(Format.RGBA, width, height, useCalloc);
    }

    public NativeImage(Format format, int width, int height, boolean useCalloc) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("Invalid texture size: " + width + "x" + height);
        }
        this.format = format;
        this.width = width;
        this.height = height;
        // The format and useCalloc are ignored, so every format stores one int per pixel in a
        // zero-filled Java array, where the game keeps native memory sized by the format.
        this.pixels = new int[width * height];
    }

    public static NativeImage read(InputStream stream) throws IOException {
        return read(stream.readAllBytes());
    }

    public static NativeImage read(byte[] bytes) throws IOException {
        if (bytes.length < PNG_SIGNATURE.length
                || !Arrays.equals(Arrays.copyOf(bytes, PNG_SIGNATURE.length), PNG_SIGNATURE)) {
            throw new IOException("Bad PNG Signature");
        }
        BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(bytes));
        if (decoded == null) {
            throw new IOException("Could not load image: unreadable PNG");
        }
        NativeImage image = new NativeImage(Format.RGBA, decoded.getWidth(), decoded.getHeight(), false);
        decoded.getRGB(0, 0, image.width, image.height, image.pixels, 0, image.width);
        return image;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    /** The pixel at (x, y) as ARGB. */
    public int getPixel(int x, int y) {
        // No format check is made here, while the game's getPixel throws IllegalArgumentException
        // for an image that is not RGBA.
        return this.pixels()[this.index(x, y)];
    }

    /** Sets the pixel at (x, y) from ARGB. */
    public void setPixel(int x, int y, int argb) {
        this.pixels()[this.index(x, y)] = argb;
    }

    public void setPixelABGR(int x, int y, int abgr) {
        this.setPixel(x, y, swapRedBlue(abgr));
    }

    /** A copy of every pixel as ABGR, row by row. */
    public int[] getPixelsABGR() {
        int[] source = this.pixels();
        int[] out = new int[source.length];
        for (int i = 0; i < source.length; i++) {
            out[i] = swapRedBlue(source[i]);
        }
        return out;
    }

    public void fillRect(int x, int y, int width, int height, int argb) {
        for (int row = y; row < y + height; row++) {
            for (int col = x; col < x + width; col++) {
                this.setPixel(col, row, argb);
            }
        }
    }

    /** Copies every pixel of an image of the same size. */
    public void copyFrom(NativeImage other) {
        if (other.width != this.width || other.height != this.height) {
            throw new IllegalArgumentException("Image sizes differ: " + other.width + "x" + other.height
                    + " into " + this.width + "x" + this.height);
        }
        System.arraycopy(other.pixels(), 0, this.pixels(), 0, this.pixels.length);
    }

    @Override
    public void close() {
        // This drops the array instead of freeing native memory, so any later pixel access throws
        // IllegalStateException.
        this.pixels = null;
    }

    @Override
    public String toString() {
        return "NativeImage[" + this.format + " " + this.width + "x" + this.height + "]";
    }

    private int[] pixels() {
        if (this.pixels == null) {
            throw new IllegalStateException("Image is not allocated.");
        }
        return this.pixels;
    }

    private int index(int x, int y) {
        if (x < 0 || x >= this.width || y < 0 || y >= this.height) {
            throw new IllegalArgumentException(String.format("(%s, %s) outside of image bounds (%s, %s)",
                    x, y, this.width, this.height));
        }
        return y * this.width + x;
    }

    private static int swapRedBlue(int color) {
        return (color & 0xFF00FF00) | (color & 0x00FF0000) >>> 16 | (color & 0x000000FF) << 16;
    }

    public enum Format {
        RGBA,
        RGB,
        LUMINANCE_ALPHA,
        LUMINANCE
    }
}
