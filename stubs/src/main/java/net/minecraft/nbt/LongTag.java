// Host stand-in for Minecraft's net.minecraft.nbt.LongTag: not the real class; only what WalksyLib calls.
package net.minecraft.nbt;

/** A long value. */
public record LongTag(long value) implements NumericTag {
    public static LongTag valueOf(long value) {
        return new LongTag(value);
    }

    @Override
    public LongTag copy() {
        return this;
    }

    @Override
    public void accept(TagVisitor visitor) {
        visitor.visitLong(this);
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
