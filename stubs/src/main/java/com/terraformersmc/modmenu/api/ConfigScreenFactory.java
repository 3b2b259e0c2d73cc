// Host stand-in for ModMenu's com.terraformersmc.modmenu.api.ConfigScreenFactory: not the real interface; only what WalksyLib calls.
package com.terraformersmc.modmenu.api;

import net.minecraft.client.gui.screens.Screen;

// Makes a mod's config screen over the screen it returns to.
@FunctionalInterface
public interface ConfigScreenFactory<S extends Screen> {
    S create(Screen parent);
}
