/*
 * Gives the Mod Menu screen its own background: a transparent backdrop inside game UI, and
 * otherwise an optional panorama, a blur, and then deferred subtitles.
 */
package main.walksy.lib.core.mixin.modmenu;

import com.terraformersmc.modmenu.gui.ModsScreen;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(ModsScreen.class)
public abstract class ModsScreenMixin extends Screen {
    protected ModsScreenMixin(Component title) {
        super(title);
    }

    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        if (this.isInGameUi()) this.extractTransparentBackground(graphics);
        else {
            // The panorama is drawn only when no world is loaded; with a world present, only the
            // blur is applied.
            if (this.minecraft.level == null) {
                this.extractPanorama(graphics, delta);
            }

            this.extractBlurredBackground(graphics);
            // Drawn after the blur, so the subtitles sit on top of it.
            this.minecraft.gui.hud.extractDeferredSubtitles();
        }
    }
}
