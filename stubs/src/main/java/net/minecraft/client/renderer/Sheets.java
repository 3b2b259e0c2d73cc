// Host stand-in for Minecraft's net.minecraft.client.renderer.Sheets: not the real class; only what WalksyLib calls.
package net.minecraft.client.renderer;

import net.minecraft.resources.Identifier;

/** Locations of the game's texture atlases. */
public final class Sheets {
    public static final Identifier GUI_SHEET = Identifier.withDefaultNamespace("textures/atlas/gui.png");

    private Sheets() {
    }
}
