package main.walksy.lib.core.gui;

import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.gui.screen.ScreenBridge;
import main.walksy.lib.core.render.DevicePixels;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.WLRenderSystem;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * A WalksyLib screen opened over a parent screen, which closing returns to.
 *
 * <p>Each frame draws {@link #extract} and then the added widgets on top of it, inside one cursor
 * frame: the cursor the widgets request while drawing is applied at the end of the frame.
 */
public abstract class WLScreen extends ScreenBridge {
    /** The screen closing returns to, or {@code null}. */
    @Nullable
    protected final Screen parent;

    protected WLScreen(@Nullable Screen parent, String title) {
        // The title is used as literal text, not as a translation key.
        super(Component.literal(title));
        this.parent = parent;
    }

    /** The Appearance page's UI scale as a factor; every authored size is multiplied by it. */
    public static float uiScaleFactor() {
        return WalksyLib.getInstance().getAppearancePage().uiScale();
    }

    /** One physical pixel in logical units. */
    public static float hairlinePx() {
        // For example, at 2 device pixels per logical unit this is 0.5.
        return 1f / DevicePixels.perLogicalY();
    }

    /** Snaps a logical y to the device pixel grid. */
    public static float snapPhysical(float y) {
        return DevicePixels.snapY(y);
    }

    /** Draws the screen itself, beneath its widgets. */
    public abstract void extract(WLGraphics2D graphics, int mouseX, int mouseY, float delta);

    @Override
    protected void renderFrame(WLGraphics2D graphics, int mouseX, int mouseY, float delta) {
        // Begin and end bracket both draws, so the cursors requested by the screen and by its
        // widgets all count towards this frame.
        WLRenderSystem.beginScreenFrame();
        extract(graphics, mouseX, mouseY, delta);
        renderChildren(graphics, mouseX, mouseY, delta);
        WLRenderSystem.endScreenFrame(graphics);
    }

    @Override
    public void added() {
        // The first frame's delta must not span the time this screen took to open.
        WLRenderSystem.discardFrameTime();
    }

    @Override
    public void removed() {
        // Keeps a cursor requested on this screen from staying in effect after it is gone.
        WLRenderSystem.cursors().reset();
    }

    @Override
    public void onClose() {
        // A null parent closes to no screen at all.
        this.minecraft.setScreen(this.parent);
    }
}
