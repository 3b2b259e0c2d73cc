package main.walksy.lib.core.platform;

import java.nio.ByteBuffer;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;

import org.lwjgl.sdl.SDLDialog;
import org.lwjgl.sdl.SDL_DialogFileCallback;
import org.lwjgl.sdl.SDL_DialogFileFilter;
import org.lwjgl.system.MemoryUtil;

/**
 * SDL3 file dialog bridge. The dialog is asynchronous; the callback marshals back to the
 * game thread before {@code onPicked}.
 */
public final class TinyFileDialogs {
    private TinyFileDialogs() {}

    private static final String PATTERN_SEPARATOR = ";";
    private static final String WILDCARD_PREFIX = "*.";

    /**
     * Returns at once; onPicked runs later on the game thread, and only when a path was chosen. A
     * cancelled dialog never calls it.
     */
    public static void openFile(
            final String title,
            final String[] patterns,
            final String description,
            final Consumer<String> onPicked) {
        // The title is not passed to SDL.
        final var mc = Minecraft.getInstance();
        final var descriptionBuf = MemoryUtil.memUTF8(description);
        final var extensionsBuf = MemoryUtil.memUTF8(joinPatterns(patterns));

        final var filters = SDL_DialogFileFilter.malloc(1);
        filters.get(0).name(descriptionBuf).pattern(extensionsBuf);

        // Released after the callback fires — the dialog is async, so freeing right
        // after SDL_ShowOpenFileDialog would free the buffers and filter strings while
        // native code may still use them. If SDL_ShowOpenFileDialog throws, the release
        // runs via the catch instead.
        final var callback = new SDL_DialogFileCallback[1];
        // The callback stub is freed together with the buffers, so release must run exactly once:
        // from the callback, or from the catch if the dialog never opened.
        final Runnable release = () -> {
            callback[0].free();
            filters.free();
            MemoryUtil.memFree(descriptionBuf);
            MemoryUtil.memFree(extensionsBuf);
        };

        // The one-element array lets release refer to the callback, which is only created after
        // release.
        callback[0] = SDL_DialogFileCallback.create((userdata, filelist, filter) -> {
            // The path is copied to a Java string here, inside the native callback. Only that
            // string reaches the game thread.
            final var path = firstPath(filelist);
            mc.execute(() -> {
                // Release runs before onPicked, so native memory is freed even if onPicked throws.
                release.run();
                if (path != null) {
                    onPicked.accept(path);
                }
            });
        });

        try {
            // Parented to the game window.
            SDLDialog.SDL_ShowOpenFileDialog(
                    callback[0], 0L, mc.getWindow().handle(), filters, (CharSequence) null, false);
        } catch (final Throwable t) {
            release.run();
        }
    }

    /** First selected path from the null-terminated dialog result, or null on cancel. */
    private static String firstPath(final long filelist) {
        // A null list and a list whose first entry is null both give null, so onPicked is skipped.
        if (filelist == 0L) {
            return null;
        }
        final var first = MemoryUtil.memGetAddress(filelist);
        return first == 0L ? null : MemoryUtil.memUTF8(first);
    }

    /** {@code [*.mp3, *.ogg]} -> {@code "mp3;ogg"} (SDL's filter form drops the {@code *.}). */
    private static String joinPatterns(final String[] patterns) {
        final var joined = new StringBuilder();
        for (final var pattern : patterns) {
            // The separator goes only between entries. An empty patterns array gives "".
            if (!joined.isEmpty()) {
                joined.append(PATTERN_SEPARATOR);
            }
            // Only a leading "*." is stripped. For example, "*.tar.gz" becomes "tar.gz", and "mp3"
            // passes through unchanged.
            joined.append(
                    pattern.startsWith(WILDCARD_PREFIX) ? pattern.substring(WILDCARD_PREFIX.length()) : pattern);
        }
        return joined.toString();
    }
}
