/*
 * Keeps a list of registered key mappings and lazily builds a config from it, with one option
 * group per mapping category in first-seen order. A revision counter bumped by each change lets
 * config() rebuild only when the list has changed. Conflict lookup checks other registered
 * mappings and the game's own key mappings.
 */
package main.walksy.lib.core.keybinds;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import main.walksy.lib.api.config.Config;
import main.walksy.lib.api.config.PathUtils;
import main.walksy.lib.api.config.option.Category;
import main.walksy.lib.api.config.option.OptionGroup;
import main.walksy.lib.api.config.option.Options;
import main.walksy.lib.api.config.value.WLKeyMapping;
import main.walksy.lib.core.platform.WLKeys;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class KeyBinds {

    public static final String CATEGORY = "Key Binds";

    private final List<WLKeyMapping> registry = new ArrayList<>();

    private Config config;
    /**
     * Incremented on each effective register or unregister; builtRevision starts at -1, so it
     * cannot match before the first build.
     */
    private int revision;
    private int builtRevision = -1;

    public void register(WLKeyMapping keyMapping) {
        this.registry.add(keyMapping);
        this.revision++;
    }

    public void unregister(WLKeyMapping keyMapping) {
        // Only an actual removal counts as a change, so unregistering an absent mapping does not
        // force a rebuild.
        if (this.registry.remove(keyMapping)) {
            this.revision++;
        }
    }

    public boolean hasAny() {
        return !this.registry.isEmpty();
    }

    /**
     * Returns display names of other bindings on the same key, or an empty list when the mapping
     * is null, unbound or has no known key.
     */
    public List<String> conflictsFor(WLKeyMapping keyMapping) {
        if (keyMapping == null || keyMapping.isUnbound()) {
            return List.of();
        }
        InputConstants.Key key = keyMapping.currentKey();
        if (key == null || key.equals(InputConstants.UNKNOWN)) {
            return List.of();
        }

        // A linked set drops duplicate names and keeps the order found: registered mappings first,
        // then game mappings.
        Set<String> names = new LinkedHashSet<>();
        for (WLKeyMapping other : this.registry) {
            if (other != keyMapping && !other.isUnbound() && key.equals(other.currentKey())) {
                names.add(other.name());
            }
        }

        Minecraft client = Minecraft.getInstance();
        if (client != null && client.options != null) {
            for (KeyMapping vanilla : client.options.keyMappings) {
                // Game mappings wrapped by a registered mapping are skipped, so a binding is not
                // reported as clashing with itself.
                if (vanilla != null && !vanilla.isUnbound()
                        && key.equals(WLKeys.boundKey(vanilla)) && !isOurs(vanilla)) {
                    names.add(Component.translatable(vanilla.getName()).getString());
                }
            }
        }

        return List.copyOf(names);
    }

    private boolean isOurs(KeyMapping vanilla) {
        for (WLKeyMapping keyMapping : this.registry) {
            if (keyMapping.wraps(vanilla)) {
                return true;
            }
        }
        return false;
    }

    public Config config() {
        // Rebuild whenever the registry has changed since the last build, saving the old config first
        if (this.config == null || this.builtRevision != this.revision) {
            if (this.config != null) {
                this.config.save();
            }
            // Loading right after building restores saved keys, so bindings survive a rebuild.
            Config rebuilt = build();
            rebuilt.load();
            this.config = rebuilt;
            this.builtRevision = this.revision;
        }
        return this.config;
    }

    public void save() {
        if (this.config != null) {
            // Going through config() means a changed registry first saves the old config, rebuilds
            // and reloads, then saves the new one.
            this.config().save();
        }
    }

    private Config build() {
        Category.Builder category = Category.builder(CATEGORY).library();

        Set<String> categories = new LinkedHashSet<>();
        for (WLKeyMapping keyMapping : this.registry) {
            categories.add(keyMapping.category());
        }

        // Each group rescans the whole registry, so mappings keep registration order within their
        // category.
        for (String groupName : categories) {
            OptionGroup.Builder group = OptionGroup.builder(groupName);
            for (WLKeyMapping keyMapping : this.registry) {
                if (keyMapping.category().equals(groupName)) {
                    group.option(Options.ofKeybind(keyMapping).build());
                }
            }
            category.group(group.build());
        }

        return Config.builder()
                .path(PathUtils.ofLibraryDir("walksylib"))
                .sharedFile()
                .category(category.build())
                .build();
    }
}
