// Host stand-in for Minecraft's in-game HUD (reached as Minecraft.gui.hud): not the real class; only what WalksyLib calls.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;

/** The in-game overlay (hotbar, chat, subtitles). The stand-in has no vanilla HUD elements to draw. */
public class Hud {
    private final Minecraft minecraft;

    public Hud(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Hidden while the game option {@code hideGui} (F1) is on. */
    public boolean isHidden() {
        return this.minecraft.options.hideGui;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
    }

    public void extractDeferredSubtitles() {
    }
}
