package main.walksy.lib.core.platform;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.util.HashMap;
import java.util.Map;

import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.gui.WalksyLibPanelScreen;
import main.walksy.lib.core.mods.Mod;

import net.fabricmc.loader.api.ModContainer;

/**
 * ModMenu's {@code modmenu} entrypoint: the config button of WalksyLib opens the panel on All Mods, and that of
 * each mod that uses the library opens the panel on its page.
 */
public final class WLModMenu implements ModMenuApi {
    private static final String TITLE = "WalksyLib";

    @Override
    public ConfigScreenFactory<WalksyLibPanelScreen> getModConfigScreenFactory() {
        // A new screen each time ModMenu asks, holding the parent to return to.
        return parent -> new WalksyLibPanelScreen(parent, TITLE).openOnAllMods();
    }

    @Override
    public Map<String, ConfigScreenFactory<?>> getProvidedConfigScreenFactories() {
        final Map<String, ConfigScreenFactory<?>> factories = new HashMap<>();
        for (final Mod mod : WalksyLib.getInstance().getModEntryPointList().getMods()) {
            final ModContainer container = mod.getContainer();
            // Suggestions have no container, so they get no config button.
            if (container == null) continue;
            final String id = container.getMetadata().getId();
            // The lambda captures this mod's id and name, so each button opens its own page. The
            // map holds only the mods listed when this runs.
            factories.put(id, parent -> new WalksyLibPanelScreen(parent, mod.getDisplayName()).preselect(id));
        }
        return factories;
    }
}
