// Host stand-in for Minecraft's net.minecraft.client.gui.narration.NarrationElementOutput: not the real class; only what WalksyLib calls.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

/** Receives what a widget says for the narrator; here only plain text parts. */
public interface NarrationElementOutput {
    void add(NarratedElementType type, Component contents);
}
