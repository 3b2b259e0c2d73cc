/*
 * Pairs one frame's blobs with the smoothing that emit applies to each blob's glass style.
 */
package main.walksy.lib.core.gui.liquid;

import java.util.List;

public record LiquidShape(List<LiquidRect> blobs, float smoothing) {}
