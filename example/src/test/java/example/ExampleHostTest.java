/*
 * Boots ExampleHost once for the whole class and drives it only through typed lines, as a user
 * would at the console. start() lays out a game directory holding a config file and an older
 * Example Mod jar, plus a local Modrinth folder that offers a newer jar. It then points system
 * properties at these and captures standard output. The tests run in @Order sequence against that
 * one host, so state such as an installed update or a joined server carries over between them.
 * closeScreens presses Escape until no screen is open, and the last test quits the game.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.terraformersmc.modmenu.api.ModMenuApi;
import example.mod.ExampleMod;
import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.gui.WLScreen;
import main.walksy.lib.core.gui.WalksyLibPanelScreen;
import main.walksy.lib.core.gui.widget.ModWidget;
import main.walksy.lib.core.gui.widget.ScrollPanel;
import main.walksy.lib.core.gui.widget.options.AllModsPaneWidget;
import main.walksy.lib.core.gui.widget.options.ModUpdateBanner;
import main.walksy.lib.core.gui.widget.options.OptionGroupHeaderWidget;
import main.walksy.lib.core.gui.widget.options.category.CategoryTabBar;
import main.walksy.lib.core.gui.widget.options.types.ButtonOptionWidget;
import main.walksy.lib.core.gui.widget.options.types.ModLinksOptionWidget;
import main.walksy.lib.core.gui.widget.options.types.PageListOptionWidget;
import main.walksy.lib.core.hud.HudEditScreen;
import main.walksy.lib.core.mods.remote.ModUpdate;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.element.WLElement;
import main.walksy.lib.core.render.preview.PreviewEntityBlit;
import modrinth.ModrinthServer;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.entrypoint.EntrypointContainer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The order matters because all tests share one host and the fifth test closes the game, so it has
 * to come last.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ExampleHostTest {

    /**
     * Static, so the one directory lasts for every test, just as the one host does.
     */
    @TempDir
    static Path dir;

    /**
     * console keeps the real System.out so stop() can restore it. printed collects everything the
     * host prints, and the last test searches it.
     */
    static final PrintStream console = System.out;
    static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    static ModrinthServer modrinth;
    static ExampleHost host;

    @BeforeAll
    static void start() throws Exception {
        // The config sets only the Greeting, to Howdy. Because that differs from the "Hello"
        // default, the last test can tell the file was read, and that the value survives the save
        // on quit.
        Path config = dir.resolve("game/config/examplemod.json");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "{\"format\": 2, \"categories\": {\"Waving\": {\"Greeting\": \"Howdy\"}}}");
        Files.createDirectories(dir.resolve("game/mods"));
        // The installed jar is 0.9.0, older than the 1.1.0 served below. The first test expects
        // this file to be gone after start and the newer one to be installable.
        Files.write(dir.resolve("game/mods/examplemod-0.9.0.jar"), jar("0.9.0"));
        // Modrinth answers from a folder on loopback that holds a newer Example Mod
        Path site = dir.resolve("modrinth");
        for (String folder : List.of("projects", "versions", "files")) {
            Files.createDirectories(site.resolve(folder));
        }
        Files.writeString(site.resolve("projects/examplemod.json"), """
            {"id": "em", "slug": "examplemod", "title": "Example Mod", "project_type": "mod", "team": "t"}""");
        // The version's id and project_id match the names used for the project file, and its
        // primary file names the jar written into files.
        Files.writeString(site.resolve("versions/em-110.json"), """
            {"id": "em-110", "project_id": "em", "version_number": "1.1.0", "version_type": "release",
             "date_published": "2026-12-01T12:00:00Z", "game_versions": ["26.1"], "loaders": ["fabric"],
             "changelog": "", "dependencies": [], "files": [{"filename": "examplemod-1.1.0.jar", "primary": true}]}""");
        Files.write(site.resolve("files/examplemod-1.1.0.jar"), jar("1.1.0"));
        // Set before the host starts, so the game directory and home folder are in place when it
        // reads them.
        System.setProperty("host.gameDir", dir.resolve("game").toString());
        System.setProperty("user.home", dir.resolve("home").toString());
        // Redirected before ExampleHost.start, so the startup lines, including the mod listing,
        // land in printed.
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        // The API base is read back from the started server, so the port does not have to be known
        // in advance.
        modrinth = ModrinthServer.start(site, 0);
        System.setProperty("walksylib.modrinth.api", modrinth.apiBase());
        host = ExampleHost.start();
    }

    @AfterEach
    void closeScreens() {
        // Key 41 is Escape. The frame after each press lets the change show, and the loop repeats
        // until no screen is open, closing nested screens one at a time.
        while (Minecraft.getInstance().screen != null) {
            host.handle("key 41");
            host.handle("frame");
        }
    }

    @AfterAll
    static void stop() {
        System.setOut(console);
        modrinth.close();
    }

    @Test
    @Order(1)
    void installsTheExampleModsUpdateFromModrinth() throws Exception {
        // Waits, by thread name, for the background sweep to finish before checking the old jar.
        // await ticks the host between checks.
        await(() -> Thread.getAllStackTraces().keySet().stream()
            .noneMatch(thread -> thread.getName().equals("WalksyLib old jar sweep")));
        assertFalse(Files.exists(dir.resolve("game/mods/examplemod-0.9.0.jar")), "the older jar is swept at start");
        // This toast id shows that the update check has finished and found Example Mod's update.
        await(() -> WalksyLib.getInstance().getToastManager().isShowing("walksylib:update:examplemod"));

        host.handle("/walksylib");
        host.handle("frame");
        // This click in the panel's sidebar selects the example mod, whose page then shows the
        // update banner that shown() looks up.
        host.handle("press 92 119");
        host.handle("release 92 119");
        host.handle("frame");
        ModUpdateBanner banner = shown(ModUpdateBanner.class);
        // Clicks 60 scaled pixels left of the banner's right edge, at its vertical middle. For
        // example, with uiScale 2 and a banner at x 100 of width 300, that is x 280.
        click(banner.getX() + banner.getWidth() - 60 * WLScreen.uiScaleFactor(), banner.getY() + banner.getHeight() / 2.0);
        ModUpdate update = WalksyLib.getInstance().getModUpdates().of("examplemod");
        // The install leaves DOWNLOADING whether it succeeds or fails. If the state is not DONE,
        // the assertion message carries installError.
        await(() -> update.installState() != ModUpdate.Install.DOWNLOADING);
        assertEquals(ModUpdate.Install.DONE, update.installState(), update.installError());
        // Byte equality shows the served jar was written into mods under its own file name.
        assertArrayEquals(Files.readAllBytes(dir.resolve("modrinth/files/examplemod-1.1.0.jar")),
            Files.readAllBytes(dir.resolve("game/mods/examplemod-1.1.0.jar")));
    }

    @Test
    @Order(2)
    void teamsPageLinksToTheExampleModsTeams() {
        host.handle("/walksylib");
        // The teams editor is opened directly once the panel is up, and two frames pass before its
        // widgets are searched.
        WalksyLibPanelScreen.openTeamsEditor();
        host.handle("frame");
        host.handle("frame");
        ModLinksOptionWidget usedBy = shown(ModLinksOptionWidget.class);
        float scale = WLScreen.uiScaleFactor();
        // Both offsets are multiplied by the UI scale factor, so the click lands on the same spot
        // of the links widget at any GUI scale.
        click(usedBy.getX() + 12 * scale, usedBy.getY() + 26 * scale);
        host.handle("frame");
        // the example mod's Waving page (its Wave now button), with its Teams option
        assertTrue(content().children().stream().anyMatch(ButtonOptionWidget.class::isInstance));
        assertTrue(content().children().stream().anyMatch(PageListOptionWidget.class::isInstance));
    }

    @Test
    @Order(3)
    void looksPreviewDrawsThePlayer() {
        // Joining first gives the client a player, which the preview draws.
        host.handle("join");
        host.handle("/walksylib");
        host.handle("frame");
        host.handle("press 92 119");
        host.handle("release 92 119");
        host.handle("frame");
        CategoryTabBar tabs = shown(CategoryTabBar.class);
        // The Looks tab is the middle one of the three categories: Waving, Looks, Things.
        click(tabs.getX() + tabs.getWidth() / 2.0, tabs.getY() + tabs.getHeight() / 2.0); // Looks, the middle tab
        // The amount is negative, and up is positive, so this scrolls the content down.
        host.handle("scroll 300 150 -30"); // down to the Preview row
        List<WLElement> drawn = new ArrayList<>();
        // All twenty frames' elements are pooled, so the assertion passes if any one of them
        // blitted a captured texture.
        for (int i = 0; i < 20; i++) {
            WLGraphics2D.capture(drawn, () -> host.handle("frame"));
        }
        // Leaves before asserting, so later tests start off a server even when the assertion
        // fails.
        host.handle("leave");
        assertTrue(drawn.stream().anyMatch(element -> element instanceof PreviewEntityBlit blit && blit.texture() != null),
            "the player's picture is captured into the preview");
    }

    @Test
    @Order(4)
    void modMenuConfigButtonsOpenThePanel() {
        // WalksyLib's modmenu entrypoint, loaded as ModMenu loads it
        EntrypointContainer<ModMenuApi> modMenu =
            FabricLoader.getInstance().getEntrypointContainers("modmenu", ModMenuApi.class).get(0);
        // Taking the first modmenu entrypoint assumes it is WalksyLib's, and this id check
        // confirms it.
        assertEquals("walksylib", modMenu.getProvider().getMetadata().getId());
        // An empty anonymous screen serves as the parent passed to both factories.
        Screen mods = new Screen(Component.literal("Mods")) { };
        Minecraft.getInstance().setScreen(modMenu.getEntrypoint().getModConfigScreenFactory().create(mods));
        host.handle("frame");
        // The general factory opens the all-mods pane. The per-mod factory below opens Example
        // Mod's page, which starts with the Wave group's header.
        assertInstanceOf(AllModsPaneWidget.class, content().children().get(0));
        Minecraft.getInstance().setScreen(
            modMenu.getEntrypoint().getProvidedConfigScreenFactories().get("examplemod").create(mods));
        host.handle("frame");
        assertInstanceOf(OptionGroupHeaderWidget.class, content().children().get(0), "the Wave group of its page");
    }

    @Test
    @Order(5)
    void startsWalksyLibWithTheExampleModAndSavesItsConfigOnQuit() throws Exception {
        // Runs last because it quits. The Howdy greeting shows that the config written in start()
        // was loaded.
        assertTrue(WalksyLib.getInstance().getModEntryPointList().contains("examplemod"));
        assertEquals("Howdy", ExampleMod.greeting);

        host.handle("/walksylib");
        host.handle("frame");
        // Child 1 of the panel is the sidebar and child 2 the content. Only one ModWidget is
        // expected, since Example Mod is the only mod here that uses WalksyLib.
        ScrollPanel sidebar = (ScrollPanel) panel().children().get(1);
        assertEquals(1, sidebar.children().stream().filter(ModWidget.class::isInstance).count());
        assertInstanceOf(AllModsPaneWidget.class, content().children().get(0));

        host.handle("key 41");
        host.handle("/walksylib hud");
        assertInstanceOf(HudEditScreen.class, Minecraft.getInstance().screen);
        host.handle("/walksylib server");
        // Set straight into the static field, so the save on quit has to read the live value for
        // Waves 3 to appear in the file.
        ExampleMod.waves = 3;
        // handle returns false only for quit, after the game has closed.
        assertFalse(host.handle("quit"));
        // Looks for WalksyLib's listing line for Example Mod in the captured output, and prints
        // that output on failure.
        assertTrue(printed.toString(StandardCharsets.UTF_8).contains("WalksyLib |   Example Mod"), printed.toString());
        String saved = Files.readString(dir.resolve("game/config/examplemod.json"));
        assertTrue(saved.contains("\"Greeting\": \"Howdy\"") && saved.contains("\"Waves\": 3"), saved);
    }

    private static WalksyLibPanelScreen panel() {
        return assertInstanceOf(WalksyLibPanelScreen.class, Minecraft.getInstance().screen);
    }

    private static ScrollPanel content() {
        return (ScrollPanel) panel().children().get(2);
    }

    /** The widget of {@code type} the panel shows, in the panel or its content. */
    private static <T> T shown(Class<T> type) {
        // Panel children come before content children, so a match in the panel itself wins.
        List<GuiEventListener> shown = new ArrayList<>(panel().children());
        shown.addAll(content().children());
        return shown.stream().filter(type::isInstance).map(type::cast).findFirst().orElseThrow();
    }

    /** A left click typed as the example's lines, then two frames. */
    private static void click(double x, double y) {
        // No button is given, so ExampleHost uses button 1, the left one. One decimal keeps the
        // scaled coordinates close to exact.
        host.handle(String.format("press %.1f %.1f", x, y));
        host.handle(String.format("release %.1f %.1f", x, y));
        host.handle("frame");
        host.handle("frame");
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Allows 10 seconds. Each round sleeps 20 ms and then runs one tick, so tasks queued for
        // the client thread also run.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < deadline, "timed out");
            Thread.sleep(20);
            host.handle("tick");
        }
    }

    /** An Example Mod jar as Fabric and WalksyLib's old-jar sweep read it. */
    private static byte[] jar(String version) throws IOException {
        // The jar holds only fabric.mod.json, with the id, the given version and a dependency on
        // any WalksyLib version.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("fabric.mod.json"));
            zip.write(("{\"schemaVersion\": 1, \"id\": \"examplemod\", \"version\": \"" + version
                + "\", \"depends\": {\"walksylib\": \"*\"}}").getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }
}
