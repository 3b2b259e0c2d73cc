// Host stand-in for Minecraft's net.minecraft.network.codec.StreamCodec: not the real class; only what WalksyLib calls.
package net.minecraft.network.codec;

/** Reads a value from, and writes it to, a buffer of type B. */
public interface StreamCodec<B, V> extends StreamDecoder<B, V>, StreamEncoder<B, V> {
    static <B, V> StreamCodec<B, V> ofMember(StreamMemberEncoder<B, V> encoder, StreamDecoder<B, V> decoder) {
        return new StreamCodec<>() {
            @Override
            public V decode(B input) {
                return decoder.decode(input);
            }

            @Override
            public void encode(B output, V value) {
                encoder.encode(value, output);
            }
        };
    }
}
