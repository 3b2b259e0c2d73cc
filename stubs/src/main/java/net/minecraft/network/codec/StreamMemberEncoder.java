// Host stand-in for Minecraft's net.minecraft.network.codec.StreamMemberEncoder: not the real class; only what WalksyLib calls.
package net.minecraft.network.codec;

/** An encoder written as a method of the value ({@code value.write(buffer)}). */
@FunctionalInterface
public interface StreamMemberEncoder<O, T> {
    void encode(T value, O output);
}
