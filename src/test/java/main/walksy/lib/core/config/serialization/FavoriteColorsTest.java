/*
 * Checks that favourite colours keep only the newest eleven, that re-adding a colour moves it to
 * the front, and that each change is saved for a fresh instance to read.
 */
package main.walksy.lib.core.config.serialization;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import main.walksy.lib.TestGame;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FavoriteColorsTest {

    @TempDir
    Path dir;

    @Test
    void keepsTheNewestElevenAndSavesEachChange() {
        FavoriteColors favorites = TestGame.start(dir).getFavoriteColors();
        for (int i = 0; i < 12; i++) favorites.add(0xFF000000 | i);
        favorites.add(0xFF000005);
        favorites.remove(0xFF000001);

        // Twelve adds evict 0xFF000000; re-adding 5 moves it first without a duplicate; removing 1
        // leaves ten.
        List<Integer> expected = List.of(0xFF000005, 0xFF00000B, 0xFF00000A, 0xFF000009, 0xFF000008, 0xFF000007,
            0xFF000006, 0xFF000004, 0xFF000003, 0xFF000002);
        assertEquals(expected, favorites.get());
        assertEquals(expected, new FavoriteColors().get(), "as the next launch reads them");
    }
}
