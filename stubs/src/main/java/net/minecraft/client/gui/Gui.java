// Host stand-in for Minecraft's net.minecraft.client.gui.Gui: not the real class; only what WalksyLib calls.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;

/** The client's in-game GUI; holds the HUD. */
public class Gui {
    public final Hud hud;

    public Gui(Minecraft minecraft) {
        this.hud = new Hud(minecraft);
    }
}
