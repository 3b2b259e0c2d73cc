// Host stand-in for Minecraft's net.minecraft.client.gui.components.AbstractSelectionList: not the real class; only what WalksyLib calls.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * A scrolling column of entries of one height. Clicking an entry selects it; scrolling moves the rows.
 * Each frame the entries are placed (x, y, width, height) and asked to extract their content.
 */
public abstract class AbstractSelectionList<E extends AbstractSelectionList.Entry<E>> extends AbstractWidget {
    protected final Minecraft minecraft;
    protected final int defaultEntryHeight;
    private final List<E> children = new ArrayList<>();
    @Nullable
    private E selected;
    private double scrollAmount;

    public AbstractSelectionList(Minecraft minecraft, int width, int height, int y, int defaultEntryHeight) {
        super(0, y, width, height, Component.empty());
        this.minecraft = minecraft;
        this.defaultEntryHeight = defaultEntryHeight;
    }

    public final List<E> children() {
        return this.children;
    }

    protected int addEntry(E entry) {
        this.children.add(entry);
        this.repositionEntries();
        return this.children.size() - 1;
    }

    protected boolean removeEntry(E entry) {
        boolean removed = this.children.remove(entry);
        if (removed && entry == this.selected) {
            this.setSelected(null);
        }
        this.repositionEntries();
        return removed;
    }

    protected void clearEntries() {
        this.children.clear();
        this.selected = null;
        this.scrollAmount = 0;
    }

    public void replaceEntries(List<E> entries) {
        this.clearEntries();
        this.children.addAll(entries);
        this.repositionEntries();
    }

    @Nullable
    public E getSelected() {
        return this.selected;
    }

    public void setSelected(@Nullable E entry) {
        this.selected = entry;
    }

    public int getRowWidth() {
        return 220;
    }

    public int getRowLeft() {
        return this.getX() + this.width / 2 - this.getRowWidth() / 2;
    }

    public int getRowRight() {
        return this.getRowLeft() + this.getRowWidth();
    }

    protected int getRowTop(int index) {
        return this.getY() + 4 - (int) this.scrollAmount + index * this.defaultEntryHeight;
    }

    public double scrollAmount() {
        return this.scrollAmount;
    }

    public void setScrollAmount(double amount) {
        int content = this.children.size() * this.defaultEntryHeight + 4;
        this.scrollAmount = Math.max(0, Math.min(amount, Math.max(0, content - this.height)));
        this.repositionEntries();
    }

    /** Places every entry at its row. */
    protected void repositionEntries() {
        for (int i = 0; i < this.children.size(); i++) {
            E entry = this.children.get(i);
            entry.setX(this.getRowLeft());
            entry.setY(this.getRowTop(i));
            entry.setWidth(this.getRowWidth());
            entry.setHeight(this.defaultEntryHeight);
        }
    }

    @Nullable
    protected E getEntryAtPosition(double x, double y) {
        for (E entry : this.children) {
            if (entry.isMouseOver(x, y) && y >= this.getY() && y < this.getBottom()) {
                return entry;
            }
        }
        return null;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        this.repositionEntries();
        E hovered = this.isMouseOver(mouseX, mouseY) ? this.getEntryAtPosition(mouseX, mouseY) : null;
        for (E entry : this.children) {
            if (entry.getY() + entry.getHeight() >= this.getY() && entry.getY() <= this.getBottom()) {
                entry.extractContent(graphics, mouseX, mouseY, entry == hovered, delta);
            }
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (!this.isMouseOver(event.x(), event.y())) {
            return false;
        }
        E entry = this.getEntryAtPosition(event.x(), event.y());
        if (entry == null) {
            return false;
        }
        this.setSelected(entry);
        entry.mouseClicked(event, doubleClick);
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (!this.isMouseOver(mouseX, mouseY)) {
            return false;
        }
        this.setScrollAmount(this.scrollAmount - scrollY * this.defaultEntryHeight / 2.0);
        return true;
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
    }

    /** One row of the list. */
    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {
        private int x;
        private int y;
        private int width;
        private int height;
        private boolean focused;

        public abstract void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float delta);

        public int getX() {
            return this.x;
        }

        public int getY() {
            return this.y;
        }

        public int getWidth() {
            return this.width;
        }

        public int getHeight() {
            return this.height;
        }

        public void setX(int x) {
            this.x = x;
        }

        public void setY(int y) {
            this.y = y;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getContentX() {
            return this.x + 2;
        }

        public int getContentY() {
            return this.y + 2;
        }

        public int getContentWidth() {
            return this.width - 4;
        }

        public int getContentHeight() {
            return this.height - 4;
        }

        @Override
        public boolean isMouseOver(double mouseX, double mouseY) {
            return mouseX >= this.x && mouseX < this.x + this.width && mouseY >= this.y && mouseY < this.y + this.height;
        }

        @Override
        public void setFocused(boolean focused) {
            this.focused = focused;
        }

        @Override
        public boolean isFocused() {
            return this.focused;
        }
    }
}
