/*
 * End-to-end tests for the Modrinth-backed jobs: update checks, installs with retry and checksum
 * checking, the changelog page, mod suggestions and the sweep of older jars. Launch builds a fake
 * Modrinth site on disk and fills a mods folder. It then serves the site through a ModrinthServer,
 * points the walksylib.modrinth.api property at it, and starts the test game once for the whole
 * class. All tests share the static site, mods folder and lib, so a jar one test installs stays
 * visible to the others. Tests drive the UI with TestGame clicks, frames and ticks, and wait for
 * background work through awaitTrue polling.
 */
package main.walksy.lib.core.mods.remote;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import main.walksy.lib.TestGame;
import main.walksy.lib.api.config.option.Option;
import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.gui.WLScreen;
import main.walksy.lib.core.gui.widget.ModWidget;
import main.walksy.lib.core.gui.widget.ScrollPanel;
import main.walksy.lib.core.gui.widget.options.ModUpdateBanner;
import main.walksy.lib.core.gui.widget.options.SuggestionPaneWidget;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.element.WLBlitRenderState;
import main.walksy.lib.core.render.element.WLElement;

import modrinth.ModrinthServer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModrinthJobsTest {

    @TempDir
    static Path dir;

    /**
     * Local API server over the site folder; it runs for the whole class and is closed in stop.
     */
    static ModrinthServer modrinth;
    /**
     * Root of the fake site; write, the server and the tests that move served files all use it.
     */
    static Path site;
    static Path mods;
    static WalksyLib lib;

    /**
     * Order matters here: every site file and mods jar is written before the server and game
     * start. The API property is also set before TestGame.start, so the lib talks to the local
     * server.
     */
    @BeforeAll
    static void launch() throws IOException {
        site = dir.resolve("modrinth");
        // WalksyLib's owner is listed second: the author is the owner, not the first member.
        write("teams/walksy.json", """
            [{"user": {"id": "u-helper", "username": "helper"}, "role": "Member"},
             {"user": {"id": "u-walksy", "username": "walksy"}, "role": "Owner"}]""");
        // A team whose only member is walksy as Owner, used for every project except WalksyLib's
        // and the tampered one.
        write("teams/solo.json", """
            [{"user": {"id": "u-walksy", "username": "walksy"}, "role": "Owner"}]""");
        write("projects/all.json", """
            [%s, %s, %s, %s, %s, %s, %s]""".formatted(
            project("wl", "walksylib", "WalksyLib", "mod", "walksy"),
            project("tm", "testmod", "Test Mod", "mod", "solo"),
            project("hm", "helper-mod", "Helper Mod", "mod", "solo"),
            project("ot", "other-tool", "Other Tool", "mod", "solo"),
            project("sp", "shiny-pack", "Shiny Pack", "resourcepack", "solo"),
            project("om", "old-mod", "Old Mod", "mod", "solo"),
            project("tt", "testmod-tampered", "Tampered", "mod", "someone")));
        // The WalksyLib versions are listed out of date order (0.9.0, 1.1.0, 1.0.0), so the
        // changelog test checks that they are sorted by publish date. For testmod only tm-110
        // matches both game version 26.1 and the fabric loader.
        write("versions/all.json", "[" + String.join(",",
            version("wl", "wl-090", "0.9.0", "2023-06-01", "26.1", "fabric", "", "walksylib-0.9.0.jar"),
            version("wl", "wl-110", "1.1.0", "2024-05-20", "26.1", "fabric", "", "walksylib-1.1.0.jar"),
            version("wl", "wl-100", "1.0.0", "2024-01-10", "26.1", "fabric", "", "walksylib-1.0.0.jar"),
            version("tm", "tm-110", "1.1.0", "2024-02-01", "26.1", "fabric", "wl", "testmod-1.1.0.jar"),
            version("tm", "tm-120", "1.2.0", "2024-03-01", "1.21", "fabric", "wl", "testmod-1.2.0.jar"),
            version("tm", "tm-130", "1.3.0", "2024-04-01", "26.1", "forge", "wl", "testmod-1.3.0.jar"),
            version("hm", "hm-200", "2.0.0", "2024-02-01", "26.1", "fabric", "wl", "helper-mod-2.0.0.jar"),
            version("hm", "hm-210", "2.1.0", "2024-03-01", "26.1", "fabric", "wl@wl-090", "helper-mod-2.1.0.jar"),
            version("om", "om-100", "1.0.0", "2023-02-01", "1.21", "fabric", "wl", "old-mod-1.0.0.jar"),
            // Published with a SHA-1 its file doesn't have.
            version("tt", "tt-110", "1.1.0", "2024-02-01", "26.1", "fabric", "", "tampered-1.1.0.jar")
                .replace("\"primary\": true", "\"primary\": true, \"hashes\": {\"sha1\": \"%s\"}".formatted("0".repeat(40))),
            version("ot", "ot-100", "1.0.0", "2024-02-01", "26.1", "fabric", "", "other-tool-1.0.0.jar"),
            version("sp", "sp-100", "1.0.0", "2024-02-01", "26.1", "fabric", "wl", "shiny-pack-1.0.0.zip")) + "]");
        // Only these three jars are served. The tampered file has the same bytes as the real
        // testmod 1.1.0 jar, but its version publishes an all-zero SHA-1.
        Files.write(site.resolve("files/testmod-1.1.0.jar"), jar("testmod", "1.1.0", true));
        Files.write(site.resolve("files/helper-mod-2.0.0.jar"), jar("helpermod", "2.0.0", true));
        Files.write(site.resolve("files/tampered-1.1.0.jar"), jar("testmod", "1.1.0", true));

        mods = dir.resolve("game/mods"); // before launch, for the old-jar sweep
        Files.createDirectories(mods);
        // Both WalksyLib jars and testmod-0.5.0 are seeded for the sweep. The last jar also has id
        // testmod but declares no walksylib dependency.
        Files.write(mods.resolve("walksylib-0.9.0.jar"), jar("walksylib", "0.9.0", false));
        Files.write(mods.resolve("walksylib-1.0.0.jar"), jar("walksylib", "1.0.0", false));
        Files.write(mods.resolve("testmod-0.5.0.jar"), jar("testmod", "0.5.0", true));
        Files.write(mods.resolve("someone-elses-testmod-0.1.jar"), jar("testmod", "0.1.0", false));

        // Port 0 is passed, and the API base is read back from the server afterwards.
        modrinth = ModrinthServer.start(site, 0);
        System.setProperty("walksylib.modrinth.api", modrinth.apiBase());
        lib = TestGame.start(dir);
    }

    @AfterAll
    static void stop() {
        modrinth.close();
    }

    @Test
    void launchAnnouncesTheNewerBuildOfAnOutdatedMod() {
        // The expected latest version is 1.1.0 because tm-120 targets 1.21 and tm-130 targets
        // forge.
        ModUpdate update = lib.getModUpdates().of("testmod");
        awaitTrue(() -> lib.getToastManager().isShowing("walksylib:update:testmod"));
        assertEquals("1.1.0", update.latestVersion()); // 1.2.0 is for another game version, 1.3.0 for another loader

        openPanel();
        // The first ModWidget row in the sidebar is expected to be Test Mod's.
        ModWidget row = sidebar(ModWidget.class).get(0);
        assertTrue(drawsUpdateMarker(row), "the mod's row is marked");
        showPage(row, ModUpdateBanner.class);
    }

    @Test
    void installWritesTheVerifiedJarIntoModsAndCanBeRetried() throws Exception {
        // Waits for the check to finish, so the install button exists before the test acts.
        awaitTrue(() -> lib.getModUpdates().of("testmod").isOutdated());
        // A byte of junk under the target name; the later assertArrayEquals proves the install
        // replaced it.
        Files.write(mods.resolve("testmod-1.1.0.jar"), new byte[] {1}); // an old build under the new file's name
        openPanel();
        ModUpdateBanner banner = showPage(sidebar(ModWidget.class).get(0), ModUpdateBanner.class);
        float scale = WLScreen.uiScaleFactor();
        Path served = site.resolve("files/testmod-1.1.0.jar");
        Files.move(served, site.resolve("gone.jar")); // the first download fails
        // Clicks 60 scaled units left of the banner's right edge, at its vertical middle. For
        // example, with scale 2 and width 400 the click lands at bannerX + 280.
        TestGame.click(banner.getX() + banner.getWidth() - 60 * scale, banner.getY() + banner.getHeight() / 2.0);
        ModUpdate update = lib.getModUpdates().of("testmod");
        // With the served file moved away the download cannot succeed, so the state must reach
        // FAILED.
        awaitTrue(() -> update.installState() == ModUpdate.Install.FAILED);

        Files.move(site.resolve("gone.jar"), served);
        TestGame.frame(); // the button now reads Try Again
        TestGame.click(banner.getX() + banner.getWidth() - 60 * scale, banner.getY() + banner.getHeight() / 2.0);
        // Waits for any state other than DOWNLOADING, then asserts DONE, showing installError as
        // the failure message.
        awaitTrue(() -> update.installState() != ModUpdate.Install.DOWNLOADING);
        assertEquals(ModUpdate.Install.DONE, update.installState(), update.installError());
        assertArrayEquals(Files.readAllBytes(site.resolve("files/testmod-1.1.0.jar")),
            Files.readAllBytes(mods.resolve("testmod-1.1.0.jar")));
        awaitTrue(() -> lib.getToastManager().isShowing("walksylib:update-install:testmod"));

        // Built directly rather than through the lib, pairing mod id testmod with the tampered
        // project; check must run before installLatest.
        ModUpdate tampered = new ModUpdate("testmod", "testmod-tampered", "https://modrinth.com/mod/testmod-tampered");
        tampered.check();
        tampered.installLatest();
        awaitTrue(() -> tampered.installState() != ModUpdate.Install.DOWNLOADING);
        assertEquals("Downloaded file did not match its published checksum", tampered.installError());
        // A file that fails the checksum must not be left in the mods folder.
        assertFalse(Files.exists(mods.resolve("tampered-1.1.0.jar")));
    }

    @Test
    void changelogPageListsTheReleasesNewestFirst() {
        // The expected labels are ordered by date: 2024-05-20, 2024-01-10, then 2023-06-01. The
        // entry for 1.0.0 is marked Installed, the WalksyLib jar kept as loaded. A link option
        // comes last.
        awaitTrue(() -> lib.getChangelog().state() == Changelog.State.LOADED);
        List<String> labels = lib.getChangelogPage().config().categories().get(0).groups().get(0).getOptions().stream()
            .map(Option::getName).toList();
        assertEquals(List.of("1.1.0", "1.0.0  (Installed)", "0.9.0", "View Full Changelog"), labels);
    }

    @Test
    void suggestsTheAuthorsUninstalledWalksyLibModsAndInstallsOne() throws IOException {
        openPanel();
        SuggestedMods suggested = lib.getSuggestedMods();
        // Waits for loading to end, then settles so the panel reflects the result.
        awaitTrue(() -> suggested.state() != SuggestedMods.State.LOADING);
        settle();
        // Not Test Mod (installed), Other Tool (no WalksyLib), Shiny Pack (not a mod); Helper Mod's 2.1.0 needs WalksyLib 0.9.0.
        assertEquals(List.of("Helper Mod 2.0.0", "Old Mod: This mod hasn't been updated for Minecraft 26.1 yet."),
            suggested.suggestions().stream()
                .map(s -> s.isAvailable() ? s.title() + " " + s.versionNumber() : s.title() + ": " + s.reason()).toList(),
            suggested.error());

        // The second sidebar row is expected to open the suggestion pane.
        SuggestionPaneWidget pane = showPage(sidebar(ModWidget.class).get(1), SuggestionPaneWidget.class);
        float scale = WLScreen.uiScaleFactor();
        // Clicks 10 px in from the pane's left edge and 26 scaled units above its bottom, which
        // installs the first suggestion.
        TestGame.click(pane.getX() + 10, pane.getY() + pane.getHeight() - 26 * scale);
        // Index 0 is Helper Mod, by the order checked above.
        ModSuggestion helper = suggested.suggestions().get(0);
        awaitTrue(() -> suggested.installState(helper) != SuggestedMods.Install.DOWNLOADING);
        assertEquals(SuggestedMods.Install.INSTALLED, suggested.installState(helper), suggested.installError(helper));
        assertArrayEquals(Files.readAllBytes(site.resolve("files/helper-mod-2.0.0.jar")),
            Files.readAllBytes(mods.resolve("helper-mod-2.0.0.jar")));
    }

    @Test
    void launchRemovesOlderJarsOfLoadedWalksyLibMods() {
        // Polls the JVM's live threads until none carries the sweep thread's name.
        awaitTrue(() -> Thread.getAllStackTraces().keySet().stream()
            .noneMatch(thread -> thread.getName().equals("WalksyLib old jar sweep")));
        // The older WalksyLib jar and the testmod jar that depends on walksylib are removed. The
        // jar with the same id but no walksylib dependency is kept.
        assertFalse(Files.exists(mods.resolve("walksylib-0.9.0.jar")));
        assertFalse(Files.exists(mods.resolve("testmod-0.5.0.jar")));
        assertTrue(Files.exists(mods.resolve("walksylib-1.0.0.jar")), "the loaded version stays");
        assertTrue(Files.exists(mods.resolve("someone-elses-testmod-0.1.jar")), "a mod not built on WalksyLib stays");
    }

    /**
     * Runs the walksylib command, then ticks so the screen opens and settles so it lays out.
     */
    private static void openPanel() {
        TestGame.command("walksylib");
        TestGame.tick();
        settle();
    }

    private static void settle() {
        // Three frame and tick pairs give layout and queued main-thread work time to run.
        for (int i = 0; i < 3; i++) {
            TestGame.frame();
            TestGame.tick();
        }
    }

    private static <T> List<T> sidebar(Class<T> type) {
        // Takes the first ScrollPanel among the screen's children as the sidebar; orElseThrow
        // fails the test if there is none.
        ScrollPanel sidebar = (ScrollPanel) Minecraft.getInstance().screen.children().stream()
            .filter(ScrollPanel.class::isInstance).findFirst().orElseThrow();
        return sidebar.children().stream().filter(type::isInstance).map(type::cast).toList();
    }

    /** Clicks a sidebar row and returns the widget of {@code type} the page then shows, in the page or its content. */
    private static <T> T showPage(AbstractWidget row, Class<T> type) {
        // Clicks the centre of the row.
        TestGame.click(row.getX() + row.getWidth() / 2.0, row.getY() + row.getHeight() / 2.0);
        settle();
        // Copied into a new list because the children of each ScrollPanel are appended, so both
        // levels are searched.
        List<GuiEventListener> shown = new ArrayList<>(Minecraft.getInstance().screen.children());
        Minecraft.getInstance().screen.children().stream().filter(ScrollPanel.class::isInstance)
            .forEach(panel -> shown.addAll(((ScrollPanel) panel).children()));
        // Returns the first match, top-level children first; throws NoSuchElementException if
        // nothing matches.
        return shown.stream().filter(type::isInstance).map(type::cast).findFirst().orElseThrow();
    }

    /** Whether a frame draws the green update mark inside the row. */
    private static boolean drawsUpdateMarker(AbstractWidget row) {
        List<WLElement> drawn = new ArrayList<>();
        // Records every element drawn during one frame.
        WLGraphics2D.capture(drawn, TestGame::frame);
        // Colours are compared on their RGB bits only, since 0xFFFFFF drops alpha, so 0x8040C040
        // and 0xFF40C040 match. The blit must also lie fully inside the row.
        return drawn.stream().anyMatch(element -> element instanceof WLBlitRenderState blit && blit.bounds() != null
            && (blit.color() & 0xFFFFFF) == (ModUpdateBanner.green() & 0xFFFFFF)
            && blit.bounds().left() >= row.getX() && blit.bounds().right() <= row.getX() + row.getWidth()
            && blit.bounds().top() >= row.getY() && blit.bounds().bottom() <= row.getY() + row.getHeight());
    }

    private static void awaitTrue(BooleanSupplier condition) {
        // Gives the condition 10 seconds, checked every 20 ms. The game is ticked between checks,
        // so work handed back to the main thread can finish.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < deadline, "timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
            TestGame.tick();
        }
    }

    /**
     * The path is resolved against site, with parent folders created.
     */
    private static void write(String file, String text) throws IOException {
        Path path = site.resolve(file);
        Files.createDirectories(path.getParent());
        // Creates the files folder on every call, so the later Files.write calls into it succeed.
        Files.createDirectories(site.resolve("files"));
        Files.writeString(path, text);
    }

    /**
     * The description is derived from the title, so Helper Mod becomes "Helper Mod by Walksy.".
     */
    private static String project(String id, String slug, String title, String type, String team) {
        return """
            {"id": "%s", "slug": "%s", "title": "%s", "description": "%s by Walksy.", "project_type": "%s", "team": "%s"}"""
            .formatted(id, slug, title, title, type, team);
    }

    /**
     * Builds one release with a single primary file and no hashes; the tampered version adds its
     * hash afterwards. The date gets the suffix T12:00:00Z. The doubled backslash leaves a JSON \n
     * escape in the changelog text.
     */
    private static String version(String project, String id, String number, String date, String game, String loader,
                                  String dependsOn, String file) {
        // dependsOn maps like this: "" gives an empty dependencies array, "wl" gives
        // {"project_id": "wl"}, and "wl@wl-090" gives {"project_id": "wl", "version_id":
        // "wl-090"}.
        return """
            {"id": "%s", "project_id": "%s", "version_number": "%s", "version_type": "release",
             "date_published": "%sT12:00:00Z", "game_versions": ["%s"], "loaders": ["%s"], "changelog": "## %s\\n- notes",
             "dependencies": [%s], "files": [{"filename": "%s", "primary": true}]}"""
            .formatted(id, project, number, date, game, loader, number, dependsOn.isEmpty() ? ""
                : "{\"project_id\": \"" + dependsOn.replace("@", "\", \"version_id\": \"") + "\"}", file);
    }

    /** A mod jar as Fabric and SupersededJars read it: a fabric.mod.json inside. */
    private static byte[] jar(String id, String version, boolean dependsOnWalksyLib) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The zip is closed before toByteArray, so the archive is finished before its bytes are
        // read.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("fabric.mod.json"));
            // For example, jar("testmod", "0.5.0", true) writes {"schemaVersion": 1, "id":
            // "testmod", "version": "0.5.0", "depends": {"walksylib": "*"}}.
            zip.write(("{\"schemaVersion\": 1, \"id\": \"" + id + "\", \"version\": \"" + version + "\""
                + (dependsOnWalksyLib ? ", \"depends\": {\"walksylib\": \"*\"}" : "") + "}").getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }
}
