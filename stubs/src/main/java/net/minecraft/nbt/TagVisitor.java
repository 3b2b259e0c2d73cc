// Host stand-in for Minecraft's net.minecraft.nbt.TagVisitor: not the real class; only what WalksyLib calls.
package net.minecraft.nbt;

/** Visits each kind of tag. */
public interface TagVisitor {
    /**
     * Minecraft's visitor also has visits for the array and end tags, which this stub lacks.
     */
    void visitString(StringTag tag);

    void visitByte(ByteTag tag);

    void visitShort(ShortTag tag);

    void visitInt(IntTag tag);

    void visitLong(LongTag tag);

    void visitFloat(FloatTag tag);

    void visitDouble(DoubleTag tag);

    void visitList(ListTag tag);

    void visitCompound(CompoundTag tag);
}
