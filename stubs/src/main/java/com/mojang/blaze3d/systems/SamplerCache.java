// Host stand-in for Mojang's blaze3d com.mojang.blaze3d.systems.SamplerCache: not the real class; only what WalksyLib calls.
package com.mojang.blaze3d.systems;

import com.mojang.renderpearl.api.textures.AddressMode;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuSampler;

import java.util.HashMap;
import java.util.Map;
import java.util.OptionalDouble;

/** One shared sampler per combination of address modes, filters and mipmapping, created on first request. */
public final class SamplerCache {
    private final Map<Key, GpuSampler> samplers = new HashMap<>();

    public GpuSampler getSampler(AddressMode addressModeU, AddressMode addressModeV, FilterMode minFilter,
                                 FilterMode magFilter, boolean useMipmaps) {
        return this.samplers.computeIfAbsent(new Key(addressModeU, addressModeV, minFilter, magFilter, useMipmaps),
                key -> RenderSystem.getDevice().createSampler(addressModeU, addressModeV, minFilter, magFilter, 1,
                        useMipmaps ? OptionalDouble.empty() : OptionalDouble.of(0.0)));
    }

    public GpuSampler getRepeat(FilterMode filter) {
        return getRepeat(filter, false);
    }

    public GpuSampler getRepeat(FilterMode filter, boolean useMipmaps) {
        return getSampler(AddressMode.REPEAT, AddressMode.REPEAT, filter, filter, useMipmaps);
    }

    public GpuSampler getClampToEdge(FilterMode filter) {
        return getClampToEdge(filter, false);
    }

    public GpuSampler getClampToEdge(FilterMode filter, boolean useMipmaps) {
        return getSampler(AddressMode.CLAMP_TO_EDGE, AddressMode.CLAMP_TO_EDGE, filter, filter, useMipmaps);
    }

    private record Key(AddressMode u, AddressMode v, FilterMode min, FilterMode mag, boolean mipmaps) {
    }
}
