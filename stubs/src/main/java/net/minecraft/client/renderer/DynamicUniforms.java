// Host stand-in for Minecraft's net.minecraft.client.renderer.DynamicUniforms: not the real class; only what WalksyLib calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.joml.Matrix4fc;
import org.joml.Vector3fc;
import org.joml.Vector4fc;

/** Writes the per-draw "DynamicTransforms" uniform block into a uniform buffer. */
public class DynamicUniforms {
    /** std140: mat4 ModelViewMat, vec4 ColorModulator, vec3 ModelOffset, mat4 TextureMat. */
    public static final int TRANSFORM_UBO_SIZE = 160;

    public GpuBufferSlice writeTransform(Matrix4fc modelView, Vector4fc colorModulator, Vector3fc modelOffset,
                                         Matrix4fc textureMatrix) {
        ByteBuffer bytes = ByteBuffer.allocate(TRANSFORM_UBO_SIZE).order(ByteOrder.nativeOrder());
        Std140Builder.intoBuffer(bytes)
                .putMat4f(modelView)
                .putVec4(colorModulator)
                .putVec3(modelOffset)
                .putMat4f(textureMatrix);
        bytes.clear();
        // New buffer each call; the game instead writes into a reused ring buffer.
        GpuBuffer buffer = RenderSystem.getDevice().createBuffer(() -> "Dynamic Transforms",
                GpuBuffer.USAGE_UNIFORM | GpuBuffer.USAGE_MAP_WRITE, bytes);
        return buffer.slice();
    }
}
