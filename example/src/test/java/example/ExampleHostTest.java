package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import example.mod.ExampleMod;
import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.gui.WalksyLibPanelScreen;
import main.walksy.lib.core.gui.widget.ModWidget;
import main.walksy.lib.core.gui.widget.ScrollPanel;
import main.walksy.lib.core.gui.widget.options.AllModsPaneWidget;
import main.walksy.lib.core.hud.HudEditScreen;
import modrinth.ModrinthServer;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExampleHostTest {

    @TempDir
    Path dir;

    @Test
    void startsWalksyLibWithTheExampleModAndSavesItsConfigOnQuit() throws Exception {
        Path config = dir.resolve("game/config/examplemod.json");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "{\"format\": 2, \"categories\": {\"Waving\": {\"Greeting\": \"Howdy\"}}}");
        System.setProperty("host.gameDir", dir.resolve("game").toString());
        System.setProperty("user.home", dir.resolve("home").toString());
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        // Modrinth (update checks, suggestions) answers from an empty folder on loopback
        try (ModrinthServer modrinth = ModrinthServer.start(Files.createDirectories(dir.resolve("modrinth")), 0)) {
            System.setProperty("walksylib.modrinth.api", modrinth.apiBase());
            ExampleHost host = ExampleHost.start();
            assertTrue(WalksyLib.getInstance().getModEntryPointList().contains("examplemod"));
            assertEquals("Howdy", ExampleMod.greeting);

            host.handle("/walksylib");
            host.handle("frame");
            WalksyLibPanelScreen panel = assertInstanceOf(WalksyLibPanelScreen.class, Minecraft.getInstance().screen);
            ScrollPanel sidebar = (ScrollPanel) panel.children().get(1);
            assertEquals(1, sidebar.children().stream().filter(ModWidget.class::isInstance).count());
            assertInstanceOf(AllModsPaneWidget.class, ((ScrollPanel) panel.children().get(2)).children().get(0));

            host.handle("key 41");
            host.handle("/walksylib hud");
            assertInstanceOf(HudEditScreen.class, Minecraft.getInstance().screen);
            host.handle("/walksylib server");
            ExampleMod.waves = 3;
            assertFalse(host.handle("quit"));
        } finally {
            System.setOut(console);
        }
        assertTrue(printed.toString(StandardCharsets.UTF_8).contains("WalksyLib |   Example Mod"), printed.toString());
        String saved = Files.readString(config);
        assertTrue(saved.contains("\"Greeting\": \"Howdy\"") && saved.contains("\"Waves\": 3"), saved);
    }
}
