// Host stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureManager: not the real class; only what WalksyLib calls.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

/** Textures by identifier. An unknown identifier is loaded from the resources as a PNG on first use. */
public class TextureManager implements AutoCloseable {
    private final Map<Identifier, AbstractTexture> byPath = new HashMap<>();
    private final ResourceManager resourceManager;

    public TextureManager(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    /** Registers a texture; one already registered under the same identifier is closed. */
    public void register(Identifier location, AbstractTexture texture) {
        AbstractTexture previous = this.byPath.put(location, texture);
        if (previous != null && previous != texture) {
            previous.close();
        }
    }

    public AbstractTexture getTexture(Identifier location) {
        AbstractTexture texture = this.byPath.get(location);
        if (texture != null) {
            return texture;
        }
        SimpleTexture loaded = new SimpleTexture(location);
        loaded.load(this.resourceManager);
        this.byPath.put(location, loaded);
        return loaded;
    }

    @Override
    public void close() {
        this.byPath.values().forEach(AbstractTexture::close);
        this.byPath.clear();
    }
}
