// Host stand-in for Minecraft's net.minecraft.nbt.IntTag: not the real class; only what WalksyLib calls.
package net.minecraft.nbt;

/** A int value. */
public record IntTag(int value) implements NumericTag {
    public static IntTag valueOf(int value) {
        return new IntTag(value);
    }

    @Override
    public IntTag copy() {
        return this;
    }

    @Override
    public void accept(TagVisitor visitor) {
        visitor.visitInt(this);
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
