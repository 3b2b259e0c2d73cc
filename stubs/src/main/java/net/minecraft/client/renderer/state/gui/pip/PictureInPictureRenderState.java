// Host stand-in for Minecraft's net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState: not the real class; only what WalksyLib calls.
package net.minecraft.client.renderer.state.gui.pip;

import net.minecraft.client.gui.navigation.ScreenRectangle;

import org.jetbrains.annotations.Nullable;

/** Something drawn into its own texture and then blitted into the GUI at ({@code x0},{@code y0})-({@code x1},{@code y1}). */
public interface PictureInPictureRenderState {
    int x0();

    int y0();

    int x1();

    int y1();

    float scale();

    @Nullable
    ScreenRectangle scissorArea();
}
