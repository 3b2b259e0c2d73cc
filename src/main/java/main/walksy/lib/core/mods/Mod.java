package main.walksy.lib.core.mods;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import main.walksy.lib.api.WalksyLibApi;
import main.walksy.lib.api.config.Config;
import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.WalksyLibConstants;
import main.walksy.lib.core.mods.remote.ModSuggestion;

import net.fabricmc.loader.api.ModContainer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * One mod that uses WalksyLib: its Fabric container, the {@link Config} its {@code walksylib} entrypoint
 * defines and its icon. Or one Modrinth {@link ModSuggestion} listed in the panel's sidebar, which has neither
 * container nor config.
 */
public final class Mod {

    private static final int ICON_SIZE = 64;

    @Nullable
    private final ModContainer container;
    @Nullable
    private final ModSuggestion suggestion;
    private final String displayName;
    @Nullable
    private final Config config;
    @Nullable
    private Identifier icon;
    /**
     * Set on the first attempt, so a missing or unreadable icon is not looked up again on every
     * frame. The icon then stays null.
     */
    private boolean iconRegistered;

    public Mod(ModContainer container, WalksyLibApi entrypoint) {
        this.container = container;
        this.suggestion = null;
        this.displayName = container.getMetadata().getName();
        this.config = entrypoint.getConfig();
    }

    private Mod(ModSuggestion suggestion) {
        this.container = null;
        this.suggestion = suggestion;
        this.displayName = suggestion.title();
        this.config = null;
    }

    /** A sidebar entry for a mod Modrinth suggests. */
    public static Mod suggestion(ModSuggestion suggestion) {
        return new Mod(suggestion);
    }

    /** Null for a suggestion. */
    @Nullable
    public ModContainer getContainer() {
        return this.container;
    }

    /** What this entry suggests, or null for an installed mod. */
    @Nullable
    public ModSuggestion getSuggestion() {
        return this.suggestion;
    }

    public boolean isSuggestion() {
        return this.suggestion != null;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public boolean hasConfig() {
        return this.config != null;
    }

    @Nullable
    public Config getConfig() {
        return this.config;
    }

    /**
     * The icon texture, or null when the mod has none. An installed mod's icon is read from its container and
     * registered on first use; a suggestion's is null until Modrinth's has downloaded.
     */
    @Nullable
    public Identifier getModIcon() {
        if (this.suggestion != null) {
            // Suggestion icons are not cached here. Every call asks the suggested-mods store,
            // which gives null until it has one.
            return WalksyLib.getInstance().getSuggestedMods().icon(this.suggestion);
        }
        if (!this.iconRegistered) {
            this.iconRegistered = true;
            this.icon = this.registerIcon();
        }
        return this.icon;
    }

    @Nullable
    private Identifier registerIcon() {
        // Only reached for an installed mod, so container is not null here.
        String modId = this.container.getMetadata().getId();
        // Asks the metadata for a 64-pixel icon and resolves it inside the container. The result
        // is empty when either step finds nothing.
        Optional<Path> file = this.container.getMetadata().getIconPath(ICON_SIZE).flatMap(this.container::findPath);
        if (file.isEmpty()) return null;
        try {
            NativeImage image = NativeImage.read(Files.readAllBytes(file.get()));
            // One texture id per mod, e.g. "mod_icon/" plus the mod id, under the library's
            // namespace. Fabric mod ids only use characters an identifier path accepts.
            Identifier id = Identifier.fromNamespaceAndPath(WalksyLibConstants.NAMESPACE, "mod_icon/" + modId);
            Minecraft.getInstance().getTextureManager().register(id, new DynamicTexture(id::toString, image));
            return id;
        } catch (IOException | RuntimeException e) {
            WalksyLib.getLogger().err("Could not load the icon of " + modId + ": " + e.getMessage());
            return null;
        }
    }
}
