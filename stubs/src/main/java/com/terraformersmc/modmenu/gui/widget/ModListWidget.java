// Host stand-in for ModMenu's com.terraformersmc.modmenu.gui.widget.ModListWidget: not the real class; only what WalksyLib calls and shadows.
package com.terraformersmc.modmenu.gui.widget;

import com.terraformersmc.modmenu.gui.widget.entries.ModListEntry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.ObjectSelectionList;

import org.jetbrains.annotations.Nullable;

// ModMenu's list of mods; remembers the selected mod by id.
public class ModListWidget extends ObjectSelectionList<ModListEntry> {
    @Nullable
    private String selectedModId;

    public ModListWidget(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(minecraft, width, height, y, itemHeight);
    }

    // The box behind the selected entry; the stand-in draws nothing.
    protected void drawSelectionHighlight(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int borderColor, int fillColor) {
    }
}
