// Host stand-in for Minecraft's net.minecraft.nbt.DoubleTag: not the real class; only what WalksyLib calls.
package net.minecraft.nbt;

/** A double value. */
public record DoubleTag(double value) implements NumericTag {
    public static DoubleTag valueOf(double value) {
        return new DoubleTag(value);
    }

    @Override
    public DoubleTag copy() {
        return this;
    }

    @Override
    public void accept(TagVisitor visitor) {
        visitor.visitDouble(this);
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
