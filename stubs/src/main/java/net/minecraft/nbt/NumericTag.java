// Host stand-in for Minecraft's net.minecraft.nbt.NumericTag: not the real class; only what WalksyLib calls.
package net.minecraft.nbt;

import java.util.Optional;

/** A number tag (byte, short, int, long, float, double). */
public interface NumericTag extends Tag {
    Number box();

    default byte byteValue() {
        return this.box().byteValue();
    }

    default int intValue() {
        return this.box().intValue();
    }

    @Override
    default Optional<Number> asNumber() {
        return Optional.of(this.box());
    }
}
