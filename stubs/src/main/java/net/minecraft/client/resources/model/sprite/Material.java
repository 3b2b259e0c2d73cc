// Host stand-in for Minecraft's net.minecraft.client.resources.model.sprite.Material: not the real class; only what WalksyLib calls.
package net.minecraft.client.resources.model.sprite;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/** A baked model material: the sprite it draws with. */
public record Material(TextureAtlasSprite sprite) {
}
