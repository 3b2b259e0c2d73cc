/*
 * Adapts the Minecraft screen's extractor-based render and background hooks to WLGraphics2D. Each
 * extractor override is final and wraps the extractor with GuiContext.graphics, then forwards to
 * an overload that takes WLGraphics2D. The default overloads unwrap graphics.context().extractor()
 * and call the superclass, so subclasses override only the WLGraphics2D versions.
 */
package main.walksy.lib.core.gui.screen;

import main.walksy.lib.core.render.GuiContext;
import main.walksy.lib.core.render.WLGraphics2D;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public abstract class ScreenBridge extends Screen {
    protected ScreenBridge(Component title) {
        super(title);
    }

    @Override
    public final void extractRenderState(GuiGraphicsExtractor extractor, int mouseX, int mouseY, float delta) {
        // The whole frame goes through renderFrame; the base screen's own drawing happens only if
        // the subclass calls renderChildren.
        renderFrame(GuiContext.graphics(extractor), mouseX, mouseY, delta);
    }

    protected abstract void renderFrame(WLGraphics2D graphics, int mouseX, int mouseY, float delta);

    protected final void renderChildren(WLGraphics2D graphics, int mouseX, int mouseY, float delta) {
        // Calls the superclass directly, skipping the final override above, so this does not loop
        // back into renderFrame.
        super.extractRenderState(graphics.context().extractor(), mouseX, mouseY, delta);
    }

    @Override
    protected final void extractBlurredBackground(GuiGraphicsExtractor extractor) {
        extractBlurredBackground(GuiContext.graphics(extractor));
    }

    /**
     * Override to replace the blur; without an override the base screen's blur is drawn.
     */
    protected void extractBlurredBackground(WLGraphics2D graphics) {
        super.extractBlurredBackground(graphics.context().extractor());
    }

    @Override
    public final void extractTransparentBackground(GuiGraphicsExtractor extractor) {
        extractTransparentBackground(GuiContext.graphics(extractor));
    }

    protected void extractTransparentBackground(WLGraphics2D graphics) {
        super.extractTransparentBackground(graphics.context().extractor());
    }

    @Override
    protected final void extractMenuBackground(GuiGraphicsExtractor extractor, int x, int y, int width, int height) {
        extractMenuBackground(GuiContext.graphics(extractor), x, y, width, height);
    }

    protected void extractMenuBackground(WLGraphics2D graphics, int x, int y, int width, int height) {
        super.extractMenuBackground(graphics.context().extractor(), x, y, width, height);
    }
}
