// Host stand-in for ModMenu's com.terraformersmc.modmenu.api.ModMenuApi: not the real interface; only what WalksyLib calls.
package com.terraformersmc.modmenu.api;

import java.util.Map;

// The "modmenu" entrypoint: the config screens a mod hands to ModMenu, its own and other mods' by id.
public interface ModMenuApi {
    default ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> null;
    }

    default Map<String, ConfigScreenFactory<?>> getProvidedConfigScreenFactories() {
        return Map.of();
    }
}
