/*
 * Suppresses Mod Menu's selection highlight whenever the selected mod is the library or one of its
 * entry-point ids, which are the same entries that draw their own content.
 */
package main.walksy.lib.core.mixin.modmenu;

import com.terraformersmc.modmenu.gui.widget.ModListWidget;

import main.walksy.lib.core.WalksyLib;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSelectionList;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ModListWidget.class)
public class ModListWidgetMixin<E extends AbstractSelectionList.Entry<E>> {
    @Shadow
    private @Nullable String selectedModId;

    @Inject(method = "drawSelectionHighlight", at = @At("HEAD"), cancellable = true)
    public void extractSelection(GuiGraphicsExtractor context, int x, int y, int width, int height, int borderColor, int fillColor, CallbackInfo ci) {
        // When nothing is selected, selectedModId is null and the first check is false, so the
        // result rests on the entry-point list's contains; cancelling at HEAD skips the whole
        // highlight draw.
        if (("walksylib".equals(selectedModId) || WalksyLib.getInstance().getModEntryPointList().contains(selectedModId))) {
            ci.cancel();
        }
    }
}
