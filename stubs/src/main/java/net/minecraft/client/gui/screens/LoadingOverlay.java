// Host stand-in for Minecraft's net.minecraft.client.gui.screens.LoadingOverlay: not the real class; only what WalksyLib calls.
package net.minecraft.client.gui.screens;

import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.server.packs.resources.ReloadInstance;

/**
 * The resource-loading overlay. Once the reload is done it reports the outcome, starts fading out
 * ({@code fadeOutStart}) and removes itself two seconds after that.
 */
public class LoadingOverlay extends Overlay {
    public static final long FADE_OUT_TIME = 1000L;
    public static final long FADE_IN_TIME = 500L;

    private final Minecraft minecraft;
    private final ReloadInstance reload;
    private final Consumer<Optional<Throwable>> onFinish;
    private final boolean fadeIn;
    private long fadeInStart = -1L;
    private long fadeOutStart = -1L;

    public LoadingOverlay(Minecraft minecraft, ReloadInstance reload, Consumer<Optional<Throwable>> onFinish, boolean fadeIn) {
        this.minecraft = minecraft;
        this.reload = reload;
        this.onFinish = onFinish;
        this.fadeIn = fadeIn;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        long now = System.currentTimeMillis();
        if (this.fadeIn && this.fadeInStart == -1L) {
            this.fadeInStart = now;
        }
        float fadeOut = this.fadeOutStart > -1L ? (now - this.fadeOutStart) / (float) FADE_OUT_TIME : -1.0F;
        float fadeInProgress = this.fadeInStart > -1L ? (now - this.fadeInStart) / (float) FADE_IN_TIME : -1.0F;
        if (fadeOut >= 2.0F) {
            this.minecraft.setOverlay(null);
        }
        if (this.fadeOutStart == -1L && this.reload.isDone() && (!this.fadeIn || fadeInProgress >= 2.0F)) {
            try {
                this.reload.checkExceptions();
                this.onFinish.accept(Optional.empty());
            } catch (Throwable failure) {
                this.onFinish.accept(Optional.of(failure));
            }
            this.fadeOutStart = System.currentTimeMillis();
            if (this.minecraft.screen != null) {
                this.minecraft.screen.init(this.minecraft.getWindow().getGuiScaledWidth(),
                        this.minecraft.getWindow().getGuiScaledHeight());
            }
        }
    }
}
