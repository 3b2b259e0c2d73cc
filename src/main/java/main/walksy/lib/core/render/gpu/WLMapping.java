package main.walksy.lib.core.render.gpu;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;

/** A buffer range mapped for writing; closing it ends the mapping. */
public final class WLMapping implements AutoCloseable {
    private final GpuBuffer.MappedView view;

    WLMapping(GpuBufferSlice slice) {
        this.view = RenderSystem.getDevice().createCommandEncoder().mapBuffer(slice, false, true);
    }

    /** The mapped bytes in native order; position 0 is the start of the range. */
    public ByteBuffer data() {
        return this.view.data().order(ByteOrder.nativeOrder());
    }

    /** A std140 writer from the start of the range. */
    public Std140Writer writer() {
        return new Std140Writer(Std140Builder.intoBuffer(data().position(0)));
    }

    @Override
    public void close() {
        this.view.close();
    }
}
