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

import com.terraformersmc.modmenu.api.ModMenuApi;
import example.mod.ExampleMod;
import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.gui.WalksyLibPanelScreen;
import main.walksy.lib.core.gui.widget.ModWidget;
import main.walksy.lib.core.gui.widget.ScrollPanel;
import main.walksy.lib.core.gui.widget.options.AllModsPaneWidget;
import main.walksy.lib.core.gui.widget.options.OptionGroupHeaderWidget;
import main.walksy.lib.core.hud.HudEditScreen;
import modrinth.ModrinthServer;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.entrypoint.EntrypointContainer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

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

            // ModMenu's config buttons, through WalksyLib's modmenu entrypoint as ModMenu loads it
            EntrypointContainer<ModMenuApi> modMenu =
                FabricLoader.getInstance().getEntrypointContainers("modmenu", ModMenuApi.class).get(0);
            assertEquals("walksylib", modMenu.getProvider().getMetadata().getId());
            Screen mods = new Screen(Component.literal("Mods")) { };
            Minecraft.getInstance().setScreen(modMenu.getEntrypoint().getModConfigScreenFactory().create(mods));
            host.handle("frame");
            assertInstanceOf(AllModsPaneWidget.class, content().children().get(0));
            Minecraft.getInstance().setScreen(
                modMenu.getEntrypoint().getProvidedConfigScreenFactories().get("examplemod").create(mods));
            host.handle("frame");
            assertInstanceOf(OptionGroupHeaderWidget.class, content().children().get(0), "the Wave group of its page");
            host.handle("key 41");

            host.handle("/walksylib");
            host.handle("frame");
            ScrollPanel sidebar = (ScrollPanel) panel().children().get(1);
            assertEquals(1, sidebar.children().stream().filter(ModWidget.class::isInstance).count());
            assertInstanceOf(AllModsPaneWidget.class, content().children().get(0));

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

    private static WalksyLibPanelScreen panel() {
        return assertInstanceOf(WalksyLibPanelScreen.class, Minecraft.getInstance().screen);
    }

    private static ScrollPanel content() {
        return (ScrollPanel) panel().children().get(2);
    }
}
