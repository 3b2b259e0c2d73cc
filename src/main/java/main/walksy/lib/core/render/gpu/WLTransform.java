package main.walksy.lib.core.render.gpu;

import com.mojang.renderpearl.api.buffers.GpuBufferSlice;

/** A written "DynamicTransforms" uniform block, bound by {@link WLPass#transforms}. */
public record WLTransform(GpuBufferSlice slice) {
}
