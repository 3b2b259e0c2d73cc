// Host stand-in for Mojang's blaze3d com.mojang.blaze3d.buffers.Std140Builder: not the real class; only what WalksyLib calls.
package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;

import org.joml.Matrix4fc;
import org.joml.Vector3fc;
import org.joml.Vector4fc;

/** Writes values into a buffer with std140 alignment, starting at the buffer's position. */
public final class Std140Builder {
    private final ByteBuffer buffer;
    private final int start;

    private Std140Builder(ByteBuffer buffer) {
        this.buffer = buffer;
        this.start = buffer.position();
    }

    public static Std140Builder intoBuffer(ByteBuffer buffer) {
        return new Std140Builder(buffer);
    }

    /** Pads so the next value starts at a multiple of {@code alignment} bytes from the start. */
    public Std140Builder align(int alignment) {
        int relative = this.buffer.position() - this.start;
        int padded = (relative + alignment - 1) / alignment * alignment;
        while (relative < padded) {
            this.buffer.put((byte) 0);
            relative++;
        }
        return this;
    }

    public Std140Builder putFloat(float value) {
        align(4);
        this.buffer.putFloat(value);
        return this;
    }

    public Std140Builder putVec2(float x, float y) {
        align(8);
        this.buffer.putFloat(x).putFloat(y);
        return this;
    }

    public Std140Builder putVec3(float x, float y, float z) {
        align(16);
        this.buffer.putFloat(x).putFloat(y).putFloat(z);
        return this;
    }

    public Std140Builder putVec3(Vector3fc vector) {
        return putVec3(vector.x(), vector.y(), vector.z());
    }

    public Std140Builder putVec4(float x, float y, float z, float w) {
        align(16);
        this.buffer.putFloat(x).putFloat(y).putFloat(z).putFloat(w);
        return this;
    }

    public Std140Builder putVec4(Vector4fc vector) {
        return putVec4(vector.x(), vector.y(), vector.z(), vector.w());
    }

    /** Column-major, four vec4 columns. */
    public Std140Builder putMat4f(Matrix4fc matrix) {
        align(16);
        for (int column = 0; column < 4; column++) {
            for (int row = 0; row < 4; row++) {
                this.buffer.putFloat(matrix.get(column, row));
            }
        }
        return this;
    }
}
