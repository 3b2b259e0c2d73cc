/*
 * Bundles the pose stack, submit-node collector and delta tracker used when drawing in world
 * space. `submit` hands custom geometry to the collector. When the collector runs the callback,
 * the pose it supplies is set as the top of a fresh PoseStack, and the WLGeometry emits its
 * vertices against that stack and buffer.
 */
package main.walksy.lib.api.render;

import com.mojang.blaze3d.vertex.PoseStack;

import main.walksy.lib.core.render.WLGeometry;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;

public final class WLGraphics3D {
    private final PoseStack pose;
    private final SubmitNodeCollector collector;
    private final DeltaTracker deltaTracker;

    public WLGraphics3D(PoseStack pose, SubmitNodeCollector collector, DeltaTracker deltaTracker) {
        this.pose = pose;
        this.collector = collector;
        this.deltaTracker = deltaTracker;
    }

    public PoseStack pose() {
        return pose;
    }

    public SubmitNodeCollector collector() {
        return collector;
    }

    public DeltaTracker deltaTracker() {
        return deltaTracker;
    }

    public float partialTick() {
        return deltaTracker.getGameTimeDeltaPartialTick(true);
    }

    public void submit(PoseStack matrices, RenderType type, WLGeometry geometry) {
        collector.submitCustomGeometry(matrices, type, (pose, buffer) -> {
            // The geometry works on its own stack, so any pushes or pops it makes do not reach the
            // caller's `matrices`.
            PoseStack stack = new PoseStack();
            stack.last().set(pose);
            geometry.emit(stack, buffer);
        });
    }

    /** No-op: custom geometry is submitted straight into the collector. */
    public void finish() {}
}
