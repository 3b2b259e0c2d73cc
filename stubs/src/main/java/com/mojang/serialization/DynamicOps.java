// Host stand-in for Mojang's com.mojang.serialization.DynamicOps: not the real interface; only what WalksyLib calls.
package com.mojang.serialization;

// How one serialized form (e.g. NBT tags) is read; implemented by the format's ops.
public interface DynamicOps<T> {
    DataResult<Number> getNumberValue(T input);
}
