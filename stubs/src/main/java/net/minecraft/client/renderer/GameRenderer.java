// Host stand-in for Minecraft's net.minecraft.client.renderer.GameRenderer: not the real class; only what WalksyLib calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.resource.GraphicsResourceAllocator;

import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.render.GuiRenderer;
import net.minecraft.client.gui.render.pip.GuiEntityRenderer;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * One frame of the game's GUI: {@link #extract} collects the GUI into a fresh {@link GuiRenderState}, and
 * {@link #render} then hands it to the {@link GuiRenderer}, which runs the blur effect where it was asked for.
 * Nothing reaches a screen.
 */
public class GameRenderer implements AutoCloseable {
    private final Minecraft minecraft;
    private final RenderTarget mainTarget;
    private final GuiRenderState guiRenderState = new GuiRenderState();
    private final GuiRenderer guiRenderer;
    private final GraphicsResourceAllocator resourcePool = GraphicsResourceAllocator.UNPOOLED;
    @Nullable
    private PostChain blurEffect = new PostChain(Identifier.withDefaultNamespace("blur"));
    @Nullable
    private GuiGraphicsExtractor lastGraphics;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.mainTarget = minecraft.getMainRenderTarget();
        this.guiRenderer = new GuiRenderer(this.guiRenderState, this::processBlurEffect,
                List.of(new GuiEntityRenderer()), () -> minecraft.getWindow().getGuiScale());
    }

    /** Collects this frame's GUI (HUD, screen, overlay, toasts) and applies the requested cursor. */
    public void extract(DeltaTracker deltaTracker, boolean advanceGameTime) {
        Window window = this.minecraft.getWindow();
        if (this.mainTarget.width != window.getWidth() || this.mainTarget.height != window.getHeight()) {
            this.mainTarget.resize(window.getWidth(), window.getHeight());
        }
        this.guiRenderState.reset();
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(this.minecraft, this.guiRenderState);
        this.minecraft.extractGui(graphics);
        graphics.applyCursor(window);
        this.lastGraphics = graphics;
    }

    /** The world (with a level loaded), then the GUI: extracts it and turns it into draws. */
    public void render(DeltaTracker deltaTracker, boolean advanceGameTime) {
        this.minecraft.levelRenderer.renderLevel();
        extract(deltaTracker, advanceGameTime);
        this.guiRenderer.render();
    }

    /** Runs the background blur over the main target. */
    public void processBlurEffect() {
        if (this.blurEffect != null) {
            this.blurEffect.process(this.mainTarget, this.resourcePool);
        }
    }

    public void setBlurEffect(@Nullable PostChain blurEffect) {
        this.blurEffect = blurEffect;
    }

    @Nullable
    public PostChain blurEffect() {
        return this.blurEffect;
    }

    public RenderTarget getMainRenderTarget() {
        return this.mainTarget;
    }

    public GuiRenderState getGuiRenderState() {
        return this.guiRenderState;
    }

    public GuiRenderer getGuiRenderer() {
        return this.guiRenderer;
    }

    /** The extractor of the last extracted frame. */
    @Nullable
    public GuiGraphicsExtractor lastGraphics() {
        return this.lastGraphics;
    }

    @Override
    public void close() {
        this.guiRenderer.close();
        this.mainTarget.destroyBuffers();
    }
}
