// Host stand-in for Minecraft's net.minecraft.client.input.MouseButtonInfo: not the real class; only what WalksyLib calls.
package net.minecraft.client.input;

/** A mouse button (SDL numbering: 1 left, 2 middle, 3 right) and the modifiers held. */
public record MouseButtonInfo(int button, int modifiers) implements InputWithModifiers {
}
