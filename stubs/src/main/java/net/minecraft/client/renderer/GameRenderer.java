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
 * One frame of the game's GUI: {@link #extract} collects the GUI into a fresh {@link GuiRenderState}; its
 * {@link GuiRenderer} runs the blur effect where it was asked for. Nothing reaches a screen.
 */
public class GameRenderer implements AutoCloseable {
    private final Minecraft minecraft;
    private final RenderTarget mainTarget;
    private final GuiRenderState guiRenderState = new GuiRenderState();
    private final GuiRenderer guiRenderer;
    private final GraphicsResourceAllocator resourcePool = GraphicsResourceAllocator.UNPOOLED;
    @Nullable
    private PostChain blurEffect = new PostChain(Identifier.withDefaultNamespace("blur"));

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
    }

    /** Runs the background blur over the main target. */
    public void processBlurEffect() {
        if (this.blurEffect != null) {
            this.blurEffect.process(this.mainTarget, this.resourcePool);
        }
    }

    @Override
    public void close() {
        this.guiRenderer.close();
        this.mainTarget.destroyBuffers();
    }
}
