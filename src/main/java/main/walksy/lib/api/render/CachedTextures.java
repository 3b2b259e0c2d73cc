package main.walksy.lib.api.render;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.config.serialization.SpriteCache;
import main.walksy.lib.core.render.WLRenderSystem;
import main.walksy.lib.core.render.gpu.WLTexture;
import main.walksy.lib.core.render.texture.AnimatedTexture;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * Reads, imports and ensures images that have been cached into the sprite cache directory under the
 * {@code walksylib:dropped/} path. Other textures need no such handling (resolvable directly through
 * {@link WLRenderSystem#texture(Identifier)}).
 */
public final class CachedTextures {

    public static final String PATH_PREFIX = "dropped/";
    public static final String[] IMAGE_FILTER_PATTERNS = {"*.png", "*.jpg", "*.jpeg", "*.bmp", "*.gif"};

    /**
     * Identifiers currently mid-load, so a frame loop kicks off at most one async decode per texture.
     */
    private static final Set<Identifier> LOADING = ConcurrentHashMap.newKeySet();

    private CachedTextures() {
    }

    public static boolean isCacheBacked(@Nullable Identifier id) {
        // Only walksylib ids under dropped/ map to files in the sprite cache.
        return id != null && id.getNamespace().equals("walksylib") && id.getPath().startsWith(PATH_PREFIX);
    }

    /**
     * A non-cache-backed id is assumed ready. A cache-backed id is ready only once decoded and registered.
     */
    public static boolean isReady(@Nullable Identifier id) {
        // Null is never ready.
        return id != null && (!isCacheBacked(id) || AnimatedTextures.isRegistered(id));
    }

    /**
     * Idempotently kicks off the (async) load of a cache-backed image so {@link #isReady} becomes true once decoded; a
     * no-op for other ids and while a load is already in flight. Safe to call every frame.
     */
    public static void ensureLoaded(@Nullable Identifier id) {
        // Skips registered textures; repeated calls are deduplicated by the in-flight check inside
        // load.
        if (isCacheBacked(id) && !AnimatedTextures.isRegistered(id)) {
            load(id, false, null);
        }
    }

    /**
     * Reads and asynchronously decodes a cached image file under {@code id}, then fires {@code onComplete}. Unless
     * {@code forceReload}, a texture already registered under {@code id} completes immediately and a fire-and-forget
     * request (null callback) for an in-flight load is skipped.
     */
    public static void load(Identifier id, boolean forceReload, @Nullable Runnable onComplete) {
        if (!forceReload && AnimatedTextures.isRegistered(id)) {
            runIfPresent(onComplete);
            return;
        }

        // Only fire-and-forget requests are deduplicated. Calls with a callback or forceReload
        // always start a read and are never added to LOADING.
        if (!forceReload && onComplete == null && !LOADING.add(id)) {
            return;
        }

        // Strips the prefix to get the file name: walksylib:dropped/a.png reads a.png from the
        // cache directory.
        Path file = SpriteCache.getDirectory().resolve(id.getPath().substring(PATH_PREFIX.length()));
        if (!Files.isRegularFile(file)) {
            WalksyLib.getLogger().err("Cached texture file missing: " + file.getFileName());
            // Every failure path clears LOADING and still runs the callback, so the id can be
            // retried later and callers still get notified.
            LOADING.remove(id);
            runIfPresent(onComplete);
            return;
        }

        try {
            // LOADING is cleared when the decode completes, not when it starts.
            AnimatedTexture.decodeAsync(Files.readAllBytes(file), id, () -> {
                LOADING.remove(id);
                runIfPresent(onComplete);
            });
        } catch (IOException e) {
            WalksyLib.getLogger().err("Failed to read cached image " + file.getFileName() + ": " + e.getMessage());
            LOADING.remove(id);
            runIfPresent(onComplete);
        }
    }

    /**
     * Copies a user-selected image file into the cache directory and returns its cache-backed id.
     */
    public static Identifier importFile(Path file) throws IOException {
        if (!Files.isRegularFile(file) || Files.size(file) == 0) {
            throw new IOException("Image file is missing or empty: " + file);
        }

        // Lowercases the name and replaces every character outside a-z, 0-9, dot, underscore and
        // hyphen; e.g. My Pic.PNG becomes my_pic.png. Names that sanitize alike share one cache
        // file and overwrite each other.
        String fileName = file.getFileName().toString().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9._-]", "_");
        Path dest = SpriteCache.getDirectory().resolve(fileName);
        // Skips copying when the source file already sits at the destination.
        if (!file.toAbsolutePath().normalize().equals(dest.toAbsolutePath().normalize())) {
            Files.copy(file, dest, StandardCopyOption.REPLACE_EXISTING);
        }
        return Identifier.fromNamespaceAndPath("walksylib", PATH_PREFIX + fileName);
    }

    /**
     * The {@code {width, height}} of a texture in pixels, or null if not yet ready or unknown.
     */
    public static int @Nullable [] size(@Nullable Identifier id) {
        if (!isReady(id)) {
            return null;
        }
        // Measures the current animation frame.
        WLTexture texture = WLRenderSystem.texture(AnimatedTextures.currentFrame(id));
        if (texture == null) {
            return null;
        }
        // Each dimension is at least 1, so a zero-size texture reports 1x1.
        return new int[]{Math.max(1, texture.width()), Math.max(1, texture.height())};
    }

    private static void runIfPresent(@Nullable Runnable task) {
        if (task != null) {
            task.run();
        }
    }
}
