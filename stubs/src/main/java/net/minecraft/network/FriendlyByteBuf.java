// Host stand-in for Minecraft's net.minecraft.network.FriendlyByteBuf: not the real class; only what WalksyLib calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

/**
 * Holds a netty {@link ByteBuf} and adds the game's wire formats: VarInts and UTF-8 strings prefixed by their
 * byte length. The plain buffer calls the project makes go to the held buffer.
 */
public class FriendlyByteBuf {
    public static final int DEFAULT_MAX_STRING_LENGTH = 32767;
    private static final int MAX_VARINT_BYTES = 5;

    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    /** Seven bits per byte, low bits first; the high bit marks that another byte follows. */
    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            this.source.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        this.source.writeByte(value);
        return this;
    }

    public int readVarInt() {
        int value = 0;
        int bytes = 0;
        byte current;
        do {
            current = this.source.readByte();
            value |= (current & 0x7F) << bytes++ * 7;
            if (bytes > MAX_VARINT_BYTES) throw new IllegalStateException("VarInt too big");
        } while ((current & 0x80) != 0);
        return value;
    }

    public FriendlyByteBuf writeUtf(String text) {
        return this.writeUtf(text, DEFAULT_MAX_STRING_LENGTH);
    }

    /** VarInt byte length, then the UTF-8 bytes. Throws when the text is longer than {@code maxLength} chars. */
    public FriendlyByteBuf writeUtf(String text, int maxLength) {
        if (text.length() > maxLength) {
            // Minecraft throws netty's EncoderException for an oversized string, while this stub
            // throws IllegalArgumentException.
            throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        int maxBytes = maxEncodedBytes(maxLength);
        if (bytes.length > maxBytes) {
            throw new IllegalArgumentException("String too big (was " + bytes.length + " bytes encoded, max " + maxBytes + ")");
        }
        this.writeVarInt(bytes.length);
        this.source.writeBytes(bytes);
        return this;
    }

    /** Reads a string written by {@link #writeUtf}; throws when it is longer than {@code maxLength} chars. */
    public String readUtf(int maxLength) {
        int maxBytes = maxEncodedBytes(maxLength);
        int length = this.readVarInt();
        if (length > maxBytes) {
            // Failed reads throw IllegalStateException here, while Minecraft's reader throws
            // netty's DecoderException.
            throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + maxBytes + ")");
        }
        if (length < 0) {
            throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
        }
        if (length > this.source.readableBytes()) {
            throw new IllegalStateException("Not enough bytes in buffer, expected " + length + ", but got " + this.source.readableBytes());
        }
        String text = this.source.toString(this.source.readerIndex(), length, StandardCharsets.UTF_8);
        this.source.skipBytes(length);
        if (text.length() > maxLength) {
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + text.length() + " > " + maxLength + ")");
        }
        return text;
    }

    private static int maxEncodedBytes(int maxChars) {
        long bytes = (long) maxChars * 3L;
        return (int) Math.min(bytes, Integer.MAX_VALUE);
    }

    // ---- plain ByteBuf calls, forwarded to the held buffer

    public int readableBytes() {
        return this.source.readableBytes();
    }

    public boolean isReadable() {
        return this.source.isReadable();
    }

    public boolean readBoolean() {
        return this.source.readBoolean();
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        this.source.writeBoolean(value);
        return this;
    }

    public FriendlyByteBuf readBytes(byte[] into) {
        this.source.readBytes(into);
        return this;
    }

    public FriendlyByteBuf writeBytes(byte[] bytes) {
        this.source.writeBytes(bytes);
        return this;
    }

    /** Moves {@code from}'s readable bytes into this buffer, as {@link ByteBuf#writeBytes(ByteBuf)} does. */
    public FriendlyByteBuf writeBytes(FriendlyByteBuf from) {
        this.source.writeBytes(from.source);
        return this;
    }

    public FriendlyByteBuf skipBytes(int length) {
        this.source.skipBytes(length);
        return this;
    }

    public ByteBuf readSlice(int length) {
        return this.source.readSlice(length);
    }

    public boolean release() {
        return this.source.release();
    }
}
