// Host stand-in for Fabric Loader's net.fabricmc.loader.api.metadata.ContactInformation: not the real interface; only what WalksyLib calls.
package net.fabricmc.loader.api.metadata;

import java.util.Optional;

// The "contact" object of a fabric.mod.json: "homepage", "sources", "issues", ...
public interface ContactInformation {
    Optional<String> get(String key);
}
