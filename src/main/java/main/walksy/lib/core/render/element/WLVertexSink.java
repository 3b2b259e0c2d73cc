package main.walksy.lib.core.render.element;

import org.joml.Matrix3x2fc;

/**
 * Receives an element's vertices: each {@link #vertex} starts one, and {@link #uv} and {@link #color}
 * set its attributes.
 */
public interface WLVertexSink {
    WLVertexSink vertex(float x, float y);

    WLVertexSink uv(float u, float v);

    WLVertexSink color(int argb);

    /** Starts a vertex at {@code (x, y)} transformed by {@code pose}. */
    default WLVertexSink posed(Matrix3x2fc pose, float x, float y) {
        // The pose is an affine 2D transform: x' = m00·x + m10·y + m20. A pure translation by (5,
        // 0) moves (1, 2) to (6, 2).
        return vertex(pose.m00() * x + pose.m10() * y + pose.m20(), pose.m01() * x + pose.m11() * y + pose.m21());
    }
}
