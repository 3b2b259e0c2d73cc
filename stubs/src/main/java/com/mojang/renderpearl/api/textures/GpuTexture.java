// Host stand-in for Mojang's renderpearl com.mojang.renderpearl.api.textures.GpuTexture: not the real class; only what WalksyLib calls.
package com.mojang.renderpearl.api.textures;

import java.nio.ByteBuffer;

/**
 * A texture of the given size and format. Nothing is uploaded anywhere: the pixels written to it (uploads,
 * clears, copies) are kept in a byte buffer, allocated on the first write, one tightly packed image per
 * layer for mip level 0.
 */
public class GpuTexture implements AutoCloseable {
    public static final int USAGE_COPY_DST = 1;
    public static final int USAGE_COPY_SRC = 2;
    public static final int USAGE_TEXTURE_BINDING = 4;
    public static final int USAGE_RENDER_ATTACHMENT = 8;

    private final String label;
    private final TextureFormat format;
    private final int width;
    private final int height;
    private final int depthOrLayers;
    private final int mipLevels;
    private ByteBuffer pixels;
    private boolean closed;

    public GpuTexture(String label, int usage, TextureFormat format, int width, int height, int depthOrLayers, int mipLevels) {
        if (width < 1 || height < 1 || depthOrLayers < 1 || mipLevels < 1) {
            throw new IllegalArgumentException("Texture " + label + " has an empty size: " + width + "x" + height
                    + "x" + depthOrLayers + ", " + mipLevels + " mip levels");
        }
        this.label = label;
        this.format = format;
        this.width = width;
        this.height = height;
        this.depthOrLayers = depthOrLayers;
        this.mipLevels = mipLevels;
    }

    public String getLabel() {
        return this.label;
    }

    public TextureFormat getFormat() {
        return this.format;
    }

    public int getWidth(int mipLevel) {
        return Math.max(1, this.width >> mipLevel);
    }

    public int getHeight(int mipLevel) {
        return Math.max(1, this.height >> mipLevel);
    }

    public int getMipLevels() {
        return this.mipLevels;
    }

    /** Bytes of one layer at mip level 0. */
    public int layerSize() {
        return this.width * this.height * this.format.pixelSize();
    }

    /** The kept pixels of every layer at mip level 0 (allocated, zeroed, on first use); position 0 = first byte. */
    public ByteBuffer pixels() {
        if (this.closed) {
            throw new IllegalStateException("Texture " + this.label + " is closed");
        }
        if (this.pixels == null) {
            this.pixels = ByteBuffer.allocate(layerSize() * this.depthOrLayers);
        }
        return this.pixels;
    }

    public boolean isClosed() {
        return this.closed;
    }

    @Override
    public void close() {
        this.closed = true;
        this.pixels = null;
    }

    @Override
    public String toString() {
        return "GpuTexture[" + this.label + ", " + this.format + " " + this.width + "x" + this.height + "]";
    }
}
