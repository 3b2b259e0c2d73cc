// Host stand-in for Minecraft's net.minecraft.network.codec.StreamDecoder: not the real class; only what WalksyLib calls.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I input);
}
