// Host stand-in for Mojang's renderpearl com.mojang.renderpearl.api.textures.GpuSampler: not the real class; only what WalksyLib calls.
package com.mojang.renderpearl.api.textures;

import java.util.OptionalDouble;

/** Sampling settings; holds what it was created with. */
public class GpuSampler implements AutoCloseable {
    private final AddressMode addressModeU;
    private final AddressMode addressModeV;
    private final FilterMode minFilter;
    private final FilterMode magFilter;

    /**
     * Drops maxAnisotropy and maxLod and keeps only the address and filter modes, while the
     * library's sampler applies both.
     */
    public GpuSampler(AddressMode addressModeU, AddressMode addressModeV, FilterMode minFilter, FilterMode magFilter,
                      int maxAnisotropy, OptionalDouble maxLod) {
        this.addressModeU = addressModeU;
        this.addressModeV = addressModeV;
        this.minFilter = minFilter;
        this.magFilter = magFilter;
    }

    public AddressMode getAddressModeU() {
        return this.addressModeU;
    }

    public AddressMode getAddressModeV() {
        return this.addressModeV;
    }

    /**
     * Releases nothing here, while the library's sampler frees its GPU sampler object on close.
     */
    @Override
    public void close() {
    }

    @Override
    public String toString() {
        return "GpuSampler[" + this.addressModeU + "/" + this.addressModeV + ", " + this.minFilter + "/" + this.magFilter + "]";
    }
}
