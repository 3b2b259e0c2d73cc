// Host stand-in for Minecraft's net.minecraft.client.gui.narration.NarratedElementType: not the real class; only what WalksyLib calls.
package net.minecraft.client.gui.narration;

public enum NarratedElementType {
    TITLE,
    POSITION,
    HINT,
    USAGE
}
