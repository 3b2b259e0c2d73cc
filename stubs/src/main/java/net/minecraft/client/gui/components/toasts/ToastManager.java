// Host stand-in for Minecraft's net.minecraft.client.gui.components.toasts.ToastManager: not the real class; only what WalksyLib calls.
package net.minecraft.client.gui.components.toasts;

import java.util.BitSet;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/** The vanilla toast stack: one bit per 32-pixel slot taken by a visible toast. The stand-in shows no vanilla toasts. */
public class ToastManager {
    private final BitSet occupiedSlots = new BitSet(5);

    /** Draws the visible toasts; none are ever queued in the stand-in. */
    public void extractRenderState(GuiGraphicsExtractor graphics) {
    }
}
