// Host stand-in for Mojang's renderpearl com.mojang.renderpearl.api.commands.CommandEncoder: not the real class; only what WalksyLib calls.
package com.mojang.renderpearl.api.commands;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.device.GpuDevice;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.nio.ByteBuffer;
import java.util.OptionalDouble;
import java.util.OptionalInt;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

/**
 * Records render passes and carries out the byte-level commands (buffer writes and maps, texture uploads,
 * clears and copies) on the kept bytes. Nothing is rasterised.
 */
public class CommandEncoder {
    @Nullable
    private RenderPass openPass;

    public CommandEncoder(GpuDevice device) {
    }

    public RenderPass createRenderPass(Supplier<String> label, GpuTextureView colorTexture, OptionalInt clearColor) {
        return createRenderPass(label, colorTexture, clearColor, null, OptionalDouble.empty());
    }

    public RenderPass createRenderPass(Supplier<String> label, GpuTextureView colorTexture, OptionalInt clearColor,
                                       @Nullable GpuTextureView depthTexture, OptionalDouble clearDepth) {
        if (this.openPass != null && !this.openPass.isClosed()) {
            throw new IllegalStateException("Close the render pass " + this.openPass.label() + " before opening another");
        }
        if (colorTexture.isClosed() || colorTexture.texture().isClosed()) {
            throw new IllegalStateException("Render pass target " + colorTexture + " is closed");
        }
        if (clearColor.isPresent()) {
            clearColorTexture(colorTexture.texture(), clearColor.getAsInt());
        }
        this.openPass = new RenderPass(label.get(), colorTexture, depthTexture);
        return this.openPass;
    }

    /** Fills every pixel of an RGBA8 texture with {@code argb}; other formats are filled by the colour's low bytes. */
    public void clearColorTexture(GpuTexture texture, int argb) {
        ByteBuffer pixels = texture.pixels();
        int size = texture.getFormat().pixelSize();
        byte[] pixel = size == 4
                ? new byte[] {(byte) (argb >> 16), (byte) (argb >> 8), (byte) argb, (byte) (argb >>> 24)}
                : new byte[] {(byte) (argb >> 16)};
        for (int i = 0; i + size <= pixels.capacity(); i += size) {
            pixels.put(i, pixel, 0, size);
        }
    }

    public GpuBuffer.MappedView mapBuffer(GpuBufferSlice slice, boolean read, boolean write) {
        return new GpuBuffer.MappedView(slice);
    }

    /**
     * Writes {@code width x height} tightly packed pixels from {@code source} into layer {@code layer} at
     * ({@code destX}, {@code destY}) of mip level 0.
     */
    public void writeToTexture(GpuTexture texture, ByteBuffer source, int layer, int destX, int destY, int width, int height) {
        int size = texture.getFormat().pixelSize();
        checkRegion(texture, destX, destY, width, height);
        ByteBuffer pixels = texture.pixels();
        int base = layer * texture.layerSize();
        int rowBytes = width * size;
        for (int row = 0; row < height; row++) {
            int to = base + ((destY + row) * texture.getWidth(0) + destX) * size;
            pixels.put(to, source, source.position() + row * rowBytes, rowBytes);
        }
    }

    /** Copies a region of mip level 0, layer 0, between two textures of the same format. */
    public void copyTextureToTexture(GpuTexture source, GpuTexture destination, int mipLevel, int destX, int destY,
                                     int sourceX, int sourceY, int width, int height) {
        if (source.getFormat() != destination.getFormat()) {
            throw new IllegalArgumentException("Can't copy " + source + " to " + destination + ": formats differ");
        }
        checkRegion(source, sourceX, sourceY, width, height);
        checkRegion(destination, destX, destY, width, height);
        int size = source.getFormat().pixelSize();
        int rowBytes = width * size;
        ByteBuffer from = source.pixels();
        ByteBuffer to = destination.pixels();
        byte[] row = new byte[rowBytes];
        for (int y = 0; y < height; y++) {
            from.get(((sourceY + y) * source.getWidth(0) + sourceX) * size, row);
            to.put(((destY + y) * destination.getWidth(0) + destX) * size, row);
        }
    }

    private static void checkRegion(GpuTexture texture, int x, int y, int width, int height) {
        if (x < 0 || y < 0 || width < 0 || height < 0 || x + width > texture.getWidth(0) || y + height > texture.getHeight(0)) {
            throw new IllegalArgumentException("Region " + x + "," + y + " " + width + "x" + height + " outside " + texture);
        }
    }
}
