package main.walksy.lib.core.mods.remote;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import main.walksy.lib.core.WalksyLib;

/**
 * The version history of WalksyLib itself, as published on Modrinth.
 *
 * <p>The fetch is lazy and runs on a background thread.
 */
public final class Changelog {

    /** The newest this many releases are kept. */
    private static final int MAX_RELEASES = 10;

    /**
     * IDLE only holds before the first fetch starts, so ensureLoaded() never retries after a
     * FAILED fetch; only refresh() does.
     */
    public enum State {
        IDLE,
        LOADING,
        LOADED,
        FAILED
    }

    /**
     * One published release.
     *
     * @param versionNumber as Modrinth prints it
     * @param type          the Modrinth version type, {@code release} when absent
     * @param gameVersions  the Minecraft versions the release lists
     * @param changelog     the raw Markdown
     */
    public record Release(String id, String versionNumber, String type, Instant published,
                          List<String> gameVersions, String changelog) {
    }

    /**
     * Guards against two fetch threads running at once; revision lets a reader notice that state,
     * releases or error changed since it last looked.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);
    private final AtomicInteger revision = new AtomicInteger();

    private volatile State state = State.IDLE;
    private volatile List<Release> releases = List.of();
    private volatile String error = "";

    public State state() {
        return this.state;
    }

    public List<Release> releases() {
        return this.releases;
    }

    public String error() {
        return this.error;
    }

    /** Bumped when a fetch starts and again when it ends. */
    public int revision() {
        return this.revision.get();
    }

    /** The Modrinth page for one release. */
    public String versionUrl(Release release) {
        return ModUpdates.LIBRARY_PAGE_URL + "/version/" + release.id();
    }

    /** The full changelog on Modrinth. */
    public String changelogUrl() {
        return ModUpdates.LIBRARY_PAGE_URL + "/changelog";
    }

    /** Starts a fetch if one has never run. */
    public void ensureLoaded() {
        // Only the first call from IDLE starts a fetch; LOADING, LOADED and FAILED are all left
        // alone.
        if (this.state == State.IDLE) {
            refresh();
        }
    }

    /** Starts a fetch unless one is already running. */
    public void refresh() {
        // compareAndSet makes the check-and-claim one step, so two concurrent callers cannot both
        // start a thread.
        if (!this.running.compareAndSet(false, true)) {
            return;
        }
        this.state = State.LOADING;
        this.error = "";
        this.revision.incrementAndGet();

        Thread checker = new Thread(() -> {
            try {
                // The list is written before LOADED, so a reader that sees LOADED also sees the
                // new list. On failure the previous list stays in place.
                this.releases = fetch();
                this.state = State.LOADED;
            } catch (InterruptedException ignored) {
                // Restores the interrupt flag that catching the exception cleared.
                Thread.currentThread().interrupt();
                this.error = "Interrupted";
                this.state = State.FAILED;
            } catch (Exception e) {
                WalksyLib.getLogger().err("Could not load the WalksyLib changelog from Modrinth: " + e);
                // Falls back to the exception's class name so error is never null.
                this.error = e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
                this.state = State.FAILED;
            } finally {
                // Runs on success and failure alike; running is cleared last, so a new refresh()
                // cannot start before this fetch's results are all written.
                this.revision.incrementAndGet();
                this.running.set(false);
            }
        }, "WalksyLib changelog");
        // A daemon thread, so an unfinished fetch does not keep the JVM from exiting.
        checker.setDaemon(true);
        checker.setPriority(Thread.MIN_PRIORITY);
        checker.start();
    }

    private List<Release> fetch() throws IOException, InterruptedException {
        String slug = ModUpdates.slugOf(ModUpdates.LIBRARY_PAGE_URL);
        List<Release> all = new ArrayList<>();
        for (JsonObject version : ModrinthApi.projectVersions(slug)) {
            String id = ModrinthApi.string(version, "id", "");
            // Skipped because versionUrl() needs the id.
            if (id.isEmpty()) {
                continue;
            }
            all.add(new Release(
                    id,
                    ModrinthApi.string(version, "version_number", ""),
                    ModrinthApi.string(version, "version_type", "release"),
                    published(ModrinthApi.string(version, "date_published", "")),
                    List.copyOf(ModrinthApi.strings(version, "game_versions")),
                    ModrinthApi.string(version, "changelog", "")));
        }
        // Newest first. Unparseable dates map to EPOCH and so sort last.
        all.sort(Comparator.comparing(Release::published).reversed());
        // For example, 25 versions keep the newest 10, and 3 versions keep all 3. The result is
        // immutable.
        return List.copyOf(all.subList(0, Math.min(MAX_RELEASES, all.size())));
    }

    /**
     * An empty or malformed timestamp gives EPOCH instead of throwing.
     */
    private Instant published(String raw) {
        try {
            return Instant.parse(raw);
        } catch (DateTimeParseException ignored) {
            return Instant.EPOCH;
        }
    }
}
