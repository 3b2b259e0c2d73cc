package main.walksy.lib.api;

import main.walksy.lib.api.config.Config;

/**
 * Implemented by any mod whose config uses WalksyLib, so the
 * screen can fetch its {@link Config}.
 */
public interface WalksyLibApi extends WalksyLibConfig {

    /** The config to display, built by each mod. */
    default Config getConfig() {
        // Delegates to getOrCreateConfig(), so the registry decides whether define() runs again.
        return getOrCreateConfig();
    }
}
