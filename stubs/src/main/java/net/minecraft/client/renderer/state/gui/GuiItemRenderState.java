// Host stand-in for Minecraft's net.minecraft.client.renderer.state.gui.GuiItemRenderState: not the real class; only what WalksyLib calls.
package net.minecraft.client.renderer.state.gui;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.renderer.item.TrackingItemStackRenderState;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2f;

/** An item placed in the GUI: its resolved render state at a 16x16 cell under a pose. */
public record GuiItemRenderState(
        String name,
        Matrix3x2f pose,
        TrackingItemStackRenderState itemStackRenderState,
        int x,
        int y,
        @Nullable ScreenRectangle scissorArea
) {
    public static final int SIZE = 16;

    @Nullable
    public ScreenRectangle bounds() {
        return GuiElementRenderState.boundsOf(this.x, this.y, this.x + SIZE, this.y + SIZE, this.pose, this.scissorArea);
    }
}
