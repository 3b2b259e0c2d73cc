/*
 * Holds a mod's option categories and keeps them in one JSON file. load first folds in a
 * previous-format file and then a seed file. It then reads the file: JSON objects are applied
 * through the serializer, legacy roots are migrated, and unreadable content is backed up while the
 * defaults stay in memory. saveAndNotify writes on every call but runs the save listener only when
 * the serialized JSON differs from the last recorded state. For a shared file, each write merges
 * this config's categories into what the file already holds instead of replacing it.
 */
package main.walksy.lib.api.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import main.walksy.lib.api.config.option.Category;
import main.walksy.lib.api.config.option.Option;
import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.config.serialization.ConfigSerializer;
import main.walksy.lib.core.config.serialization.JsonFiles;
import main.walksy.lib.core.config.serialization.LegacyConfigMigrator;
import main.walksy.lib.core.network.ServerOptOut;

/**
 * A persistent set of {@link Category categories} backed by one JSON file
 */
public final class Config {

    private final Path path;
    private final List<Category> categories;
    private final Runnable saveListener;
    private final boolean shared;
    private final Path previousPath;
    private final Path seedPath;
    private final String updateUrl;
    private final ServerOptOut serverOptOut;

    /**
     * The JSON last recorded by load or reported to the listener. While it is null, the first
     * successful saveAndNotify always runs the listener.
     */
    private JsonObject notifiedState;

    public Config(Path path, List<Category> categories, Runnable saveListener,
                  boolean shared, Path previousPath, Path seedPath, String updateUrl,
                  ServerOptOut serverOptOut) {

        this.path = path;
        // List.copyOf rejects null categories and freezes the list, so later additions to the
        // builder's list do not reach this config.
        this.categories = List.copyOf(categories);
        this.saveListener = saveListener;
        this.shared = shared;
        this.previousPath = previousPath;
        this.seedPath = seedPath;
        this.updateUrl = updateUrl;
        this.serverOptOut = serverOptOut;
    }

    /** The Modrinth project page to check for updates, or {@code null}. */
    public String updateUrl() {

        return updateUrl;
    }

    /** The config's server opt-out declarations. Probably want {@link #isDisabledByServer()} or {@link #isDisabledByServer(String)} instead. */
    public ServerOptOut serverOptOut() {

        return serverOptOut;
    }

    /** @see ServerOptOut#isModDisabled() */
    public boolean isDisabledByServer() {

        return serverOptOut.isModDisabled();
    }

    /** @see ServerOptOut#isFeatureDisabled(String) */
    public boolean isDisabledByServer(String feature) {

        return serverOptOut.isFeatureDisabled(feature);
    }

    /** @see ServerOptOut#modReason() */
    public String serverDisableReason() {

        return serverOptOut.modReason();
    }

    /** @see ServerOptOut#featureReason(String) */
    public String serverDisableReason(String feature) {

        return serverOptOut.featureReason(feature);
    }

    public static ConfigBuilder builder() {

        return new ConfigBuilder();
    }

    public Path path() {

        return path;
    }

    /** The tabs of this config. */
    public List<Category> categories() {

        return categories;
    }

    /**
     * Every option in this config, top-level and nested.
     *
     * @return the flattened stream
     */
    public Stream<Option<?>> options() {

        // Top-level options of each category come first, then group options, each followed by its
        // nested options.
        return categories.stream().flatMap(Category::allOptions);
    }

    public void load() {

        loadFromDisk();

        // Taking a snapshot after loading means the listener fires only for changes made after
        // load, not for the loaded values themselves.
        notifiedState = serialize();
    }

    private void loadFromDisk() {

        // The previous file is applied before the seed, and the seed applies only when the file at
        // path has none of this config's categories.
        importPrevious();
        importSeed();

        if (!Files.exists(path)) {

            // With no file yet, the defaults plus anything imported are written out and parsing is
            // skipped.
            save();
            return;
        }

        JsonElement root;
        try {

            root = JsonParser.parseString(Files.readString(path));
        } catch (JsonParseException e) {

            WalksyLib.getLogger().err("Failed to parse config from " + path + ": " + e.getMessage());

            // The bad file is copied aside and the defaults are kept in memory; the next save
            // overwrites the original.
            backupTo(".corrupt.bak");
            return;
        } catch (IOException e) {

            WalksyLib.getLogger().err("Failed to read config from " + path + ": " + e.getMessage());

            // E.g. not UTF-8: the next save replaces it, so keep it as it was.
            backupTo(".corrupt.bak");
            return;
        }

        // A legacy root is an array; it is backed up before the migrated object form is saved over
        // it.
        if (LegacyConfigMigrator.isLegacy(root)) {

            WalksyLib.getLogger().err("Migrating legacy config format: " + path);

            backupTo(".legacy.bak");

            ConfigSerializer.apply(this, LegacyConfigMigrator.migrate(root.getAsJsonArray()));
            save();
        } else if (root.isJsonObject()) {

            ConfigSerializer.apply(this, root.getAsJsonObject());
        } else {

            // Any root that is neither legacy nor a JSON object, such as a bare string, ends here.
            WalksyLib.getLogger().err("Unrecognized config format in " + path + ", keeping defaults");

            backupTo(".corrupt.bak");
        }
    }

    public void saveAndNotify() {

        JsonObject serialized = serialize();
        // If serialization failed, nothing is written and the listener does not run.
        if (serialized == null) return;

        write(serialized);

        // The file is written even when unchanged; only the listener depends on a change.
        if (serialized.equals(notifiedState)) return;

        notifiedState = serialized;

        if (saveListener != null) saveListener.run();
    }

    public void save() {

        JsonObject serialized = serialize();
        if (serialized != null) write(serialized);
    }

    private JsonObject serialize() {

        try {

            return ConfigSerializer.serialize(this);
        } catch (RuntimeException e) {

            WalksyLib.getLogger().err("Failed to serialize config for " + path + ": " + e.getMessage());
            // Returning null instead of throwing lets callers skip the write and leave the file on
            // disk untouched.
            return null;
        }
    }

    private void write(JsonObject serialized) {

        // Shared files get a deep copy to merge, so the written tree shares no elements with
        // serialized, which saveAndNotify keeps as notifiedState.
        JsonFiles.write(path, shared ? mergeIntoFile(serialized.deepCopy()) : serialized, "config " + path.getFileName());
    }

    /** Used for the shared config file. */
    private JsonObject mergeIntoFile(JsonObject serialized) {

        JsonObject existing = JsonFiles.read(path);
        // When the file cannot be read, this config's JSON is written on its own.
        if (existing == null) return serialized;

        JsonElement existingCategories = existing.get("categories");

        // Example: the file holds categories A and B, and this config serializes B and C; the
        // result is A, the new B, and C. Other top-level keys are kept and format is overwritten.
        if (existingCategories == null || !existingCategories.isJsonObject()) {

            existing.add("categories", serialized.get("categories"));
        } else {

            JsonObject target = existingCategories.getAsJsonObject();
            JsonElement mine = serialized.get("categories");

            if (mine != null && mine.isJsonObject()) {

                for (Map.Entry<String, JsonElement> entry : mine.getAsJsonObject().entrySet()) {

                    target.add(entry.getKey(), entry.getValue());
                }
            }
        }

        existing.add("format", serialized.get("format"));
        return existing;
    }

    /** Seeds this file from another on first creation, then re-saves in own format so the file is now ours. */
    private void importSeed() {

        // There is nothing to do when there is no seed, the seed is this same file, or the seed
        // does not exist.
        if (seedPath == null || seedPath.equals(path) || !Files.exists(seedPath)) return;

        if (Files.exists(path)) {

            JsonObject existing = JsonFiles.read(path);
            // An unreadable file, or one already carrying this config's categories, is never
            // seeded over.
            if (existing == null || hasOwnCategories(existing)) return;
        }

        JsonObject seed = JsonFiles.read(seedPath);
        if (seed != null) {

            ConfigSerializer.apply(this, seed);

            // Saving right away writes the seeded values into this config's own file.
            save();
        }
    }

    /** Whether file carries any of this config's categories, the marker of a config WalksyLib owned (and may have already partially written). */
    private boolean hasOwnCategories(JsonObject existing) {

        JsonElement saved = existing.get("categories");
        if (saved == null || !saved.isJsonObject()) return false;

        for (Category category : categories) {

            // Example: a file whose categories object has a key General matches a category named
            // General.
            if (saved.getAsJsonObject().has(category.name())) return true;
        }
        return false;
    }

    private void importPrevious() {

        if (previousPath == null || !Files.exists(previousPath)) return;

        JsonObject root = JsonFiles.read(previousPath);

        // A null read skips applying, but the file is still renamed below. This means the next
        // load does not import it again unless the move fails.
        if (root != null) {

            WalksyLib.getLogger().err("Moving config " + previousPath.getFileName() + " into " + path.getFileName());
            ConfigSerializer.apply(this, root);
            save();
        }

        try {

            Files.move(previousPath,
                    previousPath.resolveSibling(previousPath.getFileName() + ".moved.bak"),
                    StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {

            WalksyLib.getLogger().err("Failed to retire " + previousPath + ": " + e.getMessage());
        }
    }

    /** Copies the existing config file aside before it is replaced or migrated. */
    private void backupTo(String suffix) {

        // Example: config.json with suffix .corrupt.bak gives config.json.corrupt.bak in the same
        // folder; REPLACE_EXISTING keeps only the latest backup.
        Path backup = path.resolveSibling(path.getFileName() + suffix);

        try {

            Files.copy(path, backup, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {

            WalksyLib.getLogger().err("Failed to back up config to " + backup + ": " + e.getMessage());
        }
    }
}
