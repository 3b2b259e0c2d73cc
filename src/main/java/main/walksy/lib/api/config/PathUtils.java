package main.walksy.lib.api.config;

import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Where config files live. Each method gives the path of the JSON file named {@code name}.
 */
public final class PathUtils {

    private PathUtils() {
    }

    /** In the game's config folder: a mod's own file, e.g. {@code config/mymod.json}. */
    public static Path ofConfigDir(String name) {

        // The name gets ".json" appended, so callers pass it without an extension.
        return FabricLoader.getInstance().getConfigDir().resolve(name + ".json");
    }

    /** In WalksyLib's folder inside the game's config folder, for this game instance only. */
    public static Path ofLibraryDir(String name) {

        return FabricLoader.getInstance().getConfigDir().resolve("walksylib").resolve(name + ".json");
    }

    /** In the {@code .walksylib} folder of the user's home, shared by every game instance. */
    public static Path ofGlobalDir(String name) {

        // user.home is read on each call, so changing the property redirects later lookups.
        return Path.of(System.getProperty("user.home"), ".walksylib", name + ".json");
    }
}
