// Host stand-in for ModMenu's com.terraformersmc.modmenu.config.ModMenuConfig: not the real class; only what WalksyLib calls.
package com.terraformersmc.modmenu.config;

import com.terraformersmc.modmenu.config.option.BooleanConfigOption;

public final class ModMenuConfig {
    // ModMenu's "compact list" setting; off unless someone turns it on.
    public static final BooleanConfigOption COMPACT_LIST = new BooleanConfigOption("compact_list", false);

    private ModMenuConfig() {
    }
}
