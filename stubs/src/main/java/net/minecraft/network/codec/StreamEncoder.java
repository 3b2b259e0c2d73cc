// Host stand-in for Minecraft's net.minecraft.network.codec.StreamEncoder: not the real class; only what WalksyLib calls.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O output, T value);
}
