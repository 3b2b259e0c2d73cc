/*
 * Extends Mod Menu list entries so that the library and mods tied to it get custom drawing and
 * open the library's panel screen in place of their config. At construction, each entry decides
 * whether it is the library itself or an id in the library's entry-point list, and builds one
 * content extractor bound to its mod and list. Both the drawing hook and the config hook check
 * that decision. The config hook builds the panel from the entry's on-screen rectangle and the
 * current screen, then cancels Mod Menu's own handling.
 */
package main.walksy.lib.core.mixin.modmenu;

import com.terraformersmc.modmenu.gui.widget.ModListWidget;
import com.terraformersmc.modmenu.gui.widget.entries.ModListEntry;
import com.terraformersmc.modmenu.util.mod.Mod;

import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.gui.WalksyLibPanelScreen;
import main.walksy.lib.core.gui.liquid.LiquidRect;
import main.walksy.lib.core.platform.WLClient;
import main.walksy.lib.core.render.GuiContext;
import main.walksy.lib.core.render.ModListEntryContentExtractor;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.ObjectSelectionList;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ModListEntry.class)
public abstract class ModListEntryMixin extends ObjectSelectionList.Entry<ModListEntry> {
    /**
     * Created once per entry in init and reused on every draw.
     */
    @Unique
    private ModListEntryContentExtractor extractor;
    /**
     * True for the library and for any mod whose id is in the entry-point list.
     */
    @Unique
    private boolean depends;
    @Unique
    private boolean isLibrary;

    @Shadow
    @Final
    public Mod mod;

    @Shadow
    @Final
    protected ModListWidget list;

    @Shadow
    public abstract int getXOffset();

    @Shadow
    public abstract int getYOffset();

    @Inject(method = "<init>", at = @At("TAIL"))
    private void init(Mod mod, ModListWidget list, CallbackInfo ci) {
        isLibrary = "walksylib".equals(this.mod.getId());
        // Computed once per entry, so later changes to the entry-point list do not affect entries
        // that already exist.
        depends = this.isLibrary || WalksyLib.getInstance().getModEntryPointList().contains(this.mod.getId());

        this.extractor = new ModListEntryContentExtractor(this.mod, this.list);
    }

    // Draws the library's own entry content for mods that depend on it.
    @Inject(method = "extractContent", at = @At("HEAD"), cancellable = true)
    public void renderIconGlass(GuiGraphicsExtractor drawContext, int mouseX, int mouseY, boolean hovered, float delta, CallbackInfo ci) {
        // Horizontal bounds span the entry width from its x offset; top starts at the content y
        // while bottom is the row y plus its height.
        int left = getX() + getXOffset();
        int top = getContentY() + getYOffset();
        int right = getX() + getXOffset() + getWidth();
        int bottom = getY() + getYOffset() + getHeight();

        // The extractor is skipped while a WalksyLibPanelScreen is current, and ci is never
        // cancelled, so Mod Menu's own content still draws after this.
        if (depends && !(WLClient.screen() instanceof WalksyLibPanelScreen)) {
            this.extractor.extract(
                    GuiContext.graphics(drawContext), left, top,
                    right, bottom,
                    hovered, this.list.getSelected() == (ModListEntry) (Object) this, delta);
        }
    }

    @Inject(method = "openConfig", at = @At("HEAD"), cancellable = true)
    private void openWalksyConfigOnClick(CallbackInfo ci) {
        if (!depends) return;

        // Uses the same bounds as the drawing hook, so the panel starts from the entry's
        // highlighted rectangle.
        LiquidRect origin = ModListEntryContentExtractor.highlightRect(
                getX() + getXOffset(),
                getContentY() + getYOffset(), getX() + getXOffset() + getWidth(),
                getY() + getYOffset() + getHeight());

        WalksyLibPanelScreen panel = new WalksyLibPanelScreen(WLClient.screen(), this.mod.getName(),
                origin,
                ModListEntryContentExtractor.STYLE);
        // The library's own entry opens on all mods; any other dependent mod opens with its id
        // preselected.
        WLClient.setScreen(isLibrary ? panel.openOnAllMods() : panel.preselect(this.mod.getId()));

        // Skips the rest of Mod Menu's openConfig, so only the panel opens.
        ci.cancel();
    }
}
