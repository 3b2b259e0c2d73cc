// Host stand-in for Minecraft's net.minecraft.client.gui.screens.Overlay: not the real class; only what WalksyLib calls.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Renderable;

/** Drawn above everything, over the current screen; while one is shown the screen gets no mouse or text input. */
public abstract class Overlay implements Renderable {
}
