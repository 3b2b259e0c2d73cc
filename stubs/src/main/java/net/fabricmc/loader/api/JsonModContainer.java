// Host stand-in for Fabric Loader's mod container implementation: not the real class; one mod read from a fabric.mod.json.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import net.fabricmc.loader.api.metadata.ContactInformation;
import net.fabricmc.loader.api.metadata.ModMetadata;
import net.fabricmc.loader.api.metadata.ModOrigin;

final class JsonModContainer implements ModContainer {
    private final Metadata metadata;
    private final Origin origin;
    private final Map<String, List<String>> entrypoints;
    // Entrypoint objects by class name: a class named under several keys is created once.
    private final Map<String, Object> instances = new HashMap<>();
    private FileSystem jarFileSystem;

    // origin: the jar file or folder the json was found in; null when it came from somewhere else.
    JsonModContainer(JsonObject json, Path origin) {
        // Fabric Loader reads "schemaVersion" and accepts older fabric.mod.json layouts; this stub
        // ignores that key and reads every json as the current layout.
        this.metadata = new Metadata(json);
        this.origin = new Origin(origin);
        this.entrypoints = readEntrypoints(json);
    }

    @Override
    public ModMetadata getMetadata() {
        return this.metadata;
    }

    @Override
    public ModOrigin getOrigin() {
        return this.origin;
    }

    @Override
    public synchronized List<Path> getRootPaths() {
        Path path = this.origin.path;
        if (path == null) {
            return List.of();
        }
        if (Files.isDirectory(path)) {
            return List.of(path);
        }
        try {
            if (this.jarFileSystem == null) {
                this.jarFileSystem = FileSystems.newFileSystem(path);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not open " + path, e);
        }
        return List.of(this.jarFileSystem.getPath("/"));
    }

    @Override
    public Optional<Path> findPath(String file) {
        String relative = file.startsWith("/") ? file.substring(1) : file;
        for (Path root : getRootPaths()) {
            Path found = root.resolve(relative);
            if (Files.exists(found)) {
                return Optional.of(found);
            }
        }
        return Optional.empty();
    }

    // The class names declared under key, in order.
    List<String> entrypoints(String key) {
        return this.entrypoints.getOrDefault(key, List.of());
    }

    synchronized Object entrypoint(String key, String className, ClassLoader loader) {
        Object existing = this.instances.get(className);
        if (existing != null) {
            return existing;
        }
        try {
            // Fabric Loader creates entrypoints through the language adapter named by an entry's
            // "adapter" key and also accepts "Class::member" references to a static field or
            // method; this stub ignores "adapter" and only calls the no-argument constructor of
            // the class named by the whole string, so a "::" reference ends in an
            // EntrypointException here.
            Object created = Class.forName(className, true, loader).getDeclaredConstructor().newInstance();
            this.instances.put(className, created);
            return created;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            throw new EntrypointException(key, this.metadata.id, e);
        }
    }

    @Override
    public String toString() {
        return this.metadata.id + " " + this.metadata.version.getFriendlyString();
    }

    // "entrypoints": {"key": ["a.B", {"value": "c.D"}]}
    private static Map<String, List<String>> readEntrypoints(JsonObject json) {
        Map<String, List<String>> entrypoints = new LinkedHashMap<>();
        if (!json.has("entrypoints") || !json.get("entrypoints").isJsonObject()) {
            return entrypoints;
        }
        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("entrypoints").entrySet()) {
            List<String> names = new ArrayList<>();
            JsonElement value = entry.getValue();
            Iterable<JsonElement> elements = value.isJsonArray() ? value.getAsJsonArray() : List.of(value);
            for (JsonElement element : elements) {
                if (element.isJsonObject()) {
                    names.add(element.getAsJsonObject().get("value").getAsString());
                } else {
                    names.add(element.getAsString());
                }
            }
            entrypoints.put(entry.getKey(), List.copyOf(names));
        }
        return entrypoints;
    }

    private static String string(JsonObject json, String key, String fallback) {
        JsonElement element = json.get(key);
        return element == null || !element.isJsonPrimitive() ? fallback : element.getAsString();
    }

    private static final class Metadata implements ModMetadata {
        private final String id;
        private final String name;
        private final Version version;
        private final String description;
        private final String icon;                     // a single icon path, or null
        private final TreeMap<Integer, String> icons;  // icon paths by size
        private final Map<String, String> contact = new HashMap<>();

        Metadata(JsonObject json) {
            this.id = string(json, "id", null);
            String rawVersion = string(json, "version", null);
            if (this.id == null || rawVersion == null) {
                throw new IllegalArgumentException("fabric.mod.json needs an \"id\" and a \"version\"");
            }
            this.version = StandInVersion.lenient(rawVersion);
            this.name = string(json, "name", this.id);
            this.description = string(json, "description", "");

            JsonElement iconJson = json.get("icon");
            this.icons = new TreeMap<>();
            if (iconJson != null && iconJson.isJsonObject()) {
                this.icon = null;
                for (Map.Entry<String, JsonElement> entry : iconJson.getAsJsonObject().entrySet()) {
                    this.icons.put(Integer.parseInt(entry.getKey()), entry.getValue().getAsString());
                }
            } else {
                this.icon = iconJson == null ? null : iconJson.getAsString();
            }

            if (json.get("contact") instanceof JsonObject links) {
                for (String key : links.keySet()) {
                    this.contact.put(key, string(links, key, null));
                }
            }
        }

        @Override
        public String getId() {
            return this.id;
        }

        @Override
        public String getName() {
            return this.name;
        }

        @Override
        public Version getVersion() {
            return this.version;
        }

        @Override
        public String getDescription() {
            return this.description;
        }

        @Override
        public Optional<String> getIconPath(int size) {
            if (this.icon != null || this.icons.isEmpty()) {
                return Optional.ofNullable(this.icon);
            }
            Map.Entry<Integer, String> fitting = this.icons.ceilingEntry(size);
            return Optional.of(fitting != null ? fitting.getValue() : this.icons.lastEntry().getValue());
        }

        @Override
        public ContactInformation getContact() {
            return key -> Optional.ofNullable(this.contact.get(key));
        }
    }

    private static final class Origin implements ModOrigin {
        private final Path path;

        Origin(Path path) {
            this.path = path;
        }

        @Override
        public Kind getKind() {
            // Fabric Loader reports Kind.NESTED for a mod loaded from a jar inside another mod's
            // jar; this stub never does, and such a mod shows as PATH or UNKNOWN depending only on
            // whether a path was passed in.
            return this.path == null ? Kind.UNKNOWN : Kind.PATH;
        }

        @Override
        public List<Path> getPaths() {
            if (this.path == null) {
                throw new UnsupportedOperationException("The mod was not loaded from a path");
            }
            return List.of(this.path);
        }
    }
}
