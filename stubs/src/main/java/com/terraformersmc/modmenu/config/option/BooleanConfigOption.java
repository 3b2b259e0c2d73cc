// Host stand-in for ModMenu's com.terraformersmc.modmenu.config.option.BooleanConfigOption: not the real class; only what WalksyLib calls.
package com.terraformersmc.modmenu.config.option;

// One on/off ModMenu setting.
public class BooleanConfigOption {
    private final String key;
    private boolean value;

    public BooleanConfigOption(String key, boolean defaultValue) {
        this.key = key;
        this.value = defaultValue;
    }

    public String getKey() {
        return this.key;
    }

    public boolean getValue() {
        return this.value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }
}
