package main.walksy.lib.core.mods;

import java.util.ArrayList;
import java.util.List;

import main.walksy.lib.api.WalksyLibApi;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.entrypoint.EntrypointContainer;

import org.jetbrains.annotations.Nullable;

/**
 * The mods that use WalksyLib: each declares a {@link WalksyLibApi} under the {@code walksylib} entrypoint of
 * its {@code fabric.mod.json}.
 */
public final class ModEntryPointList {

    private static final String ENTRYPOINT = "walksylib";

    private final List<Mod> mods = new ArrayList<>();

    /** Finds every mod that declares the entrypoint, in the loader's order. */
    public void retrieve() {
        // Cleared first, so a second call replaces the list instead of adding every mod again.
        this.mods.clear();
        for (EntrypointContainer<WalksyLibApi> entrypoint : FabricLoader.getInstance().getEntrypointContainers(ENTRYPOINT, WalksyLibApi.class)) {
            // One Mod per declared entrypoint. A mod that declares it twice appears twice.
            this.mods.add(new Mod(entrypoint.getProvider(), entrypoint.getEntrypoint()));
        }
    }

    public List<Mod> getMods() {
        // The live list, not a copy: a later retrieve changes what callers hold.
        return this.mods;
    }

    public boolean contains(@Nullable String modId) {
        for (Mod mod : this.mods) {
            ModContainer container = mod.getContainer();
            // Suggestions have no container and never match. A null modId matches nothing.
            if (container != null && container.getMetadata().getId().equals(modId)) return true;
        }
        return false;
    }

    public void loadModConfigs() {
        for (Mod mod : this.mods) {
            if (mod.hasConfig()) mod.getConfig().load();
        }
    }

    public void saveModConfigs() {
        for (Mod mod : this.mods) {
            if (mod.hasConfig()) mod.getConfig().save();
        }
    }
}
