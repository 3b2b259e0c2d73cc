// Host stand-in for Minecraft's net.minecraft.client.gui.components.ObjectSelectionList: not the real class; only what WalksyLib calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;

/** A selection list whose entries are plain objects. */
public abstract class ObjectSelectionList<E extends ObjectSelectionList.Entry<E>> extends AbstractSelectionList<E> {
    public ObjectSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(minecraft, width, height, y, itemHeight);
    }

    public abstract static class Entry<E extends Entry<E>> extends AbstractSelectionList.Entry<E> {
    }
}
