/*
 * Tests the download helpers against a temporary game folder passed through the host.gameDir
 * property. Writes land in its mods folder under a name with any path parts stripped and .jar
 * added. A staged write that fails leaves no .part file behind. Downloads from hosts outside
 * Modrinth are refused with an IOException.
 */
package main.walksy.lib.core.mods.remote;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModrinthDownloadTest {

    @TempDir
    Path gameDir;

    @BeforeEach
    void pointTheGameAtATemporaryFolder() {
        // Set before each test and cleared after it, so the helpers resolve mods under this test's
        // own folder.
        System.setProperty("host.gameDir", this.gameDir.toString());
    }

    @AfterEach
    void forgetIt() {
        System.clearProperty("host.gameDir");
    }

    @Test
    void writesIntoModsUnderASafeJarName() throws IOException {
        // "../../escape/Example-1.2" must land as mods/Example-1.2.jar: the parent steps and
        // folder are dropped and .jar is added, while a name already ending in .JAR keeps its case
        // with no second extension.
        Path written = ModrinthDownload.writeToMods(new byte[] {1, 2, 3}, "../../escape/Example-1.2");

        assertEquals(this.gameDir.resolve("mods").resolve("Example-1.2.jar"), written);
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(written));
        assertEquals("keep.JAR", ModrinthDownload.safeFileName("keep.JAR"));
    }

    @Test
    void failedStagedWriteLeavesNothingBehind() throws IOException {
        Path target = this.gameDir.resolve("occupied.jar");
        // A directory with content sits at the target path, so moving the staged file onto it
        // fails.
        Files.createDirectories(target.resolve("inside"));

        assertThrows(IOException.class, () -> ModrinthDownload.writeStaged(target, new byte[] {9}));
        assertFalse(Files.exists(this.gameDir.resolve("occupied.jar.part")));
    }

    @Test
    void refusesHostsOutsideModrinth() {
        IOException refused = assertThrows(IOException.class,
            () -> ModrinthDownload.fetchVerified("http://cdn.modrinth.com.evil.example/file.jar", null));
        assertEquals("Refusing to download from an unexpected host", refused.getMessage());
        assertThrows(IOException.class, () -> ModrinthDownload.fetchVerified("https://example.com/file.jar", null));
    }
}
