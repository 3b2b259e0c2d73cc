// Host stand-in for Mojang's blaze3d com.mojang.blaze3d.vertex.VertexFormatElement: not the real class; only what WalksyLib calls.
package com.mojang.blaze3d.vertex;

/** One attribute of a vertex: a component type and count. */
public record VertexFormatElement(String name, Type type, int count) {
    public static final VertexFormatElement POSITION = new VertexFormatElement("Position", Type.FLOAT, 3);
    public static final VertexFormatElement COLOR = new VertexFormatElement("Color", Type.UBYTE, 4);
    public static final VertexFormatElement UV0 = new VertexFormatElement("UV0", Type.FLOAT, 2);
    public static final VertexFormatElement UV2 = new VertexFormatElement("UV2", Type.SHORT, 2);

    public int byteSize() {
        return this.type.size() * this.count;
    }

    public enum Type {
        FLOAT(4),
        UBYTE(1),
        BYTE(1),
        USHORT(2),
        SHORT(2),
        UINT(4),
        INT(4);

        private final int size;

        Type(int size) {
            this.size = size;
        }

        public int size() {
            return this.size;
        }
    }
}
