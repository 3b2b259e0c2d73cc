// Host stand-in for Minecraft's net.minecraft.client.renderer.texture.SpriteContents: not the real class; only what WalksyLib calls.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

/** A sprite's name and size in pixels. */
public class SpriteContents {
    private final Identifier name;
    private final int width;
    private final int height;

    public SpriteContents(Identifier name, int width, int height) {
        this.name = name;
        this.width = width;
        this.height = height;
    }

    public Identifier name() {
        return this.name;
    }

    public int width() {
        return this.width;
    }

    public int height() {
        return this.height;
    }
}
