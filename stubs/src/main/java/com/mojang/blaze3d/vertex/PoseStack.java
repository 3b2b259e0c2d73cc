// Host stand-in for Mojang's blaze3d com.mojang.blaze3d.vertex.PoseStack: not the real class; only what WalksyLib calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionfc;

/** A stack of poses (a position matrix and its normal matrix); starts with one identity pose. */
public class PoseStack {
    /**
     * Unlike the game's PoseStack, there is no pushPose or popPose, so the deque only ever holds
     * the one pose made in the constructor.
     */
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        this.poses.push(new Pose());
    }

    public Pose last() {
        return this.poses.peek();
    }

    public void translate(float x, float y, float z) {
        last().pose.translate(x, y, z);
    }

    public void scale(float x, float y, float z) {
        Pose pose = last();
        pose.pose.scale(x, y, z);
        if (x != 0.0F && y != 0.0F && z != 0.0F) {
            pose.normal.scale(1.0F / x, 1.0F / y, 1.0F / z);
            float norm = (float) Math.cbrt(Math.abs(pose.normal.determinant()));
            if (norm != 0.0F) {
                pose.normal.scale(1.0F / norm);
            }
        }
    }

    public void mulPose(Quaternionfc rotation) {
        last().pose.rotate(rotation);
        last().normal.rotate(rotation);
    }

    public static final class Pose {
        private final Matrix4f pose;
        private final Matrix3f normal;

        public Pose() {
            this(new Matrix4f(), new Matrix3f());
        }

        public Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public void set(Pose other) {
            this.pose.set(other.pose);
            this.normal.set(other.normal);
        }
    }
}
