/*
 * A functional callback that receives the 2D graphics wrapper and a DeltaTracker for frame timing.
 */
package main.walksy.lib.api.event.impl;

import main.walksy.lib.core.render.WLGraphics2D;

import net.minecraft.client.DeltaTracker;

@FunctionalInterface
public interface RenderHudEvent {
    void render(WLGraphics2D graphics2D, DeltaTracker deltaTracker);
}
