package main.walksy.lib.core.config.serialization;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.mods.remote.ModrinthDownload;

import org.jetbrains.annotations.Nullable;

/**
 * Reads and writes the JSON object files WalksyLib keeps.
 */
public final class JsonFiles {
    // Nulls are kept: a value set to nothing must not read back as its default.
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().serializeNulls().disableHtmlEscaping().create();

    private JsonFiles() {
    }

    /** The object in {@code file}, or null when the file is missing, unreadable or not a JSON object. */
    public static @Nullable JsonObject read(Path file) {
        // A missing file or a directory reads as null with no warning; only read and parse
        // failures are logged.
        if (!Files.isRegularFile(file)) return null;

        try {
            JsonElement root = JsonParser.parseString(Files.readString(file));
            // A valid document whose root is an array or a primitive also reads as null.
            return root.isJsonObject() ? root.getAsJsonObject() : null;
        } catch (IOException | JsonParseException e) {
            WalksyLib.getLogger().warn("Could not read " + file + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * Writes {@code root} to {@code file}, creating its folders; the text goes to a staging file first and is then
     * moved over the old file, so a failed write leaves the old one whole. {@code what} names the file in the log.
     */
    public static void write(Path file, JsonObject root, String what) {
        try {
            // Made absolute so that a bare file name still has a parent folder to create.
            Path parent = file.toAbsolutePath().getParent();
            if (parent != null) Files.createDirectories(parent);
            ModrinthDownload.writeStaged(file, GSON.toJson(root).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // Failures are logged, not thrown, so the caller carries on and cannot tell the write
            // failed.
            WalksyLib.getLogger().err("Failed to write " + what + ": " + e.getMessage());
        }
    }
}
