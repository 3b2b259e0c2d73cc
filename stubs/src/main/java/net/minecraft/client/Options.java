// Host stand-in for Minecraft's net.minecraft.client.Options: not the real class; only what WalksyLib calls.
package net.minecraft.client;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.mojang.logging.LogUtils;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;

/** The game options: the key mappings shown in the controls screen and whether the HUD is hidden. */
public class Options {
    private static final Logger LOGGER = LogUtils.getLogger();

    public KeyMapping[] keyMappings = new KeyMapping[0];
    public boolean hideGui;

    /** Writes {@code options.txt} in the game directory: one {@code key_<name>:<key>} line per key mapping. */
    public void save() {
        // Only key lines are written; Minecraft's save writes every other option too.
        List<String> lines = new ArrayList<>();
        for (KeyMapping mapping : this.keyMappings) {
            lines.add("key_" + mapping.getName() + ":" + mapping.getBoundKey().getName());
        }
        Path file = FabricLoader.getInstance().getGameDir().resolve("options.txt");
        try {
            Files.createDirectories(file.getParent());
            Files.write(file, lines, StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOGGER.error("Failed to save options to {}", file, e);
        }
    }
}
