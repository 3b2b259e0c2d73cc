// Host stand-in for ModMenu's com.terraformersmc.modmenu.gui.ModsScreen: not the real class; only what WalksyLib's mixin needs.
package com.terraformersmc.modmenu.gui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

// ModMenu's mod list screen; the stand-in shows nothing of its own.
public class ModsScreen extends Screen {
    /**
     * previousScreen is ignored here, so closing does not return to it as ModMenu's screen does.
     */
    public ModsScreen(Screen previousScreen) {
        super(Component.translatable("modmenu.title"));
    }
}
