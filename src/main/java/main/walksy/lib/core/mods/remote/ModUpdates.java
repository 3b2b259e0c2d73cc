package main.walksy.lib.core.mods.remote;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.mods.Mod;

import net.fabricmc.loader.api.ModContainer;

import org.jetbrains.annotations.Nullable;

/**
 * Checks registered mods against Modrinth for newer builds.
 *
 * <p>Each mod is registered with its Modrinth page URL, which is validated against Modrinth's
 * URL shape and rejected with a console error when it is not a project page.
 */
public final class ModUpdates {

    /** WalksyLib's own page. */
    public static final String LIBRARY_PAGE_URL = "https://modrinth.com/mod/walksylib";

    /**
     * Keyed by mod id. putIfAbsent means the first registration for an id wins.
     */
    private final Map<String, ModUpdate> registered = new ConcurrentHashMap<>();
    private final AtomicBoolean running = new AtomicBoolean(false);
    @Nullable
    private volatile Consumer<ModUpdate> installListener;

    /**
     * Registers a mod for an update check.
     *
     * <p>Ignores a null id or a blank URL, and logs an error for a URL that is not a Modrinth
     * project page.
     *
     * @param modId            the mod's id
     * @param modrinthPageUrl  the project page, e.g. {@code https://modrinth.com/mod/your-mod}
     */
    public void register(String modId, @Nullable String modrinthPageUrl) {
        if (modId == null || modrinthPageUrl == null || modrinthPageUrl.isBlank()) {
            return;
        }
        String slug = slugOf(modrinthPageUrl);
        if (slug == null) {
            WalksyLib.getLogger().err("\"" + modrinthPageUrl + "\" is not a Modrinth project page, "
                    + "so " + modId + " will not be checked for updates. It should look like "
                    + "https://modrinth.com/mod/your-mod.");
            return;
        }
        // Registering an id again keeps the original URL and slug.
        this.registered.putIfAbsent(modId, new ModUpdate(modId, slug, modrinthPageUrl));
    }

    /**
     * Pulls the project slug out of a {@code modrinth.com/mod/<slug>} URL.
     *
     * <p>Accepts the slug on its own as well. Returns {@code null} for anything else.
     */
    @Nullable
    static String slugOf(String url) {
        String trimmed = url.trim();
        if (trimmed.isEmpty()) {
            return null;
        }
        // A bare value such as "sodium" is taken as the slug unchecked.
        if (!trimmed.contains("/") && !trimmed.contains(":")) {
            // Already a slug.
            return trimmed;
        }
        URI uri;
        try {
            // URI.create throws IllegalArgumentException for malformed syntax, which is mapped to
            // null.
            uri = URI.create(trimmed);
        } catch (RuntimeException e) {
            return null;
        }
        String host = uri.getHost() == null ? null : uri.getHost().toLowerCase(Locale.ROOT);
        if (host == null || !(host.equals("modrinth.com") || host.endsWith(".modrinth.com"))) {
            return null;
        }
        String path = uri.getPath() == null ? "" : uri.getPath();
        List<String> segments = new ArrayList<>();
        // Blank segments are dropped so double or trailing slashes do not shift the index. The
        // first segment is not checked, so "/mod/sodium/versions" and "/plugin/x" both yield a
        // slug.
        for (String segment : path.split("/")) {
            if (!segment.isBlank()) {
                segments.add(segment);
            }
        }
        // The second path segment, as in /mod/<slug>.
        return segments.size() >= 2 ? segments.get(1) : null;
    }

    /** The registration for {@code modId}, or {@code null} when it was never registered. */
    @Nullable
    public ModUpdate of(String modId) {
        return modId == null ? null : this.registered.get(modId);
    }

    /**
     * {@link #of(String)} by {@link Mod} rather than by id.
     *
     * <p>Null for a suggestion, or for a mod without a container.
     */
    @Nullable
    public ModUpdate of(@Nullable Mod mod) {
        if (mod == null || mod.isSuggestion()) {
            return null;
        }
        ModContainer container = mod.getContainer();
        return container == null ? null : of(container.getMetadata().getId());
    }

    /** WalksyLib's own registration, registered on first use. */
    public ModUpdate library() {
        // A no-op after the first call, so the same ModUpdate is returned every time.
        register("walksylib", LIBRARY_PAGE_URL);
        return this.registered.get("walksylib");
    }

    /** Every registered id. */
    public Set<String> trackedIds() {
        // An immutable snapshot, unaffected by later registrations.
        return Set.copyOf(this.registered.keySet());
    }

    /** Whether any registered mod currently has a newer build waiting. */
    public boolean anyOutdated() {
        for (ModUpdate update : this.registered.values()) {
            if (update.isOutdated()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the listener called when an install reaches {@link ModUpdate.Install#DONE} or
     * {@link ModUpdate.Install#FAILED}. It runs on the install's own thread.
     *
     * @param listener the consumer, or {@code null} to detach
     */
    public void onInstallFinished(@Nullable Consumer<ModUpdate> listener) {
        this.installListener = listener;
    }

    /** Forwarded from {@link ModUpdate#installLatest()}'s thread. */
    void installFinished(ModUpdate update) {
        // Read once, so a concurrent detach cannot null the listener between the check and the
        // call.
        Consumer<ModUpdate> listener = this.installListener;
        if (listener != null) {
            listener.accept(update);
        }
    }

    /**
     * Checks every registered mod on a single background thread.
     *
     * <p>Does nothing when nothing is registered or a check is already running.
     *
     * @param onOutdated called off the client thread once per mod found to be behind Modrinth
     */
    public void checkAll(Consumer<ModUpdate> onOutdated) {
        // Both conditions are checked together, so only one caller claims the run.
        if (this.registered.isEmpty() || !this.running.compareAndSet(false, true)) {
            return;
        }
        // A snapshot: mods registered after this point wait for the next checkAll().
        List<ModUpdate> pending = new ArrayList<>(this.registered.values());

        Thread checker = new Thread(() -> {
            try {
                for (ModUpdate update : pending) {
                    update.check();
                    // A null onOutdated is allowed and just skips the callback.
                    if (update.isOutdated() && onOutdated != null) {
                        onOutdated.accept(update);
                    }
                }
            } finally {
                // Cleared even if a callback throws, though the mods left in pending are then not
                // checked.
                this.running.set(false);
            }
        }, "WalksyLib update check");
        checker.setDaemon(true);
        checker.setPriority(Thread.MIN_PRIORITY);
        checker.start();
    }
}
