package main.walksy.lib.api;

import main.walksy.lib.api.config.Config;
import main.walksy.lib.core.config.ConfigRegistry;

/**
 * The configurable entry point (for usage with the library like primarily {@link ConfigRegistry}).
 */
public interface WalksyLibConfig {

    /** Build this mod's config. */
    Config define();

    /**
     * Goes through ConfigRegistry with this instance instead of calling define() directly on each
     * use.
     */
    default Config getOrCreateConfig() {

        return ConfigRegistry.getOrCreate(this);
    }
}
