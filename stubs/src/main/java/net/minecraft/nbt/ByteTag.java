// Host stand-in for Minecraft's net.minecraft.nbt.ByteTag: not the real class; only what WalksyLib calls.
package net.minecraft.nbt;

/** A byte value; booleans are stored as 0b / 1b. */
public record ByteTag(byte value) implements NumericTag {
    public static final ByteTag ZERO = new ByteTag((byte) 0);
    public static final ByteTag ONE = new ByteTag((byte) 1);

    public static ByteTag valueOf(byte value) {
        return new ByteTag(value);
    }

    public static ByteTag valueOf(boolean value) {
        return value ? ONE : ZERO;
    }

    @Override
    public ByteTag copy() {
        return this;
    }

    @Override
    public void accept(TagVisitor visitor) {
        visitor.visitByte(this);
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
