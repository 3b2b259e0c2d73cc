// Host stand-in for Minecraft's net.minecraft.core.component.TypedDataComponent: not the real class; only what WalksyLib calls.
package net.minecraft.core.component;

/** A component type with its value. */
public record TypedDataComponent<T>(DataComponentType<T> type, T value) {
    @Override
    public String toString() {
        return this.type + "=>" + this.value;
    }
}
