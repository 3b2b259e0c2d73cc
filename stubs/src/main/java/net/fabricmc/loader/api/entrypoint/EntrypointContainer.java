// Host stand-in for Fabric Loader's net.fabricmc.loader.api.entrypoint.EntrypointContainer: not the real interface; only what WalksyLib calls.
package net.fabricmc.loader.api.entrypoint;

import net.fabricmc.loader.api.ModContainer;

public interface EntrypointContainer<T> {
    T getEntrypoint();

    // The mod that declared the entrypoint.
    ModContainer getProvider();
}
