// Host stand-in for Fabric Loader's net.fabricmc.api.ClientModInitializer: not the real interface; only what WalksyLib calls.
package net.fabricmc.api;

// The "client" entrypoint type.
@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
