package main.walksy.lib.core.render.gpu;

import com.mojang.renderpearl.api.buffers.GpuBuffer;

/** A uniform block's buffer, rewritten through {@link #map()} and bound by {@link WLPass#uniform}. */
public final class WLUniformBuffer {
    final GpuBuffer buffer;

    WLUniformBuffer(GpuBuffer buffer) {
        this.buffer = buffer;
    }

    public WLMapping map() {
        return new WLMapping(this.buffer.slice());
    }
}
