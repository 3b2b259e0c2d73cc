// Host stand-in for Minecraft's net.minecraft.client.gui.components.Renderable: not the real class; only what WalksyLib calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Something that hands its draw state to the extractor each frame. */
public interface Renderable {
    void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta);
}
