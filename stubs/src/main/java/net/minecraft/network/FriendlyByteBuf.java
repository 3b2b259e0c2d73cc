// Host stand-in for Minecraft's net.minecraft.network.FriendlyByteBuf: not the real class; only what WalksyLib calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

import net.minecraft.resources.Identifier;

/**
 * A netty {@link ByteBuf} wrapper adding the game's wire formats: VarInt/VarLong and UTF-8 strings
 * prefixed by their byte length. Every plain ByteBuf call goes to the wrapped buffer.
 */
public class FriendlyByteBuf extends ByteBuf {
    public static final int DEFAULT_MAX_STRING_LENGTH = 32767;
    private static final int MAX_VARINT_BYTES = 5;
    private static final int MAX_VARLONG_BYTES = 10;

    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    /** Number of bytes {@code value} takes as a VarInt. */
    public static int getVarIntSize(int value) {
        for (int bytes = 1; bytes < MAX_VARINT_BYTES; bytes++) {
            if ((value & -1 << bytes * 7) == 0) return bytes;
        }
        return MAX_VARINT_BYTES;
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

    public FriendlyByteBuf writeVarLong(long value) {
        while ((value & ~0x7FL) != 0L) {
            this.source.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        this.source.writeByte((int) value);
        return this;
    }

    public long readVarLong() {
        long value = 0L;
        int bytes = 0;
        byte current;
        do {
            current = this.source.readByte();
            value |= (long) (current & 0x7F) << bytes++ * 7;
            if (bytes > MAX_VARLONG_BYTES) throw new IllegalStateException("VarLong too big");
        } while ((current & 0x80) != 0);
        return value;
    }

    public FriendlyByteBuf writeUtf(String text) {
        return this.writeUtf(text, DEFAULT_MAX_STRING_LENGTH);
    }

    /** VarInt byte length, then the UTF-8 bytes. Throws when the text is longer than {@code maxLength} chars. */
    public FriendlyByteBuf writeUtf(String text, int maxLength) {
        if (text.length() > maxLength) {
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

    public String readUtf() {
        return this.readUtf(DEFAULT_MAX_STRING_LENGTH);
    }

    /** Reads a string written by {@link #writeUtf}; throws when it is longer than {@code maxLength} chars. */
    public String readUtf(int maxLength) {
        int maxBytes = maxEncodedBytes(maxLength);
        int length = this.readVarInt();
        if (length > maxBytes) {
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

    public FriendlyByteBuf writeIdentifier(Identifier id) {
        return this.writeUtf(id.toString());
    }

    public Identifier readIdentifier() {
        return Identifier.parse(this.readUtf(DEFAULT_MAX_STRING_LENGTH));
    }

    public FriendlyByteBuf writeByteArray(byte[] bytes) {
        this.writeVarInt(bytes.length);
        this.source.writeBytes(bytes);
        return this;
    }

    public byte[] readByteArray() {
        return this.readByteArray(this.source.readableBytes());
    }

    public byte[] readByteArray(int maxLength) {
        int length = this.readVarInt();
        if (length < 0 || length > maxLength) {
            throw new IllegalStateException("ByteArray with size " + length + " is bigger than allowed " + maxLength);
        }
        byte[] bytes = new byte[length];
        this.source.readBytes(bytes);
        return bytes;
    }

    // ---- plain ByteBuf calls, forwarded to the wrapped buffer (a call that returns the wrapped buffer returns this wrapper)

    @Override
    public io.netty.buffer.ByteBufAllocator alloc() {
        return this.source.alloc();
    }

    @Override
    public int arrayOffset() {
        return this.source.arrayOffset();
    }

    @Override
    public byte[] array() {
        return this.source.array();
    }

    @Override
    public ByteBuf asReadOnly() {
        ByteBuf r = this.source.asReadOnly();
        return r == this.source ? this : r;
    }

    @Override
    public int bytesBefore(byte a0) {
        return this.source.bytesBefore(a0);
    }

    @Override
    public int bytesBefore(int a0, byte a1) {
        return this.source.bytesBefore(a0, a1);
    }

    @Override
    public int bytesBefore(int a0, int a1, byte a2) {
        return this.source.bytesBefore(a0, a1, a2);
    }

    @Override
    public int capacity() {
        return this.source.capacity();
    }

    @Override
    public ByteBuf capacity(int a0) {
        ByteBuf r = this.source.capacity(a0);
        return r == this.source ? this : r;
    }

    @Override
    public ByteBuf clear() {
        ByteBuf r = this.source.clear();
        return r == this.source ? this : r;
    }

    @Override
    public int compareTo(ByteBuf a0) {
        return this.source.compareTo(a0);
    }

    @Override
    public ByteBuf copy() {
        ByteBuf r = this.source.copy();
        return r == this.source ? this : r;
    }

    @Override
    public ByteBuf copy(int a0, int a1) {
        ByteBuf r = this.source.copy(a0, a1);
        return r == this.source ? this : r;
    }

    @Override
    public ByteBuf discardReadBytes() {
        ByteBuf r = this.source.discardReadBytes();
        return r == this.source ? this : r;
    }

    @Override
    public ByteBuf discardSomeReadBytes() {
        ByteBuf r = this.source.discardSomeReadBytes();
        return r == this.source ? this : r;
    }

    @Override
    public ByteBuf duplicate() {
        ByteBuf r = this.source.duplicate();
        return r == this.source ? this : r;
    }

    @Override
    public int ensureWritable(int a0, boolean a1) {
        return this.source.ensureWritable(a0, a1);
    }

    @Override
    public ByteBuf ensureWritable(int a0) {
        ByteBuf r = this.source.ensureWritable(a0);
        return r == this.source ? this : r;
    }

    @Override
    public boolean equals(Object a0) {
        return this == a0 || this.source.equals(a0 instanceof FriendlyByteBuf f ? f.source : a0);
    }

    @Override
    public int forEachByteDesc(int a0, int a1, io.netty.util.ByteProcessor a2) {
        return this.source.forEachByteDesc(a0, a1, a2);
    }

    @Override
    public int forEachByteDesc(io.netty.util.ByteProcessor a0) {
        return this.source.forEachByteDesc(a0);
    }

    @Override
    public int forEachByte(int a0, int a1, io.netty.util.ByteProcessor a2) {
        return this.source.forEachByte(a0, a1, a2);
    }

    @Override
    public int forEachByte(io.netty.util.ByteProcessor a0) {
        return this.source.forEachByte(a0);
    }

    @Override
    public boolean getBoolean(int a0) {
        return this.source.getBoolean(a0);
    }

    @Override
    public byte getByte(int a0) {
        return this.source.getByte(a0);
    }

    @Override
    public ByteBuf getBytes(int a0, byte[] a1, int a2, int a3) {
        ByteBuf r = this.source.getBytes(a0, a1, a2, a3);
        return r == this.source ? this : r;
    }

    @Override
    public ByteBuf getBytes(int a0, byte[] a1) {
        ByteBuf r = this.source.getBytes(a0, a1);
        return r == this.source ? this : r;
    }

    @Override
    public ByteBuf getBytes(int a0, ByteBuf a1, int a2, int a3) {
        ByteBuf r = this.source.getBytes(a0, a1, a2, a3);
        return r == this.source ? this : r;
    }

    @Override
    public ByteBuf getBytes(int a0, ByteBuf a1, int a2) {
        ByteBuf r = this.source.getBytes(a0, a1, a2);
        return r == this.source ? this : r;
    }

    @Override
    public ByteBuf getBytes(int a0, ByteBuf a1) {
        ByteBuf r = this.source.getBytes(a0, a1);
        return r == this.source ? this : r;
    }

    @Override
    public ByteBuf getBytes(int a0, java.io.OutputStream a1, int a2) throws java.io.IOException {
        ByteBuf r = this.source.getBytes(a0, a1, a2);
        return r == this.source ? this : r;
    }

    @Override
    public ByteBuf getBytes(int a0, java.nio.ByteBuffer a1) {
        ByteBuf r = this.source.getBytes(a0, a1);
        return r == this.source ? this : r;
    }

    @Override
    public int getBytes(int a0, java.nio.channels.FileChannel a1, long a2, int a3) throws java.io.IOException {
        return this.source.getBytes(a0, a1, a2, a3);
    }

    @Override
    public int getBytes(int a0, java.nio.channels.GatheringByteChannel a1, int a2) throws java.io.IOException {
        return this.source.getBytes(a0, a1, a2);
    }

    @Override
    public CharSequence getCharSequence(int a0, int a1, java.nio.charset.Charset a2) {
        return this.source.getCharSequence(a0, a1, a2);
    }

    @Override
    public char getChar(int a0) {
        return this.source.getChar(a0);
    }

    @Override
    public double getDouble(int a0) {
        return this.source.getDouble(a0);
    }

    @Override
    public float getFloat(int a0) {
        return this.source.getFloat(a0);
    }

    @Override
    public int getIntLE(int a0) {
        return this.source.getIntLE(a0);
    }

    @Override
    public int getInt(int a0) {
        return this.source.getInt(a0);
    }

    @Override
    public long getLongLE(int a0) {
        return this.source.getLongLE(a0);
    }

    @Override
    public long getLong(int a0) {
        return this.source.getLong(a0);
    }

    @Override
    public int getMediumLE(int a0) {
        return this.source.getMediumLE(a0);
    }

    @Override
    public int getMedium(int a0) {
        return this.source.getMedium(a0);
    }

    @Override
    public short getShortLE(int a0) {
        return this.source.getShortLE(a0);
    }

    @Override
    public short getShort(int a0) {
        return this.source.getShort(a0);
    }

    @Override
    public short getUnsignedByte(int a0) {
        return this.source.getUnsignedByte(a0);
    }

    @Override
    public long getUnsignedIntLE(int a0) {
        return this.source.getUnsignedIntLE(a0);
    }

    @Override
    public long getUnsignedInt(int a0) {
        return this.source.getUnsignedInt(a0);
    }

    @Override
    public int getUnsignedMediumLE(int a0) {
        return this.source.getUnsignedMediumLE(a0);
    }

    @Override
    public int getUnsignedMedium(int a0) {
        return this.source.getUnsignedMedium(a0);
    }

    @Override
    public int getUnsignedShortLE(int a0) {
        return this.source.getUnsignedShortLE(a0);
    }

    @Override
    public int getUnsignedShort(int a0) {
        return this.source.getUnsignedShort(a0);
    }

    @Override
    public boolean hasArray() {
        return this.source.hasArray();
    }

    @Override
    public boolean hasMemoryAddress() {
        return this.source.hasMemoryAddress();
    }

    @Override
    public int hashCode() {
        return this.source.hashCode();
    }

    @Override
    public int indexOf(int a0, int a1, byte a2) {
        return this.source.indexOf(a0, a1, a2);
    }

    @Override
    public java.nio.ByteBuffer internalNioBuffer(int a0, int a1) {
        return this.source.internalNioBuffer(a0, a1);
    }

    @Override
    public boolean isDirect() {
        return this.source.isDirect();
    }

    @Override
    public boolean isReadOnly() {
        return this.source.isReadOnly();
    }

    @Override
    public boolean isReadable() {
        return this.source.isReadable();
    }

    @Override
    public boolean isReadable(int a0) {
        return this.source.isReadable(a0);
    }

    @Override
    public boolean isWritable() {
        return this.source.isWritable();
    }

    @Override
    public boolean isWritable(int a0) {
        return this.source.isWritable(a0);
    }

    @Override
    public ByteBuf markReaderIndex() {
        ByteBuf r = this.source.markReaderIndex();
        return r == this.source ? this : r;
    }

    @Override
    public ByteBuf markWriterIndex() {
        ByteBuf r = this.source.markWriterIndex();
        return r == this.source ? this : r;
    }

    @Override
    public int maxCapacity() {
        return this.source.maxCapacity();
    }

    @Override
    public int maxWritableBytes() {
        return this.source.maxWritableBytes();
    }

    @Override
    public long memoryAddress() {
        return this.source.memoryAddress();
    }

    @Override
    public int nioBufferCount() {
        return this.source.nioBufferCount();
    }

    @Override
    public java.nio.ByteBuffer nioBuffer() {
        return this.source.nioBuffer();
    }

    @Override
    public java.nio.ByteBuffer nioBuffer(int a0, int a1) {
        return this.source.nioBuffer(a0, a1);
    }

    @Override
    public java.nio.ByteBuffer[] nioBuffers() {
        return this.source.nioBuffers();
    }

    @Override
    public java.nio.ByteBuffer[] nioBuffers(int a0, int a1) {
        return this.source.nioBuffers(a0, a1);
    }

    @Override
    public java.nio.ByteOrder order() {
        return this.source.order();
    }

    @Override
    public ByteBuf order(java.nio.ByteOrder a0) {
        ByteBuf r = this.source.order(a0);
        return r == this.source ? this : r;
    }

    @Override
    public boolean readBoolean() {
        return this.source.readBoolean();
    }

    @Override
    public byte readByte() {
        return this.source.readByte();
    }

    @Override
    public ByteBuf readBytes(byte[] a0, int a1, int a2) {
        ByteBuf r = this.source.readBytes(a0, a1, a2);
        return r == this.source ? this : r;
    }

    @Override
    public ByteBuf readBytes(byte[] a0) {
        ByteBuf r = this.source.readBytes(a0);
        return r == this.source ? this : r;
    }

    @Override
    public ByteBuf readBytes(ByteBuf a0, int a1, int a2) {
        ByteBuf r = this.source.readBytes(a0, a1, a2);
        return r == this.source ? this : r;
    }

    @Override
    public ByteBuf readBytes(ByteBuf a0, int a1) {
        ByteBuf r = this.source.readBytes(a0, a1);
        return r == this.source ? this : r;
    }

    @Override
    public ByteBuf readBytes(ByteBuf a0) {
        ByteBuf r = this.source.readBytes(a0);
        return r == this.source ? this : r;
    }

    @Override
    public ByteBuf readBytes(java.io.OutputStream a0, int a1) throws java.io.IOException {
        ByteBuf r = this.source.readBytes(a0, a1);
        return r == this.source ? this : r;
    }

    @Override
    public ByteBuf readBytes(java.nio.ByteBuffer a0) {
        ByteBuf r = this.source.readBytes(a0);
        return r == this.source ? this : r;
    }

    @Override
    public int readBytes(java.nio.channels.FileChannel a0, long a1, int a2) throws java.io.IOException {
        return this.source.readBytes(a0, a1, a2);
    }

    @Override
    public ByteBuf readBytes(int a0) {
        ByteBuf r = this.source.readBytes(a0);
        return r == this.source ? this : r;
    }

    @Override
    public int readBytes(java.nio.channels.GatheringByteChannel a0, int a1) throws java.io.IOException {
        return this.source.readBytes(a0, a1);
    }

    @Override
    public CharSequence readCharSequence(int a0, java.nio.charset.Charset a1) {
        return this.source.readCharSequence(a0, a1);
    }

    @Override
    public char readChar() {
        return this.source.readChar();
    }

    @Override
    public double readDouble() {
        return this.source.readDouble();
    }

    @Override
    public float readFloat() {
        return this.source.readFloat();
    }

    @Override
    public int readIntLE() {
        return this.source.readIntLE();
    }

    @Override
    public int readInt() {
        return this.source.readInt();
    }

    @Override
    public long readLongLE() {
        return this.source.readLongLE();
    }

    @Override
    public long readLong() {
        return this.source.readLong();
    }

    @Override
    public int readMediumLE() {
        return this.source.readMediumLE();
    }

    @Override
    public int readMedium() {
        return this.source.readMedium();
    }

    @Override
    public ByteBuf readRetainedSlice(int a0) {
        ByteBuf r = this.source.readRetainedSlice(a0);
        return r == this.source ? this : r;
    }

    @Override
    public short readShortLE() {
        return this.source.readShortLE();
    }

    @Override
    public short readShort() {
        return this.source.readShort();
    }

    @Override
    public ByteBuf readSlice(int a0) {
        ByteBuf r = this.source.readSlice(a0);
        return r == this.source ? this : r;
    }

    @Override
    public short readUnsignedByte() {
        return this.source.readUnsignedByte();
    }

    @Override
    public long readUnsignedIntLE() {
        return this.source.readUnsignedIntLE();
    }

    @Override
    public long readUnsignedInt() {
        return this.source.readUnsignedInt();
    }

    @Override
    public int readUnsignedMediumLE() {
        return this.source.readUnsignedMediumLE();
    }

    @Override
    public int readUnsignedMedium() {
        return this.source.readUnsignedMedium();
    }

    @Override
    public int readUnsignedShortLE() {
        return this.source.readUnsignedShortLE();
    }

    @Override
    public int readUnsignedShort() {
        return this.source.readUnsignedShort();
    }

    @Override
    public int readableBytes() {
        return this.source.readableBytes();
    }

    @Override
    public int readerIndex() {
        return this.source.readerIndex();
    }

    @Override
    public ByteBuf readerIndex(int a0) {
        ByteBuf r = this.source.readerIndex(a0);
        return r == this.source ? this : r;
    }

    @Override
    public int refCnt() {
        return this.source.refCnt();
    }

    @Override
    public boolean release() {
        return this.source.release();
    }

    @Override
    public boolean release(int a0) {
        return this.source.release(a0);
    }

    @Override
    public ByteBuf resetReaderIndex() {
        ByteBuf r = this.source.resetReaderIndex();
        return r == this.source ? this : r;
    }

    @Override
    public ByteBuf resetWriterIndex() {
        ByteBuf r = this.source.resetWriterIndex();
        return r == this.source ? this : r;
    }

    @Override
    public ByteBuf retain() {
        ByteBuf r = this.source.retain();
        return r == this.source ? this : r;
    }

    @Override
    public ByteBuf retain(int a0) {
        ByteBuf r = this.source.retain(a0);
        return r == this.source ? this : r;
    }

    @Override
    public ByteBuf retainedDuplicate() {
        ByteBuf r = this.source.retainedDuplicate();
        return r == this.source ? this : r;
    }

    @Override
    public ByteBuf retainedSlice() {
        ByteBuf r = this.source.retainedSlice();
        return r == this.source ? this : r;
    }

    @Override
    public ByteBuf retainedSlice(int a0, int a1) {
        ByteBuf r = this.source.retainedSlice(a0, a1);
        return r == this.source ? this : r;
    }

    @Override
    public ByteBuf setBoolean(int a0, boolean a1) {
        ByteBuf r = this.source.setBoolean(a0, a1);
        return r == this.source ? this : r;
    }

    @Override
    public ByteBuf setByte(int a0, int a1) {
        ByteBuf r = this.source.setByte(a0, a1);
        return r == this.source ? this : r;
    }

    @Override
    public ByteBuf setBytes(int a0, byte[] a1, int a2, int a3) {
        ByteBuf r = this.source.setBytes(a0, a1, a2, a3);
        return r == this.source ? this : r;
    }

    @Override
    public ByteBuf setBytes(int a0, byte[] a1) {
        ByteBuf r = this.source.setBytes(a0, a1);
        return r == this.source ? this : r;
    }

    @Override
    public ByteBuf setBytes(int a0, ByteBuf a1, int a2, int a3) {
        ByteBuf r = this.source.setBytes(a0, a1, a2, a3);
        return r == this.source ? this : r;
    }

    @Override
    public ByteBuf setBytes(int a0, ByteBuf a1, int a2) {
        ByteBuf r = this.source.setBytes(a0, a1, a2);
        return r == this.source ? this : r;
    }

    @Override
    public ByteBuf setBytes(int a0, ByteBuf a1) {
        ByteBuf r = this.source.setBytes(a0, a1);
        return r == this.source ? this : r;
    }

    @Override
    public int setBytes(int a0, java.io.InputStream a1, int a2) throws java.io.IOException {
        return this.source.setBytes(a0, a1, a2);
    }

    @Override
    public ByteBuf setBytes(int a0, java.nio.ByteBuffer a1) {
        ByteBuf r = this.source.setBytes(a0, a1);
        return r == this.source ? this : r;
    }

    @Override
    public int setBytes(int a0, java.nio.channels.FileChannel a1, long a2, int a3) throws java.io.IOException {
        return this.source.setBytes(a0, a1, a2, a3);
    }

    @Override
    public int setBytes(int a0, java.nio.channels.ScatteringByteChannel a1, int a2) throws java.io.IOException {
        return this.source.setBytes(a0, a1, a2);
    }

    @Override
    public int setCharSequence(int a0, CharSequence a1, java.nio.charset.Charset a2) {
        return this.source.setCharSequence(a0, a1, a2);
    }

    @Override
    public ByteBuf setChar(int a0, int a1) {
        ByteBuf r = this.source.setChar(a0, a1);
        return r == this.source ? this : r;
    }

    @Override
    public ByteBuf setDouble(int a0, double a1) {
        ByteBuf r = this.source.setDouble(a0, a1);
        return r == this.source ? this : r;
    }

    @Override
    public ByteBuf setFloat(int a0, float a1) {
        ByteBuf r = this.source.setFloat(a0, a1);
        return r == this.source ? this : r;
    }

    @Override
    public ByteBuf setIndex(int a0, int a1) {
        ByteBuf r = this.source.setIndex(a0, a1);
        return r == this.source ? this : r;
    }

    @Override
    public ByteBuf setIntLE(int a0, int a1) {
        ByteBuf r = this.source.setIntLE(a0, a1);
        return r == this.source ? this : r;
    }

    @Override
    public ByteBuf setInt(int a0, int a1) {
        ByteBuf r = this.source.setInt(a0, a1);
        return r == this.source ? this : r;
    }

    @Override
    public ByteBuf setLongLE(int a0, long a1) {
        ByteBuf r = this.source.setLongLE(a0, a1);
        return r == this.source ? this : r;
    }

    @Override
    public ByteBuf setLong(int a0, long a1) {
        ByteBuf r = this.source.setLong(a0, a1);
        return r == this.source ? this : r;
    }

    @Override
    public ByteBuf setMediumLE(int a0, int a1) {
        ByteBuf r = this.source.setMediumLE(a0, a1);
        return r == this.source ? this : r;
    }

    @Override
    public ByteBuf setMedium(int a0, int a1) {
        ByteBuf r = this.source.setMedium(a0, a1);
        return r == this.source ? this : r;
    }

    @Override
    public ByteBuf setShortLE(int a0, int a1) {
        ByteBuf r = this.source.setShortLE(a0, a1);
        return r == this.source ? this : r;
    }

    @Override
    public ByteBuf setShort(int a0, int a1) {
        ByteBuf r = this.source.setShort(a0, a1);
        return r == this.source ? this : r;
    }

    @Override
    public ByteBuf setZero(int a0, int a1) {
        ByteBuf r = this.source.setZero(a0, a1);
        return r == this.source ? this : r;
    }

    @Override
    public ByteBuf skipBytes(int a0) {
        ByteBuf r = this.source.skipBytes(a0);
        return r == this.source ? this : r;
    }

    @Override
    public ByteBuf slice() {
        ByteBuf r = this.source.slice();
        return r == this.source ? this : r;
    }

    @Override
    public ByteBuf slice(int a0, int a1) {
        ByteBuf r = this.source.slice(a0, a1);
        return r == this.source ? this : r;
    }

    @Override
    public String toString() {
        return this.source.toString();
    }

    @Override
    public String toString(java.nio.charset.Charset a0) {
        return this.source.toString(a0);
    }

    @Override
    public String toString(int a0, int a1, java.nio.charset.Charset a2) {
        return this.source.toString(a0, a1, a2);
    }

    @Override
    public ByteBuf touch() {
        ByteBuf r = this.source.touch();
        return r == this.source ? this : r;
    }

    @Override
    public ByteBuf touch(Object a0) {
        ByteBuf r = this.source.touch(a0);
        return r == this.source ? this : r;
    }

    @Override
    public ByteBuf unwrap() {
        ByteBuf r = this.source.unwrap();
        return r == this.source ? this : r;
    }

    @Override
    public int writableBytes() {
        return this.source.writableBytes();
    }

    @Override
    public ByteBuf writeBoolean(boolean a0) {
        ByteBuf r = this.source.writeBoolean(a0);
        return r == this.source ? this : r;
    }

    @Override
    public ByteBuf writeByte(int a0) {
        ByteBuf r = this.source.writeByte(a0);
        return r == this.source ? this : r;
    }

    @Override
    public ByteBuf writeBytes(byte[] a0, int a1, int a2) {
        ByteBuf r = this.source.writeBytes(a0, a1, a2);
        return r == this.source ? this : r;
    }

    @Override
    public ByteBuf writeBytes(byte[] a0) {
        ByteBuf r = this.source.writeBytes(a0);
        return r == this.source ? this : r;
    }

    @Override
    public ByteBuf writeBytes(ByteBuf a0, int a1, int a2) {
        ByteBuf r = this.source.writeBytes(a0, a1, a2);
        return r == this.source ? this : r;
    }

    @Override
    public ByteBuf writeBytes(ByteBuf a0, int a1) {
        ByteBuf r = this.source.writeBytes(a0, a1);
        return r == this.source ? this : r;
    }

    @Override
    public ByteBuf writeBytes(ByteBuf a0) {
        ByteBuf r = this.source.writeBytes(a0);
        return r == this.source ? this : r;
    }

    @Override
    public int writeBytes(java.io.InputStream a0, int a1) throws java.io.IOException {
        return this.source.writeBytes(a0, a1);
    }

    @Override
    public ByteBuf writeBytes(java.nio.ByteBuffer a0) {
        ByteBuf r = this.source.writeBytes(a0);
        return r == this.source ? this : r;
    }

    @Override
    public int writeBytes(java.nio.channels.FileChannel a0, long a1, int a2) throws java.io.IOException {
        return this.source.writeBytes(a0, a1, a2);
    }

    @Override
    public int writeBytes(java.nio.channels.ScatteringByteChannel a0, int a1) throws java.io.IOException {
        return this.source.writeBytes(a0, a1);
    }

    @Override
    public int writeCharSequence(CharSequence a0, java.nio.charset.Charset a1) {
        return this.source.writeCharSequence(a0, a1);
    }

    @Override
    public ByteBuf writeChar(int a0) {
        ByteBuf r = this.source.writeChar(a0);
        return r == this.source ? this : r;
    }

    @Override
    public ByteBuf writeDouble(double a0) {
        ByteBuf r = this.source.writeDouble(a0);
        return r == this.source ? this : r;
    }

    @Override
    public ByteBuf writeFloat(float a0) {
        ByteBuf r = this.source.writeFloat(a0);
        return r == this.source ? this : r;
    }

    @Override
    public ByteBuf writeIntLE(int a0) {
        ByteBuf r = this.source.writeIntLE(a0);
        return r == this.source ? this : r;
    }

    @Override
    public ByteBuf writeInt(int a0) {
        ByteBuf r = this.source.writeInt(a0);
        return r == this.source ? this : r;
    }

    @Override
    public ByteBuf writeLongLE(long a0) {
        ByteBuf r = this.source.writeLongLE(a0);
        return r == this.source ? this : r;
    }

    @Override
    public ByteBuf writeLong(long a0) {
        ByteBuf r = this.source.writeLong(a0);
        return r == this.source ? this : r;
    }

    @Override
    public ByteBuf writeMediumLE(int a0) {
        ByteBuf r = this.source.writeMediumLE(a0);
        return r == this.source ? this : r;
    }

    @Override
    public ByteBuf writeMedium(int a0) {
        ByteBuf r = this.source.writeMedium(a0);
        return r == this.source ? this : r;
    }

    @Override
    public ByteBuf writeShortLE(int a0) {
        ByteBuf r = this.source.writeShortLE(a0);
        return r == this.source ? this : r;
    }

    @Override
    public ByteBuf writeShort(int a0) {
        ByteBuf r = this.source.writeShort(a0);
        return r == this.source ? this : r;
    }

    @Override
    public ByteBuf writeZero(int a0) {
        ByteBuf r = this.source.writeZero(a0);
        return r == this.source ? this : r;
    }

    @Override
    public int writerIndex() {
        return this.source.writerIndex();
    }

    @Override
    public ByteBuf writerIndex(int a0) {
        ByteBuf r = this.source.writerIndex(a0);
        return r == this.source ? this : r;
    }
}
