/*
 * Registers a client mod with WalksyLib and wires its public static fields into a config. define()
 * builds that config, and each option reads and writes one static field through a getter and
 * setter lambda. onInitializeClient hooks the end of each client tick and the join-server event to
 * wave(). wave() builds a line from those same fields, logs it and posts a toast, but first asks
 * the config whether the server has opted waving out. The static fields are the state shared by
 * the config, the event listeners and wave().
 */
package example.mod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import main.walksy.lib.api.WalksyLibApi;
import main.walksy.lib.api.config.Config;
import main.walksy.lib.api.config.PathUtils;
import main.walksy.lib.api.config.option.Category;
import main.walksy.lib.api.config.option.OptionGroup;
import main.walksy.lib.api.config.option.Options;
import main.walksy.lib.api.config.option.Warning;
import main.walksy.lib.api.config.value.CroppedTexture;
import main.walksy.lib.api.config.value.ItemInventory;
import main.walksy.lib.api.config.value.ListEntries;
import main.walksy.lib.api.config.value.PixelGrid;
import main.walksy.lib.api.config.value.PixelGridAnimation;
import main.walksy.lib.api.config.value.WLColor;
import main.walksy.lib.api.config.value.WLKeyMapping;
import main.walksy.lib.api.event.WalksyLibEvents;
import main.walksy.lib.api.hud.HudElements;
import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.teams.TeamOption;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A small mod that uses WalksyLib: it waves. Its config has one option of each kind {@link Options} offers,
 * saved to {@code config/examplemod.json}; the Wave key (G) or the Wave now button waves, unless the server
 * switched waving off.
 */
public final class ExampleMod implements WalksyLibApi, ClientModInitializer {
    private static final Logger LOGGER = LoggerFactory.getLogger("Example Mod");
    /**
     * ICON is both the default banner and the source of the default badge crop, so resetting
     * either option returns to the same texture.
     */
    private static final Identifier ICON = Identifier.fromNamespaceAndPath("examplemod", "icon.png");

    public enum Mood { CHEERFUL, CALM, GRUMPY }

    /**
     * These fields hold the live option values: each option's getter reads one and its setter
     * replaces it, so wave() and the preview read whatever the config last set.
     */
    public static boolean waveOnJoin = false;
    public static int waves = 1;
    public static String greeting = "Hello";
    /**
     * The lists start as mutable ArrayLists, but a setter can assign whatever list the config
     * hands over, and the code here only reads them.
     */
    public static List<String> friends = new ArrayList<>(List.of("Steve"));
    public static List<String> gifts = new ArrayList<>(List.of("minecraft:cake"));
    public static WLColor accent = new WLColor(0xFFB6C1);
    public static Mood mood = Mood.CHEERFUL;
    public static Identifier banner = ICON;
    public static CroppedTexture badge = CroppedTexture.of(ICON);
    public static ItemInventory backpack = new ItemInventory();
    /**
     * The frames are rings of radius 2, 4 and 6 built by ring(); the default for the Pulse option
     * is a copy taken from this value at define() time.
     */
    public static PixelGridAnimation pulse = new PixelGridAnimation(List.of(ring(2), ring(4), ring(6)), 5, 1f, 0, 0);
    public static List<String> places = new ArrayList<>(List.of("Home"));
    /**
     * Keyed by place name, so a motto belongs to the page whose name it was stored under. The map
     * is final and is changed in place by each page's Motto setter.
     */
    public static final Map<String, String> mottos = new HashMap<>();
    /**
     * One shared instance, because the keybind option and the tick listener must see the same
     * clicks for consumeClick() to drain what the key recorded.
     */
    public static final WLKeyMapping WAVE = WLKeyMapping.createLocal("Wave", 10, "Example Mod");
    public static final TeamOption<Boolean> WAVE_AT_TEAM = TeamOption.ofBoolean("Wave at them", true);

    @Override
    public Config define() {
        // The opt-out without a key covers the whole mod; the one keyed "waving" is the key wave()
        // asks about. Both callbacks only log the new state.
        return Config.builder()
            .path(PathUtils.ofConfigDir("examplemod"))
            .checkForUpdatesViaModrinth("https://modrinth.com/mod/examplemod")
            .allowOptOutFromServer(off -> LOGGER.info("The server switched Example Mod {}", off ? "off" : "back on"))
            .allowOptOutFromServer("waving", off -> LOGGER.info("The server switched waving {}", off ? "off" : "back on"))
            .category(Category.builder("Waving")
                .group(OptionGroup.builder("Wave")
                    .option(Options.ofBoolean("Wave on join", () -> waveOnJoin, false, v -> waveOnJoin = v)
                        .warning(new Warning("Wave on join", "Example Mod will wave whenever you join a server.",
                            () -> LOGGER.info("Waving on join"), () -> { }))
                        .build())
                    .option(Options.ofNumber("Waves", () -> waves, 1, v -> waves = v).range(1, 5, 1).build())
                    .option(Options.ofString("Greeting", () -> greeting, "Hello", v -> greeting = v).build())
                    .option(Options.ofStringList("Friends", () -> friends, List.of("Steve"), v -> friends = v).build())
                    .option(Options.ofEnum("Mood", () -> mood, Mood.CHEERFUL, v -> mood = v, Mood.class).build())
                    .option(Options.ofKeybind(WAVE).build())
                    .option(Options.ofButton("Wave now", this::wave).build())
                    .build())
                .option(Options.ofTeams(WAVE_AT_TEAM).build())
                .build())
            .category(Category.builder("Looks")
                .option(Options.ofColor("Accent", () -> accent, new WLColor(0xFFB6C1), v -> accent = v).build())
                .option(Options.ofTexture("Banner", () -> banner, ICON, v -> banner = v).build())
                .option(Options.ofCroppedTexture("Badge", () -> badge, CroppedTexture.of(ICON), v -> badge = v)
                    .aspect(1, 1).build())
                .option(Options.ofPixelGridAnimation("Pulse", () -> pulse, pulse.copy(), v -> pulse = v).build())
                .option(Options.ofHudSpace("Pulse on screen", HudElements.pixelGrid(() -> pulse)).build())
                .option(Options.ofPreview("Preview", canvas -> {
                    // The frame and the filled box share their x and z extents; the box spans y -1
                    // to 0 in the accent colour. flush() is called before the greeting text is
                    // drawn.
                    canvas.frame(-0.5f, -1, -0.5f, 0.5f, 2, 0.5f);
                    canvas.entity(WalksyLib.getInstance().getPreviewEntities().player());
                    canvas.filledBox(-0.5f, -1, -0.5f, 0.5f, 0, 0.5f, accent.getRGB(), accent.getRGB());
                    canvas.flush();
                    // The text is centred horizontally, 8 scaled pixels above the canvas bottom,
                    // at size 10 scaled. For example, with uiScale 2 and a canvas at y 100 of
                    // height 60, it sits at 100 + 60 - 16 = 144.
                    canvas.centeredText(greeting, canvas.x() + canvas.width() / 2,
                        canvas.y() + canvas.height() - 8 * canvas.uiScale(), 10 * canvas.uiScale(), canvas.labelColor());
                }).build())
                .build())
            .category(Category.builder("Things")
                .option(Options.ofSelectionList("Gifts", () -> gifts, List.of("minecraft:cake"), v -> gifts = v,
                    ListEntries.items()).build())
                .option(Options.ofInventory("Backpack", () -> backpack, new ItemInventory(), v -> backpack = v).build())
                .option(Options.ofPageList("Places", () -> places, List.of("Home"), v -> places = v)
                    .newEntryName("Place")
                    .options(place -> List.of(Options.ofString("Motto", () -> mottos.getOrDefault(place, ""), "",
                        v -> mottos.put(place, v)).build()))
                    .build())
                .build())
            .build();
    }

    /**
     * Only registers listeners; the waving itself happens later, on ticks and joins.
     */
    @Override
    public void onInitializeClient() {
        WalksyLibEvents.END_CLIENT_TICK.register(client -> {
            // The loop drains every click recorded since the last tick, so two presses between
            // ticks give two waves.
            while (WAVE.consumeClick()) {
                wave();
            }
        });
        WalksyLibEvents.CLIENT_JOIN_SERVER.register(packet -> {
            // waveOnJoin is read at each join, so changing the option applies from the next join
            // without re-registering.
            if (waveOnJoin) {
                wave();
            }
        });
    }

    /** Logs the greeting to each friend, {@link #waves} times, and shows it as a toast. */
    private void wave() {
        // The key must match the "waving" key given to allowOptOutFromServer in define(); when it
        // is switched off, nothing is shown or logged but this note.
        if (getConfig().isDisabledByServer("waving")) {
            LOGGER.info("Waving is switched off on this server");
            return;
        }
        // With greeting "Hello", friends Steve and Alex, and waves 2, this gives "Hello, Steve and
        // Alex! o/ o/". An empty friends list gives "Hello, !" followed by the waves.
        String line = greeting + ", " + String.join(" and ", friends) + "!" + " o/".repeat(waves);
        // The mood is logged in lower case, e.g. "(cheerful) Hello, Steve! o/".
        LOGGER.info("({}) {}", mood.name().toLowerCase(), line);
        WalksyLib.getInstance().getToastManager().info("Example Mod", line);
    }

    /**
     * Sets each cell whose distance from the centre (7, 7) is within 0.7 of the radius, tracing a
     * thin ring outline.
     */
    private static PixelGrid ring(int radius) {
        boolean[][] pixels = new boolean[15][15];
        for (int y = 0; y < 15; y++) {
            for (int x = 0; x < 15; x++) {
                // Indices are [y][x]. For radius 2, cell (9, 7) is at distance 2 and is set; (8,
                // 7) is at distance 1, so 1 from the radius, and is not; (8, 8) is at about 1.41,
                // within 0.59, and is set.
                pixels[y][x] = Math.abs(Math.hypot(x - 7, y - 7) - radius) < 0.7;
            }
        }
        // The 15 by 15 array matches Resolution.X15, and its centre index 7 is the ring's centre.
        return new PixelGrid(PixelGrid.Resolution.X15, pixels);
    }
}
