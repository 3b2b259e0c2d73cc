// Host stand-in for ModMenu's com.terraformersmc.modmenu.config.option.BooleanConfigOption: not the real class; only what WalksyLib calls.
package com.terraformersmc.modmenu.config.option;

// One on/off ModMenu setting.
public class BooleanConfigOption {
    private boolean value;

    public BooleanConfigOption(String key, boolean defaultValue) {
        this.value = defaultValue;
    }

    public boolean getValue() {
        return this.value;
    }
}
