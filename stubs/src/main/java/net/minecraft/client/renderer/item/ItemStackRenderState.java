// Host stand-in for Minecraft's net.minecraft.client.renderer.item.ItemStackRenderState: not the real class; only what WalksyLib calls.
package net.minecraft.client.renderer.item;

import net.minecraft.world.item.ItemDisplayContext;

import org.jetbrains.annotations.Nullable;

/** What an item stack resolved to for drawing: its display context (models are taken and not kept). */
public class ItemStackRenderState {
    @Nullable
    public ItemDisplayContext displayContext;

    public void clear() {
        this.displayContext = null;
    }

    public void addModel(Object model) {
    }
}
