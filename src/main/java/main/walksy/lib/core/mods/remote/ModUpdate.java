package main.walksy.lib.core.mods.remote;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import main.walksy.lib.core.WalksyLib;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.VersionParsingException;

import org.jetbrains.annotations.Nullable;

/**
 * The Modrinth update check for one mod.
 *
 * <p>Compares the loaded mod's version against the newest Modrinth release that is for this
 * client, and can download that release into the mods folder on request.
 */
public final class ModUpdate {

    /** How much of a release's changelog is carried over. */
    private static final int CHANGELOG_LIMIT = 120;

    /** How long the mods folder is watched after writing, for the file to settle. */
    private static final long INSTALL_VERIFY_TIMEOUT_MS = 10_000L;

    /** How often the mods folder is looked at while waiting for the file to settle. */
    private static final long INSTALL_VERIFY_POLL_MS = 200L;

    public enum State {
        /** Nothing has been learned yet. */
        IDLE,
        /** A check is in flight. */
        CHECKING,
        /** No newer build for this client was found. */
        UP_TO_DATE,
        /** Modrinth has something newer; it is named in {@link #latestVersion()}. */
        OUTDATED,
        /** The check failed or the installed version could not be compared - {@link #error()} says which. */
        FAILED
    }

    /**
     * Where a one-click install stands.
     *
     * <p>{@link #DONE} means the jar is on disk; it loads on the next launch.
     */
    public enum Install {
        NONE,
        DOWNLOADING,
        DONE,
        FAILED
    }

    private final String modId;
    private final String slug;
    private final String pageUrl;

    /**
     * Volatile because check() and the installer thread write these fields while other threads
     * read them.
     */
    private volatile State state = State.IDLE;
    private volatile Install install = Install.NONE;

    private volatile String error = "";
    private volatile String installError = "";
    private volatile String installNote = "";

    private volatile String latestVersion = "";
    private volatile String changelog = "";
    @Nullable
    private volatile String downloadUrl;
    @Nullable
    private volatile String downloadSha1;
    /** Kept so the install writes the jar under the name Modrinth publishes it by. */
    @Nullable
    private volatile String downloadFileName;

    public ModUpdate(String modId, String slug, String pageUrl) {
        this.modId = modId;
        this.slug = slug;
        this.pageUrl = pageUrl;
    }

    /** The mod's id. */
    public String modId() {
        return this.modId;
    }

    /** The Modrinth page. */
    public String pageUrl() {
        return this.pageUrl;
    }

    public State state() {
        return this.state;
    }

    public boolean isOutdated() {
        return this.state == State.OUTDATED;
    }

    public Install installState() {
        return this.install;
    }

    /** The newest compatible version as Modrinth names it - empty until {@link State#OUTDATED}. */
    public String latestVersion() {
        return this.latestVersion;
    }

    /** The version actually running, as the mod's own metadata states it. */
    public String currentVersion() {
        // Empty when the mod is not loaded, which resolve() then treats as not comparable.
        return installedVersionString(this.modId);
    }

    /** One line from the newest compatible release's changelog. May be empty. */
    public String changelog() {
        return this.changelog;
    }

    /** Why {@link #state()} is {@link State#FAILED}. Empty otherwise. */
    public String error() {
        return this.error;
    }

    /** Why the last install failed. Empty when the last install, if any, worked. */
    public String installError() {
        return this.installError;
    }

    /** Set once {@link #installLatest()} succeeds: the new build loads on the next launch. */
    public String installNote() {
        return this.installNote;
    }

    /** The loaded mod's own name, falling back to the id when it is not loaded. */
    public String displayName() {
        return FabricLoader.getInstance().getModContainer(this.modId)
                .map(mod -> mod.getMetadata().getName())
                .orElse(this.modId);
    }

    /** Runs one check, blocking on the network. */
    void check() {
        // A second call made while a check is in flight returns at once. check() itself blocks on
        // the network.
        if (this.state == State.CHECKING) {
            return;
        }
        this.state = State.CHECKING;
        // Cleared before resolve() so that a message resolve() sets itself is what remains.
        this.error = "";

        try {
            this.state = resolve();
        } catch (InterruptedException ignored) {
            // Restores the interrupt flag that catching the exception cleared.
            Thread.currentThread().interrupt();
            this.state = State.FAILED;
            this.error = "Interrupted";
        } catch (Exception e) {
            WalksyLib.getLogger().err("Could not check " + this.modId + " for updates: " + e);
            this.state = State.FAILED;
            this.error = e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
        }
    }

    private State resolve() throws IOException, InterruptedException {
        // Fails before any network call when the running version cannot be parsed.
        Version installed = parse(installedVersionString(this.modId));
        if (installed == null) {
            this.error = "This build's version number is not comparable";
            return State.FAILED;
        }

        String gameVersion = ModrinthApi.gameVersion();
        List<JsonObject> candidates = new ArrayList<>();
        for (JsonObject version : ModrinthApi.projectVersions(this.slug)) {
            if (ModrinthApi.isForThisClient(version, gameVersion)) {
                candidates.add(version);
            }
        }

        // Picks the highest parseable version number among the candidates.
        JsonObject newest = null;
        Version newestVersion = null;
        for (JsonObject candidate : candidates) {
            // Candidates with an unparseable version_number are ignored and never become the
            // newest.
            Version parsed = parse(ModrinthApi.string(candidate, "version_number", ""));
            if (parsed == null) {
                continue;
            }
            if (newestVersion == null || parsed.compareTo(newestVersion) > 0) {
                newest = candidate;
                newestVersion = parsed;
            }
        }

        // newestVersion is non-null whenever newest is. The comparison is strict, so an equal
        // version, or an installed build newer than anything on Modrinth, counts as UP_TO_DATE.
        if (newest != null && newestVersion.compareTo(installed) > 0) {
            this.latestVersion = ModrinthApi.string(newest, "version_number", "");
            this.changelog = summarise(ModrinthApi.string(newest, "changelog", ""));
            JsonObject file = ModrinthApi.primaryFile(newest);
            // Without a primary file the download fields are left as they were, and
            // blockedReason() can then report the missing file.
            if (file != null) {
                this.downloadUrl = ModrinthApi.stringOrNull(file, "url");
                this.downloadFileName = ModrinthApi.string(file, "filename", this.slug + ".jar");
                this.downloadSha1 = ModrinthApi.sha1(file);
            }
            return State.OUTDATED;
        }
        return State.UP_TO_DATE;
    }

    /**
     * The first non-blank line of a changelog, cut to {@link #CHANGELOG_LIMIT}.
     *
     * <p>Leading Markdown markers are stripped, and lines left empty by that are skipped.
     */
    private static String summarise(String markdown) {
        for (String line : markdown.split("\\R")) {
            // Strips any run of #, -, *, > and whitespace at the start. For example, "## - Fixed
            // crash" becomes "Fixed crash".
            String trimmed = line.replaceAll("^[#\\-*>\\s]+", "").trim();
            if (trimmed.isEmpty()) {
                continue;
            }
            // A 200-character line keeps 117 characters plus "...", which is exactly 120.
            return trimmed.length() <= CHANGELOG_LIMIT ? trimmed : trimmed.substring(0, CHANGELOG_LIMIT - 3) + "...";
        }
        return "";
    }

    /** Tolerates a leading {@code v} or {@code V} and nothing else. */
    @Nullable
    static Version parse(String raw) {
        // Only one leading character is removed, so "v1.2.0" parses as "1.2.0".
        String cleaned = raw.startsWith("v") || raw.startsWith("V") ? raw.substring(1) : raw;
        // A bare "v" or a blank string gives null without calling the parser.
        if (cleaned.isBlank()) {
            return null;
        }
        try {
            return Version.parse(cleaned);
        } catch (VersionParsingException e) {
            return null;
        }
    }

    private static String installedVersionString(String modId) {
        return FabricLoader.getInstance().getModContainer(modId)
                .map(mod -> mod.getMetadata().getVersion().getFriendlyString())
                .orElse("");
    }

    /**
     * Why this update cannot be installed here, or {@code null} when it can.
     *
     * <p>Kept separate from {@link #state()}: the newer version is still reported, only the
     * install is withheld.
     */
    @Nullable
    public String blockedReason() {
        if (FabricLoader.getInstance().isDevelopmentEnvironment()) {
            return "This is a development run, so the loaded mod does not come from your mods folder.";
        }
        if (this.downloadUrl == null) {
            return "Modrinth did not publish a downloadable file for that version.";
        }
        return null;
    }

    /**
     * Downloads the newest compatible build into the mods folder on a background thread.
     *
     * <p>Does nothing while an install is running, when the mod is not outdated, or when
     * {@link #blockedReason()} gives a reason. The new build loads on the next launch.
     */
    public void installLatest() {
        // Requires OUTDATED so the download fields come from a completed check that found
        // something newer.
        if (this.install == Install.DOWNLOADING || this.state != State.OUTDATED || blockedReason() != null) {
            return;
        }
        this.install = Install.DOWNLOADING;
        this.installError = "";

        Thread installer = new Thread(() -> {
            try {
                swapIn();
                this.install = Install.DONE;
            } catch (Exception e) {
                WalksyLib.getLogger().err("Failed to install the " + this.modId + " update: " + e);
                this.installError = e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
                this.install = Install.FAILED;
            }
            // Outside the try, so the listener hears about success and failure alike, after
            // install is final.
            WalksyLib.getInstance().getModUpdates().installFinished(this);
        }, "WalksyLib update install " + this.modId);
        // As a daemon, an unfinished download does not keep the game from exiting.
        installer.setDaemon(true);
        installer.start();
    }

    /**
     * Downloads and verifies the new build, writes it to the mods folder, and confirms the
     * file is actually there.
     */
    private void swapIn() throws IOException, InterruptedException {
        // The volatile field is read once, so the null check and the download see the same value.
        String url = this.downloadUrl;
        if (url == null) {
            throw new IOException("No download for that version");
        }
        byte[] bytes = ModrinthDownload.fetchVerified(url, this.downloadSha1);
        // The fallback name looks like "mymod-1.2.0.jar". Either name goes through safeFileName()
        // before it is written.
        String fileName = ModrinthDownload.safeFileName(
                this.downloadFileName == null ? this.slug + "-" + this.latestVersion + ".jar" : this.downloadFileName);
        // Written even over a file of the same name (e.g. the running jar), which would otherwise stay the old build.
        Path target = ModrinthDownload.writeToMods(bytes, fileName);
        // Confirms against the exact byte count that was downloaded.
        awaitPresent(target, bytes.length);

        // Set only after the file is confirmed on disk.
        this.installNote = "Restart Minecraft to finish - " + displayName() + " " + latestVersion() + " loads the next time you launch.";
    }

    /**
     * Waits until {@code target} is a regular file of the expected size, failing once the
     * timeout passes.
     */
    private static void awaitPresent(Path target, long expectedSize) throws IOException, InterruptedException {
        // Uses a wall-clock deadline: 10,000 ms at 200 ms per poll is about 50 checks.
        long deadline = System.currentTimeMillis() + INSTALL_VERIFY_TIMEOUT_MS;
        while (true) {
            // A file of the wrong size keeps the loop waiting, just as a missing one does.
            if (Files.isRegularFile(target) && Files.size(target) == expectedSize) {
                return;
            }
            if (System.currentTimeMillis() >= deadline) {
                throw new IOException("The download did not stay in your mods folder - "
                        + target.getFileName() + " is not there. Antivirus removing new jars is the usual cause.");
            }
            // An interrupt here propagates and ends the install as FAILED.
            Thread.sleep(INSTALL_VERIFY_POLL_MS);
        }
    }
}
