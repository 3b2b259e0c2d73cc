/*
 * Starts the game over a saved test mod config and a library file, then checks that start finds
 * and loads the mod and that onClientStopping writes both back out. The config sets Distance to 7
 * and Greeting to hi, and the library file's hud section already holds an entry for testmod:late.
 * Before stopping, the test changes Distance, rescales the Badge HUD space and registers
 * testmod:late, so the saved library file has to carry the 2.0 scale.
 */
package main.walksy.lib.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import main.walksy.lib.TestGame;
import main.walksy.lib.TestMod;
import main.walksy.lib.api.hud.HudElements;
import main.walksy.lib.core.hud.HudSpace;
import main.walksy.lib.core.mods.Mod;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WalksyLibLifecycleTest {

    @TempDir
    Path dir;

    @Test
    void modsAreFoundLoadedAndSavedOnStop() throws Exception {
        Path file = dir.resolve("game/config/testmod.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "{\"format\": 2, \"categories\": {\"General\": {\"Distance\": 7, \"Greeting\": \"hi\"}}}");
        Path library = dir.resolve("game/config/walksylib/walksylib.json");
        Files.createDirectories(library.getParent());
        // testmod:late is in the file before any element registers that id; it is registered only
        // after start, further down.
        Files.writeString(library, "{\"hud\": {\"testmod:late\": {\"anchorX\": 0.25, \"scale\": 3}}}");

        WalksyLib lib = TestGame.start(dir);

        assertTrue(lib.getModEntryPointList().contains("testmod"));
        List<Mod> mods = lib.getModEntryPointList().getMods();
        assertEquals(List.of("Test Mod"), mods.stream().map(Mod::getDisplayName).toList());
        assertEquals(7, TestMod.distance, "the saved config is loaded on start");
        assertEquals("hi", TestMod.greeting);
        // Badge is the HUD space the test mod declares through its ofHudSpace option.
        assertEquals(List.of("Badge"), lib.getHudSpaces().forMod("testmod").stream().map(HudSpace::name).toList());

        TestMod.distance = 9;
        // getFirst is the Badge space, the only one the test mod registers.
        lib.getHudSpaces().forMod("testmod").getFirst().setScale(2);
        lib.getHudSpaces().register("testmod:late", "Late", HudElements.box(5, 5));
        lib.onClientStopping();

        assertTrue(Files.readString(file).contains("\"Distance\": 9"), "the config is saved on stop");
        assertTrue(Files.readString(library).contains("\"scale\": 2.0"),
                "a rescale is saved though a later element took its saved place since");
    }
}
