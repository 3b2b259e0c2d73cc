package main.walksy.lib.core.gui.widget;

import main.walksy.lib.core.render.GuiContext;
import main.walksy.lib.core.render.WLGraphics2D;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * The base of every WalksyLib widget: a host widget that draws through {@link WLGraphics2D}.
 *
 * <p>Clicks come through the host's routing, where the primary button is 1 (SDL numbering):
 * {@code mouseClicked} over an active widget reaches {@code onClick}, {@code mouseReleased} reaches
 * {@code onRelease}.
 */
public abstract class WLWidget extends AbstractWidget {

    protected WLWidget(int x, int y, int width, int height) {
        // Widgets start with an empty message, so narration reads an empty title until one is set.
        super(x, y, width, height, Component.empty());
    }

    /** Draws the widget; {@link #isHovered()} is already current for this frame. */
    protected abstract void extract(WLGraphics2D graphics, int mouseX, int mouseY, float delta);

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor extractor, int mouseX, int mouseY, float delta) {
        // Each host frame goes through a WLGraphics2D made from the extractor, so subclasses only
        // implement extract.
        extract(GuiContext.graphics(extractor), mouseX, mouseY, delta);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE, getMessage());
    }

    /** The opacity set with {@link #setAlpha}, 1 by default. */
    public float getAlpha() {
        return this.alpha;
    }
}
