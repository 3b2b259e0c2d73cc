// Host stand-in for Fabric Loader's net.fabricmc.loader.api.metadata.ModMetadata: not the real interface; only what WalksyLib calls.
package net.fabricmc.loader.api.metadata;

import java.util.Optional;

import net.fabricmc.loader.api.Version;

// What a fabric.mod.json says about its mod.
public interface ModMetadata {
    String getId();

    // "name", or the id when there is none.
    String getName();

    Version getVersion();

    // "description", or "" when there is none.
    String getDescription();

    // "icon" as one path, or the path of the smallest icon at least size wide (the largest when none is).
    Optional<String> getIconPath(int size);

    // "contact": the mod's links by name.
    ContactInformation getContact();
}
