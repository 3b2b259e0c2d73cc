// Host stand-in for Mojang's renderpearl com.mojang.renderpearl.api.buffers.GpuBufferSlice: not the real class; only what WalksyLib calls.
package com.mojang.renderpearl.api.buffers;

/** A byte range of a buffer. */
public record GpuBufferSlice(GpuBuffer buffer, long offset, long length) {
    public GpuBufferSlice {
        if (offset < 0 || length < 0 || offset + length > buffer.size()) {
            throw new IndexOutOfBoundsException("Slice " + offset + "+" + length + " outside " + buffer);
        }
    }
}
