// Host stand-in for ModMenu's com.terraformersmc.modmenu.gui.widget.entries.ModListEntry: not the real class; only what WalksyLib calls and shadows.
package com.terraformersmc.modmenu.gui.widget.entries;

import com.terraformersmc.modmenu.gui.widget.ModListWidget;
import com.terraformersmc.modmenu.util.mod.Mod;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.ObjectSelectionList;

// One mod's row in ModMenu's list.
public class ModListEntry extends ObjectSelectionList.Entry<ModListEntry> {
    public final Mod mod;
    protected final ModListWidget list;

    public ModListEntry(Mod mod, ModListWidget list) {
        this.mod = mod;
        this.list = list;
    }

    // Top-level entries sit at the row's origin (ModMenu indents only child entries).
    public int getXOffset() {
        return 0;
    }

    public int getYOffset() {
        return 0;
    }

    // The row's icon, name and description; the stand-in draws nothing.
    @Override
    public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float delta) {
    }

    // Opens the mod's config screen; the stand-in has none to open.
    public void openConfig() {
    }
}
