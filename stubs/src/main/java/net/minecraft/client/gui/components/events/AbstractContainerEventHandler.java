// Host stand-in for Minecraft's net.minecraft.client.gui.components.events.AbstractContainerEventHandler: not the real class; only what WalksyLib calls.
package net.minecraft.client.gui.components.events;

import org.jetbrains.annotations.Nullable;

/** Holds the focused child and whether it is being dragged. */
public abstract class AbstractContainerEventHandler implements ContainerEventHandler {
    @Nullable
    private GuiEventListener focused;
    private boolean isDragging;

    @Override
    public final boolean isDragging() {
        return this.isDragging;
    }

    @Override
    public final void setDragging(boolean dragging) {
        this.isDragging = dragging;
    }

    @Nullable
    @Override
    public GuiEventListener getFocused() {
        return this.focused;
    }

    /** Moves focus: the old child is told it lost focus, the new one that it has it. */
    @Override
    public void setFocused(@Nullable GuiEventListener focused) {
        if (this.focused == focused) {
            return;
        }
        if (this.focused != null) {
            this.focused.setFocused(false);
        }
        if (focused != null) {
            focused.setFocused(true);
        }
        this.focused = focused;
    }
}
