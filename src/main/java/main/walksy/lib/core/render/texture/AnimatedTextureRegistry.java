package main.walksy.lib.core.render.texture;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * Side table from an animation's base identifier to its {@link AnimatedTexture}.
 * Every decode that registers its frames also registers here, so a miss means
 * nothing has been decoded under that id.
 */
public final class AnimatedTextureRegistry {

    /**
     * A concurrent map lets lookups come from any thread without locking.
     */
    private static final Map<Identifier, AnimatedTexture> REGISTRY = new ConcurrentHashMap<>();

    private AnimatedTextureRegistry() {
    }

    /** Called once a decode has registered its frame textures. */
    static void register(final Identifier baseId, final AnimatedTexture texture) {
        // A later decode under the same base id replaces the earlier entry.
        REGISTRY.put(baseId, texture);
    }

    /** Returns the animation for {@code id}, or {@code null} if none is registered. */
    public static @Nullable AnimatedTexture get(final @Nullable Identifier id) {
        return id == null ? null : REGISTRY.get(id);
    }
}
