// Host stand-in for Mojang's blaze3d com.mojang.blaze3d.vertex.BufferBuilder: not the real class; only what WalksyLib calls.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Packs vertices into bytes in a vertex format (native byte order). Attributes the format lacks are ignored;
 * attributes not set stay zero.
 */
public class BufferBuilder implements VertexConsumer {
    private final VertexFormat format;
    private ByteBuffer bytes;
    private int vertexCount;

    public BufferBuilder(VertexFormat format) {
        this(format, 256);
    }

    public BufferBuilder(VertexFormat format, int initialCapacity) {
        this.format = format;
        this.bytes = ByteBuffer.allocate(Math.max(initialCapacity, format.getVertexSize())).order(ByteOrder.nativeOrder());
    }

    public VertexFormat format() {
        return this.format;
    }

    public int vertexCount() {
        return this.vertexCount;
    }

    /** The written vertices: a copy of {@code vertexCount * vertexSize} bytes, position 0, native order. */
    public ByteBuffer build() {
        int length = this.vertexCount * this.format.getVertexSize();
        ByteBuffer out = ByteBuffer.allocate(length).order(ByteOrder.nativeOrder());
        out.put(0, this.bytes, 0, length);
        return out;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        int size = this.format.getVertexSize();
        int end = (this.vertexCount + 1) * size;
        if (end > this.bytes.capacity()) {
            ByteBuffer grown = ByteBuffer.allocate(Math.max(end, this.bytes.capacity() * 2)).order(ByteOrder.nativeOrder());
            grown.put(0, this.bytes, 0, this.vertexCount * size);
            this.bytes = grown;
        }
        this.vertexCount++;
        // Attributes that are not set keep these zero bytes, while the game's builder throws
        // IllegalStateException when a vertex is missing an element of its format.
        for (int i = end - size; i < end; i++) {
            this.bytes.put(i, (byte) 0);
        }
        int at = offset(VertexFormatElement.POSITION);
        if (at >= 0) {
            this.bytes.putFloat(at, x).putFloat(at + 4, y).putFloat(at + 8, z);
        }
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        int at = offset(VertexFormatElement.COLOR);
        if (at >= 0) {
            this.bytes.put(at, (byte) red).put(at + 1, (byte) green).put(at + 2, (byte) blue).put(at + 3, (byte) alpha);
        }
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        return putFloats(VertexFormatElement.UV0, u, v);
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        // This is ignored for every format, while the game's builder writes the two values as
        // shorts when the format has UV1.
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        return putShorts(VertexFormatElement.UV2, u, v);
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        // Normals are never written here, even when the format has a normal element, unlike the
        // game's builder.
        return this;
    }

    @Override
    public VertexConsumer setLineWidth(float width) {
        return this;
    }

    @Override
    public VertexConsumer setUv3(float u, float v) {
        return this;
    }

    private VertexConsumer putFloats(VertexFormatElement element, float a, float b) {
        int at = offset(element);
        if (at >= 0) {
            this.bytes.putFloat(at, a).putFloat(at + 4, b);
        }
        return this;
    }

    private VertexConsumer putShorts(VertexFormatElement element, int a, int b) {
        int at = offset(element);
        if (at >= 0) {
            this.bytes.putShort(at, (short) a).putShort(at + 2, (short) b);
        }
        return this;
    }

    /** Absolute byte position of {@code element} in the current vertex, or -1 when the format lacks it. */
    private int offset(VertexFormatElement element) {
        if (this.vertexCount == 0) {
            throw new IllegalStateException("No vertex started: call addVertex first");
        }
        int offset = this.format.getOffset(element);
        return offset < 0 ? -1 : (this.vertexCount - 1) * this.format.getVertexSize() + offset;
    }
}
