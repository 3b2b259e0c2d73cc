// Host stand-in for Minecraft's net.minecraft.resources.RegistryOps: not the real class; only what WalksyLib calls.
package net.minecraft.resources;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.HolderLookup;

/** A format's ops that also carry registries, so codecs can resolve registry entries by id. */
public final class RegistryOps<T> implements DynamicOps<T> {
    private final DynamicOps<T> delegate;
    private final HolderLookup.Provider lookupProvider;

    private RegistryOps(DynamicOps<T> delegate, HolderLookup.Provider lookupProvider) {
        this.delegate = delegate;
        this.lookupProvider = lookupProvider;
    }

    public static <T> RegistryOps<T> create(DynamicOps<T> delegate, HolderLookup.Provider lookupProvider) {
        return new RegistryOps<>(delegate instanceof RegistryOps<T> ops ? ops.delegate : delegate, lookupProvider);
    }

    public DynamicOps<T> delegate() {
        return this.delegate;
    }

    public HolderLookup.Provider lookupProvider() {
        return this.lookupProvider;
    }

    @Override
    public DataResult<Number> getNumberValue(T input) {
        return this.delegate.getNumberValue(input);
    }

    @Override
    public String toString() {
        return "RegistryOps[" + this.delegate + "]";
    }
}
