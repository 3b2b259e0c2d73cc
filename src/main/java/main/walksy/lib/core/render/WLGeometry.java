package main.walksy.lib.core.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

/**
 * Geometry emitted into a vertex consumer under the given pose.
 */
@FunctionalInterface
public interface WLGeometry {

    /**
     * Implementations must write vertices in the layout the consumer expects.
     */
    void emit(PoseStack pose, VertexConsumer consumer);
}
