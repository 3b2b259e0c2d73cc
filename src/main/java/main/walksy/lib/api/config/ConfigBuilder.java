package main.walksy.lib.api.config;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import main.walksy.lib.api.config.option.Category;
import main.walksy.lib.core.network.ServerOptOut;
import main.walksy.lib.core.network.ServerOptOutResponse;

/**
 * Fluent builder for a {@link Config}.
 *
 */
public final class ConfigBuilder {

    /**
     * Kept in the order added, which is the order Config receives them.
     */
    private final List<Category> categories = new ArrayList<>();
    /**
     * LinkedHashMap keeps features in declaration order.
     */
    private final Map<String, ServerOptOutResponse> serverFeatures = new LinkedHashMap<>();

    private Path path;
    private Runnable onSave;
    private boolean shared;
    private Path previousPath;
    private Path seedPath;
    private String updateUrl;
    /**
     * Stays null unless the single-argument allowOptOutFromServer is called, and is passed on as
     * is.
     */
    private ServerOptOutResponse serverResponse;

    public ConfigBuilder path(Path path) {

        this.path = path;
        return this;
    }

    /** A tab of options. */
    public ConfigBuilder category(Category category) {

        this.categories.add(category);
        return this;
    }

    /** Marks the config to share a file with other mods' configs (e.g the library's). */
    public ConfigBuilder sharedFile() {

        this.shared = true;
        return this;
    }

    /** Folds this format's previous config file in on first load so existing users' settings survive the move. */
    public ConfigBuilder movedFrom(Path previousPath) {

        this.previousPath = previousPath;
        return this;
    }

    /** Seeds this config from another mod's file on first load. */
    public ConfigBuilder seedFrom(Path seedPath) {

        this.seedPath = seedPath;
        return this;
    }

    /** Called after a save that changed the config. */
    public ConfigBuilder onSave(Runnable onSave) {

        this.onSave = onSave;
        return this;
    }

    /** Opts this config into the Modrinth update check */
    public ConfigBuilder checkForUpdatesViaModrinth(String modrinthPageUrl) {

        this.updateUrl = modrinthPageUrl;
        return this;
    }

    /** Lets the server opt the whole mod out. */
    public ConfigBuilder allowOptOutFromServer(ServerOptOutResponse response) {

        // Null is rejected, so a null serverResponse only ever means "not declared".
        this.serverResponse = Objects.requireNonNull(response, "response");
        return this;
    }

    /** Lets the server opt {@code feature} out; each feature may be declared only once. */
    public ConfigBuilder allowOptOutFromServer(String feature, ServerOptOutResponse response) {

        ServerOptOut.checkFeatureId(feature);
        // Responses are never null, so a non-null putIfAbsent result always means the feature was
        // already declared.
        Objects.requireNonNull(response, "response");

        if (serverFeatures.putIfAbsent(feature, response) != null) {

            throw new IllegalArgumentException("Server feature \"" + feature + "\" is declared twice");
        }
        return this;
    }

    public Config build() {

        // Only the path is required; every other setting is optional.
        if (path == null) throw new IllegalStateException("Config requires a .path()");

        return new Config(path, categories, onSave, shared, previousPath, seedPath, updateUrl,
                new ServerOptOut(serverResponse, serverFeatures));
    }
}
