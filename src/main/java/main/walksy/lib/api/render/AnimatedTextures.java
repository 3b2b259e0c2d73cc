package main.walksy.lib.api.render;

import main.walksy.lib.core.render.texture.AnimatedTexture;
import main.walksy.lib.core.render.texture.AnimatedTextureRegistry;

import net.minecraft.resources.Identifier;

/**
 * Read-only access to registered {@link AnimatedTexture}s. Identifiers that are not registered animated textures
 * simply pass through unchanged.
 */
public final class AnimatedTextures {
    private AnimatedTextures() {
    }

    /**
     * The identifier to hand to {@code blit} for the texture's current animation frame, or {@code id} unchanged when
     * it is not a registered animated texture (covers both null and statically-loaded textures).
     */
    public static Identifier currentFrame(Identifier id) {
        // Null passes straight through without a registry lookup.
        if (id == null) {
            return null;
        }

        AnimatedTexture animated = AnimatedTextureRegistry.get(id);
        // For a registered texture this returns the frame's identifier, not id itself.
        return animated != null ? animated.currentFrame() : id;
    }

    /**
     * Whether the registered texture is a multi-frame animation rather than a static image.
     */
    public static boolean isAnimated(Identifier id) {
        // An unregistered id reports false, just like a single-frame registered texture.
        AnimatedTexture animated = AnimatedTextureRegistry.get(id);
        return animated != null && animated.isAnimated();
    }

    /**
     * Whether {@code id} currently resolves to a registered animated texture.
     */
    public static boolean isRegistered(Identifier id) {
        return AnimatedTextureRegistry.get(id) != null;
    }
}
