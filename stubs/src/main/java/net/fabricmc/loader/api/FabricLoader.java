// Host stand-in for Fabric Loader's net.fabricmc.loader.api.FabricLoader: not the real interface; only what WalksyLib calls.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import net.fabricmc.loader.api.entrypoint.EntrypointContainer;

// The stand-in loads every fabric.mod.json on the classpath as a mod (see ClasspathLoader).
public interface FabricLoader {
    static FabricLoader getInstance() {
        return ClasspathLoader.INSTANCE;
    }

    Optional<ModContainer> getModContainer(String id);

    Collection<ModContainer> getAllMods();

    boolean isModLoaded(String id);

    // Every entrypoint declared under key by any mod, each class created once through its no-arg constructor.
    <T> List<EntrypointContainer<T>> getEntrypointContainers(String key, Class<T> type);

    // System property host.gameDir, default "run" under the working directory; read on every call.
    Path getGameDir();

    // gameDir/config, created when missing.
    Path getConfigDir();

    // System property host.development (default false).
    boolean isDevelopmentEnvironment();
}
