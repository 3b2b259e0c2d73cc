// Host stand-in for Minecraft's net.minecraft.client.input.MouseButtonEvent: not the real class; only what WalksyLib calls.
package net.minecraft.client.input;

/** A mouse button press, release or drag at a GUI-scaled position. */
public record MouseButtonEvent(double x, double y, MouseButtonInfo buttonInfo) implements InputWithModifiers {
    public int button() {
        return this.buttonInfo.button();
    }

    @Override
    public int modifiers() {
        return this.buttonInfo.modifiers();
    }
}
