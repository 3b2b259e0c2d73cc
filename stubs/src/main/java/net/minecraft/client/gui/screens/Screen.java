// Host stand-in for Minecraft's net.minecraft.client.gui.screens.Screen: not the real class; only what WalksyLib calls.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

/**
 * A full-window GUI: a GUI-scaled size, its child widgets (input) and renderables (drawing).
 * {@link Minecraft#setScreen} calls {@link #init(int, int)} and {@link #removed()}.
 */
public abstract class Screen extends AbstractContainerEventHandler implements Renderable {
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    protected final Minecraft minecraft;
    public int width;
    public int height;
    private boolean initialized;

    protected Screen(Component title) {
        this.minecraft = Minecraft.getInstance();
    }

    /** Sizes the screen; the first time builds it with {@link #init()}, later rebuilds it. */
    public final void init(int width, int height) {
        this.width = width;
        this.height = height;
        if (!this.initialized) {
            this.init();
        } else {
            this.rebuildWidgets();
        }
        this.initialized = true;
    }

    /** A new window size: the widgets are built again. */
    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        this.rebuildWidgets();
    }

    protected void rebuildWidgets() {
        this.clearWidgets();
        this.setFocused(null);
        this.init();
    }

    protected void init() {
    }

    public void added() {
    }

    public void removed() {
    }

    public void tick() {
    }

    public void onClose() {
        this.minecraft.setScreen(null);
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    /** Whether this screen is drawn over the world (chat, inventories) rather than as a menu. */
    public boolean isInGameUi() {
        return false;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.isEscape() && this.shouldCloseOnEsc()) {
            this.onClose();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public final List<? extends GuiEventListener> children() {
        return this.children;
    }

    protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
        this.renderables.add(widget);
        return this.addWidget(widget);
    }

    protected <T extends GuiEventListener> T addWidget(T listener) {
        this.children.add(listener);
        return listener;
    }

    protected void removeWidget(GuiEventListener listener) {
        if (listener instanceof Renderable renderable) {
            this.renderables.remove(renderable);
        }
        this.children.remove(listener);
        if (this.getFocused() == listener) {
            this.setFocused(null);
        }
    }

    protected void clearWidgets() {
        this.renderables.clear();
        this.children.clear();
    }

    /** One frame: the background, then (on a new stratum) the screen itself. */
    public void extractRenderStateWithTooltipAndSubtitles(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        this.extractBackground(graphics, mouseX, mouseY, delta);
        graphics.nextStratum();
        this.extractRenderState(graphics, mouseX, mouseY, delta);
    }

    /** Hands every renderable, in the order added, to the extractor. */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        for (Renderable renderable : List.copyOf(this.renderables)) {
            renderable.extractRenderState(graphics, mouseX, mouseY, delta);
        }
    }

    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        if (this.isInGameUi()) {
            this.extractTransparentBackground(graphics);
        } else {
            if (this.minecraft.level == null) {
                this.extractPanorama(graphics, delta);
            }
            this.extractBlurredBackground(graphics);
            this.extractMenuBackground(graphics);
        }
    }

    /** The title-screen panorama; there is none in the stand-in. */
    protected void extractPanorama(GuiGraphicsExtractor graphics, float delta) {
    }

    protected void extractBlurredBackground(GuiGraphicsExtractor graphics) {
        graphics.blurBeforeThisStratum();
    }

    /** Darkens the world behind an in-game screen. */
    public void extractTransparentBackground(GuiGraphicsExtractor graphics) {
        graphics.fillGradient(0, 0, this.width, this.height, 0xC0101010, 0xD0101010);
    }

    protected void extractMenuBackground(GuiGraphicsExtractor graphics) {
        this.extractMenuBackground(graphics, 0, 0, this.width, this.height);
    }

    /** The menu background texture; the stand-in has none to draw. */
    protected void extractMenuBackground(GuiGraphicsExtractor graphics, int x, int y, int width, int height) {
    }
}
