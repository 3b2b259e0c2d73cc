// Host stand-in for Minecraft's net.minecraft.client.renderer.rendertype.RenderType: not the real class; only what WalksyLib calls.
package net.minecraft.client.renderer.rendertype;

/** A named way of drawing world geometry (only named as a type here). */
public class RenderType {
}
