// Host stand-in for Minecraft's net.minecraft.nbt.NbtOps: not the real class; only what WalksyLib calls.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

/** The NBT format for codecs. */
public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {}

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag number
                ? DataResult.success(number.box())
                : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public String toString() {
        return "NBT";
    }
}
