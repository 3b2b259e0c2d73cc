// Host stand-in for Fabric Loader's loader implementation: not the real class; it reads every fabric.mod.json on the classpath.
package net.fabricmc.loader.api;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.loader.api.entrypoint.EntrypointContainer;

/**
 * Reads every fabric.mod.json on the classpath once, on first use, and answers mod lookups and
 * entrypoint requests from that cached map.
 */
final class ClasspathLoader implements FabricLoader {
    static final ClasspathLoader INSTANCE = new ClasspathLoader();

    private ClassLoader classLoader;
    private Map<String, JsonModContainer> mods; // by id, in classpath order; read on first use

    private ClasspathLoader() {
    }

    private synchronized Map<String, JsonModContainer> mods() {
        if (this.mods == null) {
            this.classLoader = Thread.currentThread().getContextClassLoader();
            if (this.classLoader == null) {
                this.classLoader = ClasspathLoader.class.getClassLoader();
            }
            this.mods = scan(this.classLoader);
        }
        return this.mods;
    }

    private static Map<String, JsonModContainer> scan(ClassLoader loader) {
        Map<String, JsonModContainer> found = new LinkedHashMap<>();
        Enumeration<URL> urls;
        try {
            urls = loader.getResources("fabric.mod.json");
        } catch (IOException e) {
            throw new UncheckedIOException("Could not list fabric.mod.json resources", e);
        }
        while (urls.hasMoreElements()) {
            URL url = urls.nextElement();
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonModContainer mod = new JsonModContainer(JsonParser.parseReader(reader).getAsJsonObject(), originOf(url));
                String id = mod.getMetadata().getId();
                // A duplicate mod id is only logged and the first copy kept, unlike Fabric Loader,
                // which stops with an error.
                if (found.putIfAbsent(id, mod) != null) {
                    System.err.println("[loader] Mod '" + id + "' is on the classpath twice; keeping the first, ignoring " + url);
                }
            } catch (IOException | RuntimeException e) {
                // An unreadable or malformed file is skipped with a message, where Fabric Loader
                // fails the launch.
                System.err.println("[loader] Ignoring " + url + ": " + e.getMessage());
            }
        }
        return Collections.unmodifiableMap(found);
    }

    // The jar of jar:file:/x.jar!/fabric.mod.json, the folder of file:/dir/fabric.mod.json; null otherwise.
    private static Path originOf(URL url) {
        try {
            if ("file".equals(url.getProtocol())) {
                return Path.of(url.toURI()).getParent();
            }
            if ("jar".equals(url.getProtocol())) {
                String spec = url.getPath();
                int separator = spec.indexOf("!/");
                URI jar = new URI(separator >= 0 ? spec.substring(0, separator) : spec);
                if ("file".equals(jar.getScheme())) {
                    return Path.of(jar);
                }
            }
        } catch (Exception e) {
            System.err.println("[loader] Cannot tell where " + url + " comes from: " + e);
        }
        return null;
    }

    @Override
    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods().get(id));
    }

    @Override
    public Collection<ModContainer> getAllMods() {
        return Collections.unmodifiableCollection(mods().values());
    }

    @Override
    public boolean isModLoaded(String id) {
        return mods().containsKey(id);
    }

    @Override
    public <T> List<EntrypointContainer<T>> getEntrypointContainers(String key, Class<T> type) {
        List<EntrypointContainer<T>> containers = new ArrayList<>();
        for (JsonModContainer mod : mods().values()) {
            for (String className : mod.entrypoints(key)) {
                Object instance = mod.entrypoint(key, className, this.classLoader);
                if (!type.isInstance(instance)) {
                    throw new EntrypointException(key, mod.getMetadata().getId(),
                            new ClassCastException(className + " is not a " + type.getName()));
                }
                containers.add(new Entrypoint<>(type.cast(instance), mod));
            }
        }
        return containers;
    }

    @Override
    public Path getGameDir() {
        return Path.of(System.getProperty("host.gameDir", "run")).toAbsolutePath().normalize();
    }

    @Override
    public Path getConfigDir() {
        Path config = getGameDir().resolve("config");
        try {
            Files.createDirectories(config);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not create the config directory " + config, e);
        }
        return config;
    }

    @Override
    public boolean isDevelopmentEnvironment() {
        // Reads host.development rather than the fabric.development property that Fabric Loader
        // uses.
        return Boolean.getBoolean("host.development");
    }

    private record Entrypoint<T>(T entrypoint, ModContainer provider) implements EntrypointContainer<T> {
        @Override
        public T getEntrypoint() {
            return this.entrypoint;
        }

        @Override
        public ModContainer getProvider() {
            return this.provider;
        }
    }
}
