package main.walksy.lib.core.platform;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.util.Util;

import org.jetbrains.annotations.Nullable;

/**
 * The client's screen, overlay and task queue, and the system browser.
 */
public final class WLClient {
    private WLClient() {}

    /** Runs {@code task} on the client thread, on its next pass through the task queue. */
    public static void schedule(final Runnable task) {
        Minecraft.getInstance().execute(task);
    }

    @Nullable
    public static Screen screen() {
        // Null while no screen is open.
        return Minecraft.getInstance().screen;
    }

    public static void setScreen(@Nullable final Screen screen) {
        // Null closes the current screen.
        Minecraft.getInstance().setScreen(screen);
    }

    /** The loading overlay while one is up. */
    @Nullable
    public static Overlay overlay() {
        return Minecraft.getInstance().getOverlay();
    }

    /** Opens {@code uri} in the system browser. */
    public static void openUri(final String uri) {
        // The platform's own opener handles the uri, so what opens depends on the OS.
        Util.getPlatform().openUri(uri);
    }
}
