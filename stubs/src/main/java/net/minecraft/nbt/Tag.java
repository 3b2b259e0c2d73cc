// Host stand-in for Minecraft's net.minecraft.nbt.Tag: not the real class; only what WalksyLib calls.
package net.minecraft.nbt;

import java.util.Optional;

/** One NBT value. {@code toString()} gives compact SNBT. */
public interface Tag {
    Tag copy();

    void accept(TagVisitor visitor);

    default Optional<String> asString() {
        return Optional.empty();
    }

    default Optional<Number> asNumber() {
        return Optional.empty();
    }

    default Optional<Boolean> asBoolean() {
        return this.asNumber().map(number -> number.byteValue() != 0);
    }
}
