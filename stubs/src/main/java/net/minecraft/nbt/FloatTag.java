// Host stand-in for Minecraft's net.minecraft.nbt.FloatTag: not the real class; only what WalksyLib calls.
package net.minecraft.nbt;

/** A float value. */
public record FloatTag(float value) implements NumericTag {
    public static FloatTag valueOf(float value) {
        return new FloatTag(value);
    }

    @Override
    public FloatTag copy() {
        return this;
    }

    @Override
    public void accept(TagVisitor visitor) {
        visitor.visitFloat(this);
    }

    @Override
    public Number box() {
        return this.value;
    }

    @Override
    public String toString() {
        return new StringTagVisitor().visit(this);
    }
}
