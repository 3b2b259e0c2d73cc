/*
 * Declares the test mod's config through WalksyLibApi.define, binding every option to one of the
 * public static fields below with a getter and a setter. Tests see a load by reading those fields
 * and set up a case by assigning them. Two categories are declared: General, whose options sit in
 * the Basics group, and Lists, which holds the list, inventory, animation, HUD space, keybind and
 * texture options. Each save that reaches onSave adds one to saves. The fields are static, so a
 * value one test leaves behind is still there in the next test of the same JVM.
 */
package main.walksy.lib;

import java.util.ArrayList;
import java.util.List;

import main.walksy.lib.api.WalksyLibApi;
import main.walksy.lib.api.config.Config;
import main.walksy.lib.api.config.PathUtils;
import main.walksy.lib.api.config.option.Category;
import main.walksy.lib.api.config.option.OptionGroup;
import main.walksy.lib.api.config.option.Options;
import main.walksy.lib.api.config.value.CroppedTexture;
import main.walksy.lib.api.config.value.ItemInventory;
import main.walksy.lib.api.config.value.ListEntries;
import main.walksy.lib.api.config.value.PixelGrid;
import main.walksy.lib.api.config.value.PixelGridAnimation;
import main.walksy.lib.api.config.value.WLColor;
import main.walksy.lib.api.config.value.WLKeyMapping;
import main.walksy.lib.api.hud.HudElements;
import main.walksy.lib.core.toast.ToastCorner;

import net.minecraft.resources.Identifier;

/** The mod the tests run WalksyLib with: declared in the test resources' {@code fabric.mod.json}. */
public final class TestMod implements WalksyLibApi {
    /**
     * Each starting value equals the default its option declares in define, for example true for
     * Enabled, 4 for Distance and TOP_RIGHT for Corner.
     */
    public static boolean enabled = true;
    public static int distance = 4;
    public static String greeting = "hello";
    /**
     * Mutable ArrayLists, while the defaults handed to the options are immutable List.of values;
     * the two compare equal whenever their elements match.
     */
    public static List<String> names = new ArrayList<>(List.of("Alex"));
    public static List<String> items = new ArrayList<>();
    public static List<String> players = new ArrayList<>();
    public static ToastCorner corner = ToastCorner.TOP_RIGHT;
    public static WLColor color = new WLColor(0x3366FF);
    public static ItemInventory inventory = new ItemInventory();
    /**
     * One frame with every pixel of its 15 by 15 grid off. The Animation option's default is
     * animation.copy(), taken each time define runs, so it copies whatever this field holds at
     * that moment, not necessarily this starting value.
     */
    public static PixelGridAnimation animation = new PixelGridAnimation(
        List.of(new PixelGrid(PixelGrid.Resolution.X15, new boolean[15][15])), 10, 1f, 0, 0);
    /**
     * final because tests change the binding in place with rebind, and the Keybind option wraps
     * this same object.
     */
    public static final WLKeyMapping ZOOM = WLKeyMapping.createLocal("Zoom", 90, "Test Mod");
    /**
     * Counted by the onSave hook; ConfigFilesTest compares it before and after saves to see when
     * the hook ran.
     */
    public static int saves;
    /**
     * One constant serves both as the field's starting value and as the Backdrop option's default,
     * so the two cannot drift apart.
     */
    public static final Identifier DEFAULT_BACKDROP = Identifier.withDefaultNamespace("textures/gui/backdrop.png");
    public static Identifier backdrop = DEFAULT_BACKDROP;
    public static CroppedTexture backdropCrop = CroppedTexture.NONE;

    @Override
    public Config define() {
        // Category and option names become the keys of the saved file, as in
        // categories.General.Distance in the tests' JSON. The Basics group name does not show up
        // in those paths.
        return Config.builder()
            .path(PathUtils.ofConfigDir("testmod"))
            .onSave(() -> saves++)
            .checkForUpdatesViaModrinth("https://modrinth.com/mod/testmod") // checked against the loopback Modrinth; fails quietly without it
            .category(Category.builder("General")
                .group(OptionGroup.builder("Basics")
                    .option(Options.ofBoolean("Enabled", () -> enabled, true, v -> enabled = v).build())
                    .option(Options.ofNumber("Distance", () -> distance, 4, v -> distance = v).range(0, 10, 1).build())
                    .option(Options.ofString("Greeting", () -> greeting, "hello", v -> greeting = v).build())
                    .option(Options.ofEnum("Corner", () -> corner, ToastCorner.TOP_RIGHT, v -> corner = v, ToastCorner.class).build())
                    .option(Options.ofColor("Color", () -> color, new WLColor(0x3366FF), v -> color = v).build())
                    .build())
                .build())
            .category(Category.builder("Lists")
                .option(Options.ofStringList("Names", () -> names, List.of("Alex"), v -> names = v).build())
                .option(Options.ofSelectionList("Items", () -> items, List.of(), v -> items = v, ListEntries.items()).build())
                .option(Options.ofInventory("Inventory", () -> inventory, new ItemInventory(), v -> inventory = v).build())
                .option(Options.ofPixelGridAnimation("Animation", () -> animation, animation.copy(), v -> animation = v).build())
                .option(Options.ofSelectionList("Players", () -> players, List.of(), v -> players = v, ListEntries.onlinePlayers()).build())
                .option(Options.ofHudSpace("Badge", HudElements.box(20, 10)).build())
                .option(Options.ofKeybind(ZOOM).build())
                .option(Options.ofTexture("Backdrop", () -> backdrop, DEFAULT_BACKDROP, v -> backdrop = v).build())
                .option(Options.ofCroppedTexture("Backdrop Crop", () -> backdropCrop, CroppedTexture.NONE, v -> backdropCrop = v).build())
                .build())
            .build();
    }
}
