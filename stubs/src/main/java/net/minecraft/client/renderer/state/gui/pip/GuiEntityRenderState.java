// Host stand-in for Minecraft's net.minecraft.client.renderer.state.gui.pip.GuiEntityRenderState: not the real class; only what WalksyLib calls.
package net.minecraft.client.renderer.state.gui.pip;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** An entity shown in the GUI: its render state, placement and rotation. */
public record GuiEntityRenderState(
        EntityRenderState renderState,
        Vector3f translation,
        Quaternionf rotation,
        @Nullable Quaternionf overrideCameraAngle,
        int x0,
        int y0,
        int x1,
        int y1,
        float scale,
        @Nullable ScreenRectangle scissorArea
) implements PictureInPictureRenderState {
}
