// Host stand-in for Mojang's renderpearl com.mojang.renderpearl.api.buffers.GpuBuffer: not the real class; only what WalksyLib calls.
package com.mojang.renderpearl.api.buffers;

import java.nio.ByteBuffer;

/** A buffer of the given size whose bytes are kept in memory: what is written can be read back. */
public class GpuBuffer implements AutoCloseable {
    public static final int USAGE_MAP_WRITE = 2;
    public static final int USAGE_VERTEX = 32;
    public static final int USAGE_INDEX = 64;
    public static final int USAGE_UNIFORM = 128;

    private final String label;
    private final ByteBuffer storage;
    private boolean closed;

    public GpuBuffer(String label, int usage, long size) {
        if (size < 0 || size > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("Buffer " + label + " has an invalid size: " + size);
        }
        this.label = label;
        this.storage = ByteBuffer.allocate((int) size);
    }

    public String getLabel() {
        return this.label;
    }

    public long size() {
        return this.storage.capacity();
    }

    public GpuBufferSlice slice() {
        return new GpuBufferSlice(this, 0, size());
    }

    public GpuBufferSlice slice(long offset, long length) {
        return new GpuBufferSlice(this, offset, length);
    }

    /** A view of {@code length} bytes at {@code offset} sharing this buffer's storage; position 0 = offset. */
    public ByteBuffer view(long offset, long length) {
        if (this.closed) {
            throw new IllegalStateException("Buffer " + this.label + " is closed");
        }
        if (offset < 0 || length < 0 || offset + length > size()) {
            throw new IndexOutOfBoundsException("Range " + offset + "+" + length + " outside buffer " + this.label + " of " + size() + " bytes");
        }
        return this.storage.duplicate().clear().position((int) offset).limit((int) (offset + length)).slice();
    }

    @Override
    public void close() {
        this.closed = true;
    }

    @Override
    public String toString() {
        return "GpuBuffer[" + this.label + ", " + size() + " bytes]";
    }

    /** A mapped range of a buffer: writes to {@link #data()} land in the buffer. */
    public static final class MappedView implements AutoCloseable {
        private final GpuBufferSlice slice;
        private final ByteBuffer data;
        private boolean closed;

        public MappedView(GpuBufferSlice slice) {
            this.slice = slice;
            this.data = slice.buffer().view(slice.offset(), slice.length());
        }

        public ByteBuffer data() {
            if (this.closed) {
                throw new IllegalStateException("Mapping of " + this.slice.buffer().getLabel() + " is closed");
            }
            return this.data;
        }

        @Override
        public void close() {
            this.closed = true;
        }
    }
}
