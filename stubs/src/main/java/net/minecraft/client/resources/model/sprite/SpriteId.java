// Host stand-in for Minecraft's net.minecraft.client.resources.model.sprite.SpriteId: not the real class; only what WalksyLib calls.
package net.minecraft.client.resources.model.sprite;

import net.minecraft.resources.Identifier;

/** Names a sprite: the atlas it lives on and its texture name. */
public record SpriteId(Identifier atlasLocation, Identifier texture) {
}
