// Host stand-in for Mojang's com.mojang.serialization.Codec: not the real interface; only what WalksyLib calls.
package com.mojang.serialization;

// Turns A into a serialized form T and back, through the format's ops.
public interface Codec<A> {
    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);
}
