// Host stand-in for Fabric Loader's net.fabricmc.loader.api.ModContainer: not the real interface; only what WalksyLib calls.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import net.fabricmc.loader.api.metadata.ModMetadata;
import net.fabricmc.loader.api.metadata.ModOrigin;

public interface ModContainer {
    ModMetadata getMetadata();

    // Where the mod was found: the jar file or the folder holding its fabric.mod.json.
    ModOrigin getOrigin();

    // The mod's root: the folder, or the root of the jar's file system.
    List<Path> getRootPaths();

    // A file inside the mod (e.g. its icon path), when it exists.
    Optional<Path> findPath(String file);
}
