// Host stand-in for Minecraft's net.minecraft.client.input.CharacterEvent: not the real class; only what WalksyLib calls.
package net.minecraft.client.input;

/** A typed character (one Unicode code point). */
public record CharacterEvent(int codepoint, int modifiers) implements InputWithModifiers {
}
