package main.walksy.lib.core.render.gpu;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBuffer;

import org.jetbrains.annotations.Nullable;

/** A vertex buffer that grows to what is mapped; drawn by {@link WLPass#drawQuads}. */
public final class WLVertexBuffer {
    private final String label;
    @Nullable
    GpuBuffer buffer;

    WLVertexBuffer(String label) {
        this.label = label;
    }

    /** Maps the first {@code sizeBytes} bytes, replacing the buffer by one at least twice as big when it is too small. */
    public WLMapping map(int sizeBytes) {
        if (this.buffer == null || this.buffer.size() < sizeBytes) {
            long size = this.buffer == null ? sizeBytes : Math.max(sizeBytes, this.buffer.size() * 2);
            if (this.buffer != null) this.buffer.close();
            this.buffer = RenderSystem.getDevice().createBuffer(() -> this.label,
                    GpuBuffer.USAGE_VERTEX | GpuBuffer.USAGE_MAP_WRITE, size);
        }
        return new WLMapping(this.buffer.slice(0, sizeBytes));
    }
}
