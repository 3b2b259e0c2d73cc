// Host stand-in for Minecraft's net.minecraft.client.renderer.item.ItemStackRenderState: not the real class; only what WalksyLib calls.
package net.minecraft.client.renderer.item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemDisplayContext;

import org.jetbrains.annotations.Nullable;

/** What an item stack resolved to for drawing: the display context and the models it uses. */
public class ItemStackRenderState {
    @Nullable
    public ItemDisplayContext displayContext;
    private final List<Object> models = new ArrayList<>();

    public void clear() {
        this.displayContext = null;
        this.models.clear();
    }

    public void addModel(Object model) {
        this.models.add(model);
    }

    public List<Object> models() {
        return Collections.unmodifiableList(this.models);
    }

    public boolean isEmpty() {
        return this.models.isEmpty();
    }
}
