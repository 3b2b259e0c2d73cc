// Host stand-in for ModMenu's com.terraformersmc.modmenu.util.mod.Mod: not the real interface; only what WalksyLib calls.
package com.terraformersmc.modmenu.util.mod;

// A mod as ModMenu lists it.
public interface Mod {
    String getId();

    String getName();
}
