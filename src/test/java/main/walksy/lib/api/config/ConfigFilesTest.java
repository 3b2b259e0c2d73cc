/*
 * Starts the game once over a config directory that already holds files in older layouts, then
 * checks in a fixed order what migration, saving and loading do. The setup writes the test mod's
 * file in the legacy array format, an old per-instance walksylib.json holding Teams, and the
 * library's own file holding Appearance, all before TestGame.start, so every migration happens
 * during start. The order matters because later tests see what earlier ones migrated or saved:
 * Enabled stays false from the legacy file throughout. Holder adds option kinds TestMod lacks, and
 * option and read are the lookups the tests share.
 */
package main.walksy.lib.api.config;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import main.walksy.lib.TestGame;
import main.walksy.lib.TestMod;
import main.walksy.lib.api.config.option.Category;
import main.walksy.lib.api.config.option.Option;
import main.walksy.lib.api.config.option.Options;
import main.walksy.lib.api.config.value.CroppedTexture;
import main.walksy.lib.api.config.value.ItemInventory;
import main.walksy.lib.api.config.value.ItemSpec;
import main.walksy.lib.api.config.value.PixelGrid;
import main.walksy.lib.api.config.value.PixelGridAnimation;
import main.walksy.lib.api.config.value.WLColor;
import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.config.internal.AppearanceConfig;
import main.walksy.lib.core.teams.GlobalTeams;
import main.walksy.lib.core.toast.ToastCorner;

import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The game starts over files an earlier version left: the test mod's in the array format, Teams and Appearance in
 * their old places.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ConfigFilesTest {

    /**
     * Categories hold options and groups, each option giving a name, a type and a value. An option
     * whose name is null, one whose name is an object, and a category named by an object sit
     * beside the readable entries; the first test checks that Enabled, Distance and Names still
     * come through.
     */
    private static final String LEGACY = """
        [{"name": "General", "options": [], "groups": [{"name": "Basics", "expanded": true, "options": [
            {"name": "Enabled", "type": "BOOLEAN", "value": false},
            {"name": "Distance", "type": "INT", "value": 7, "min": 0, "max": 10, "increment": 1}]}]},
         {"name": "Lists", "options": [{"name": "Names", "type": "STRING_LIST", "value": ["Steve", "Alex"]},
            {"name": null, "value": 1}, {"name": {"oops": 1}, "value": 1}]}, {"name": {"oops": 1}, "options": []}]
        """;

    @TempDir
    static Path dir;
    static WalksyLib lib;
    static Path configDir;
    static Path global;

    @BeforeAll
    static void launchOverEarlierFiles() throws IOException {
        // These paths follow TestGame.start, which points host.gameDir at dir/game and user.home
        // at dir/home, so the global file lives under the home directory.
        configDir = dir.resolve("game/config");
        global = dir.resolve("home/.walksylib/walksylib.json");
        Files.createDirectories(configDir.resolve("walksylib"));
        // Written before start, because the mod's config is loaded, and so migrated, while the
        // game starts.
        Files.writeString(configDir.resolve("testmod.json"), LEGACY);
        // Teams before the global file: the old per-instance file, moved in.
        Files.writeString(configDir.resolve("walksylib.json"), """
            {"format": 2, "categories": {"Teams": {"Teams": {"value": ["Red"], "pages": {"Red": {"Players": ["Steve"]}}}}}}
            """);
        // Appearance before the global file: the library file, which seeds it.
        Files.writeString(configDir.resolve("walksylib/walksylib.json"), """
            {"format": 2, "categories": {"Appearance": {"UI Scale": 150}}, "hud": {}}
            """);
        // Started last, so that every file above is in place when the migrations run.
        lib = TestGame.start(dir);
    }

    @Test
    @Order(1)
    void earlierArrayFormatIsMigratedAndKeptAside() throws IOException {
        // false and 7 come from the legacy file; the defaults would be true and 4.
        assertFalse(TestMod.enabled);
        assertEquals(7, TestMod.distance);
        assertEquals(List.of("Steve", "Alex"), TestMod.names);
        // The untouched legacy text is kept as .legacy.bak, and testmod.json is rewritten as an
        // object with format 2.
        assertEquals(LEGACY, Files.readString(configDir.resolve("testmod.json.legacy.bak")));
        assertEquals(2, read(configDir.resolve("testmod.json")).get("format").getAsInt());
    }

    @Test
    @Order(2)
    void sharedFileHoldsBothConfigsAndOldFilesComeInOnce() throws IOException {
        GlobalTeams teams = lib.getGlobalTeams();
        assertEquals(List.of("Red"), teams.names());
        assertEquals(List.of("Steve"), teams.members("Red"));
        // The seed stores UI Scale as 150 and uiScale returns 1.5; likewise 120 saved below reads
        // back as 1.2.
        assertEquals(1.5f, lib.getAppearancePage().uiScale());
        JsonObject categories = read(global).getAsJsonObject("categories");
        assertTrue(categories.has("Teams") && categories.has("Appearance"), categories::toString);
        // The old per-instance file is renamed to .moved.bak. The library file stays where it is
        // and keeps its hud section.
        assertTrue(Files.exists(configDir.resolve("walksylib.json.moved.bak")));
        assertFalse(Files.exists(configDir.resolve("walksylib.json")));
        assertTrue(read(configDir.resolve("walksylib/walksylib.json")).has("hud"), "the library file stays where it is");

        // Both changes are saved into the global file that the next two objects read.
        teams.setNames(List.of("Blue"));
        teams.save();
        option(lib.getAppearancePage().config(), "UI Scale").setValue(120);
        lib.getAppearancePage().save();

        // The next launch reads the global file only: neither the moved file nor the seed comes in again.
        GlobalTeams nextTeams = new GlobalTeams();
        // The reads happen through config(), so names() and uiScale() are only checked after these
        // calls.
        nextTeams.config();
        AppearanceConfig nextAppearance = new AppearanceConfig();
        nextAppearance.config();
        // Blue and 1.2 show that the saved global values win; the moved file's Red and the seed's
        // 150 were not applied a second time.
        assertEquals(List.of("Blue"), nextTeams.names());
        assertEquals(1.2f, nextAppearance.uiScale());
    }

    @Test
    @Order(3)
    void everyKindOfValueSurvivesASaveAndAFreshLoad() {
        // The config the game loaded at start for the first mod it found, the test mod.
        Config live = lib.getModEntryPointList().getMods().get(0).getConfig();
        // An alpha of 128 together with Additions checks that more than the RGB channels survive;
        // the getAlpha assertion below catches an alpha lost on save.
        WLColor color = new WLColor(10, 20, 30, 128);
        color.setAdditions(new WLColor.Additions(true, 70, true));
        ItemSpec sword = new ItemSpec("minecraft:diamond_sword");
        sword.setDamage(5);
        sword.setCustomName("Edge");
        sword.addLoreLine("old");
        sword.setEnchantment("minecraft:sharpness", 3);
        ItemInventory inventory = new ItemInventory();
        // A high slot holding damage, a custom name, lore and an enchantment, next to a plain
        // stack of 12 in slot 0.
        inventory.set(40, sword);
        inventory.set(0, new ItemSpec("minecraft:stone", 12));
        // Two frames: one pixel set with an explicit ARGB colour and one set without, so both
        // forms of set go through the save.
        PixelGridAnimation animation = new PixelGridAnimation(List.of(
            PixelGrid.create(PixelGrid.Resolution.X15).set(1, 2, 0xFFFF0000).build(),
            PixelGrid.create(PixelGrid.Resolution.X15).set(3, 4).build()), 3, 1.5f, 2, -1);

        option(live, "Distance").setValue(9);
        option(live, "Greeting").setValue("hey");
        option(live, "Corner").setValue(ToastCorner.TOP_LEFT);
        option(live, "Color").setValue(color.copy());
        option(live, "Names").setValue(new ArrayList<>(List.of("Alex", "Zoe")));
        option(live, "Items").setValue(new ArrayList<>(List.of("minecraft:stone")));
        option(live, "Inventory").setValue(inventory.copy());
        option(live, "Animation").setValue(animation.copy());
        // The key is rebound directly on ZOOM; its Keybind option writes the binding out when the
        // config saves.
        TestMod.ZOOM.rebind(InputConstants.getKey("key.keyboard.z"));
        live.save();

        // A second Config over the same file and the same static fields, as a later launch would
        // build it.
        Config fresh = new TestMod().define();
        // Resetting every resettable option first puts the fields back to their defaults, so each
        // assertion below passes only if load read that value from the file.
        fresh.options().filter(Option::canReset).forEach(Option::reset);
        fresh.load();

        // Reset set Enabled back to true; false returns only because the saved file still holds
        // the value migrated in the first test.
        assertFalse(TestMod.enabled, "still off, as migrated");
        assertEquals(9, TestMod.distance);
        assertEquals("hey", TestMod.greeting);
        assertEquals(ToastCorner.TOP_LEFT, TestMod.corner);
        assertEquals(color, TestMod.color);
        assertEquals(128, TestMod.color.getAlpha());
        assertEquals(List.of("Alex", "Zoe"), TestMod.names);
        assertEquals(List.of("minecraft:stone"), TestMod.items);
        assertEquals(inventory, TestMod.inventory);
        assertEquals(animation, TestMod.animation);
        assertEquals("key.keyboard.z", TestMod.ZOOM.currentKey().getName());
    }

    @Test
    @Order(4)
    void pagesAndTexturesSurviveAFreshLoad() {
        Holder holder = new Holder();
        holder.texture = Identifier.parse("testmod:textures/a.png");
        holder.crop = new CroppedTexture(Identifier.parse("testmod:textures/b.png"), 0.25f, 0f, 0.75f, 0.5f);
        holder.page = "Big";
        holder.small = 2;
        holder.big = 8;
        holder.entries = List.of("One", "Two");
        holder.perEntry.put("Two", "second");
        // Holder saves to its own file, apart from the test mod's config.
        holder.config(dir.resolve("pages.json")).save();

        Holder fresh = new Holder();
        // A fresh Holder starts from its field defaults (Small, 1, 1, no entries) before it loads.
        fresh.config(dir.resolve("pages.json")).load();

        assertEquals(holder.texture, fresh.texture);
        assertEquals(holder.crop, fresh.crop);
        assertEquals("Big", fresh.page);
        // Both pages define an option called Amount; getting back 2 and 8 separately shows that
        // the two values don't overwrite each other.
        assertEquals(2, fresh.small, "options of different pages may share a name");
        assertEquals(8, fresh.big);
        assertEquals(List.of("One", "Two"), fresh.entries);
        assertEquals("second", fresh.perEntry.get("Two"));
        // One never got a note, so the map returns null for it after the load.
        assertNull(fresh.perEntry.get("One"));
    }

    @Test
    @Order(5)
    void unreadableFilesAndValuesLeaveTheCurrentValues() throws IOException {
        // Every case writes this file, loads a fresh config from it and checks the backup it
        // leaves.
        Path file = configDir.resolve("testmod.json");
        // Broken JSON, JSON of another shape, an empty file, and text that isn't UTF-8 (saved by an editor in Latin-1).
        for (String unreadable : List.of("{\"format\": 2, \"categories\": {", "42", "", "{\"Greeting\": \"caf\u00e9\"}")) {
            // In ISO-8859-1, é is a single byte that is not valid UTF-8 on its own. The other
            // three cases are ASCII, so their bytes match the text.
            byte[] bytes = unreadable.getBytes(StandardCharsets.ISO_8859_1);
            Files.write(file, bytes);
            // Set again before each load, so that 4 afterwards means the unreadable file left the
            // field alone.
            TestMod.distance = 4;
            new TestMod().define().load();
            // Each case's backup must match that case's bytes exactly, so every new corrupt file
            // replaces the previous backup; the message names the case that failed.
            assertArrayEquals(bytes, Files.readAllBytes(configDir.resolve("testmod.json.corrupt.bak")), unreadable);
            assertEquals(4, TestMod.distance);
        }

        // Values that can't be read keep theirs; the readable ones, a value set to nothing included, come in.
        Files.writeString(file, """
            {"format": 2, "categories": {"Elsewhere": {"Distance": 1}, "General": {
                "Distance": "far", "Corner": "BOTTOM_LEFT", "Color": {"rainbow": true}, "Enabled": false, "Greeting": null}}}
            """);
        // Set back to their defaults so that a Corner or Color wrongly taken from the file would
        // show up.
        TestMod.corner = ToastCorner.TOP_RIGHT;
        TestMod.color = new WLColor(0x3366FF);
        new TestMod().define().load();
        // Still 4, because "far" is not a number, and the Distance of 1 sits under Elsewhere, a
        // category this config doesn't have.
        assertEquals(4, TestMod.distance);
        // BOTTOM_LEFT is not applied and the Color object is ignored, because the load keeps the
        // current values for both.
        assertEquals(ToastCorner.TOP_RIGHT, TestMod.corner);
        assertEquals(new WLColor(0x3366FF), TestMod.color);
        assertFalse(TestMod.enabled);
        // An explicit null for Greeting counts as a readable value and sets the field to null.
        assertNull(TestMod.greeting);
    }

    @Test
    @Order(6)
    void onSaveRunsOnlyForASaveThatChangedSomething() {
        // Loaded first, so that the first save below finds nothing different from what was read.
        Config config = new TestMod().define();
        config.load();
        int before = TestMod.saves;

        // No option has changed since the load, so onSave does not run.
        config.saveAndNotify();
        assertEquals(before, TestMod.saves);
        // Chooses a value that differs from the current one either way: 5 if distance is already
        // 3, otherwise 3.
        option(config, "Distance").setValue(TestMod.distance == 3 ? 5 : 3);
        config.saveAndNotify();
        // A second save with nothing changed since the first, so the counter rises by one in
        // total.
        config.saveAndNotify();
        assertEquals(before + 1, TestMod.saves);
    }

    /** A config with the kinds the test mod lacks: textures, a page selector and a page list. */
    static final class Holder {
        /**
         * These starting values are what a fresh Holder has before it loads. The Texture option's
         * default is the texture value at the moment config is called.
         */
        Identifier texture = Identifier.parse("minecraft:textures/item/apple.png");
        CroppedTexture crop = CroppedTexture.NONE;
        String page = "Small";
        int small = 1;
        int big = 1;
        List<String> entries = List.of();
        /**
         * Notes for the page list, keyed by entry name; final because the Note setters write into
         * this same map.
         */
        final java.util.Map<String, String> perEntry = new java.util.HashMap<>();

        Config config(Path path) {
            // Size is a page selector whose Small and Big pages each hold an option named Amount.
            // The page list builds one Note option per entry name, and that option reads and
            // writes perEntry under the name.
            return Config.builder().path(path)
                .category(Category.builder("Looks")
                    .option(Options.ofTexture("Texture", () -> texture, texture, v -> texture = v).build())
                    .option(Options.ofCroppedTexture("Crop", () -> crop, CroppedTexture.NONE, v -> crop = v).build())
                    .option(Options.ofPage("Size", () -> page, "Small", v -> page = v)
                        .page("Small", Options.ofNumber("Amount", () -> small, 1, v -> small = v).build())
                        .page("Big", Options.ofNumber("Amount", () -> big, 1, v -> big = v).build())
                        .build())
                    .option(Options.ofPageList("Entries", () -> entries, List.of(), v -> entries = v)
                        .options(name -> List.of(Options.ofString("Note", () -> perEntry.get(name), null,
                            v -> perEntry.put(name, v)).build()))
                        .build())
                    .build())
                .build();
        }
    }

    @SuppressWarnings("unchecked")
    static <T> Option<T> option(Config config, String name) {
        return (Option<T>) config.options().filter(option -> option.getName().equals(name)).findFirst().orElseThrow();
    }

    /**
     * Parses the whole file as JSON; getAsJsonObject throws if the top level is not an object.
     */
    static JsonObject read(Path file) throws IOException {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }
}
