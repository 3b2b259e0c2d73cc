package main.walksy.lib.core.render.gpu;

import com.mojang.blaze3d.buffers.Std140Builder;

import org.joml.Matrix4fc;

/** Writes a uniform block into a {@link WLMapping} with std140 alignment. */
public final class Std140Writer {
    private final Std140Builder builder;

    Std140Writer(Std140Builder builder) {
        this.builder = builder;
    }

    public Std140Writer putMat4f(Matrix4fc matrix) {
        this.builder.putMat4f(matrix);
        return this;
    }

    public Std140Writer putVec2(float x, float y) {
        this.builder.putVec2(x, y);
        return this;
    }

    public Std140Writer putVec4(float x, float y, float z, float w) {
        this.builder.putVec4(x, y, z, w);
        return this;
    }

    public Std140Writer putFloat(float value) {
        this.builder.putFloat(value);
        return this;
    }

    /** Pads so the next value starts at a multiple of {@code alignment} bytes. */
    public Std140Writer align(int alignment) {
        this.builder.align(alignment);
        return this;
    }
}
