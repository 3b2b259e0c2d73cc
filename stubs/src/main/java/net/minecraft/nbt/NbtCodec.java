// Stand-in helper with no counterpart in Minecraft: the codecs of the host stand-in (items, components,
// text) are written against NBT directly; this adapts them to Mojang's Codec interface.
package net.minecraft.nbt;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.core.HolderLookup;
import net.minecraft.resources.RegistryOps;
import net.minecraft.util.Unit;

import org.jetbrains.annotations.Nullable;

/** A codec that reads and writes NBT tags; it works with {@link NbtOps} and registry ops over it. */
public abstract class NbtCodec<A> implements Codec<A> {
    /** What a codec may need while running: the registries of {@link RegistryOps}, if any. */
    public record Context(@Nullable HolderLookup.Provider registries) {
        public static final Context NONE = new Context(null);
    }

    @FunctionalInterface
    public interface Decoder<A> {
        DataResult<A> decode(Tag tag, Context context);
    }

    @FunctionalInterface
    public interface Encoder<A> {
        DataResult<Tag> encode(A value, Context context);
    }

    public static final NbtCodec<Integer> INT = of(
            (tag, context) -> tag instanceof NumericTag number
                    ? DataResult.success(number.intValue())
                    : DataResult.error(() -> "Not a number: " + tag),
            (value, context) -> DataResult.success(IntTag.valueOf(value)));

    public static final NbtCodec<Boolean> BOOL = of(
            (tag, context) -> tag instanceof NumericTag number
                    ? DataResult.success(number.byteValue() != 0)
                    : DataResult.error(() -> "Not a boolean: " + tag),
            (value, context) -> DataResult.success(ByteTag.valueOf(value)));

    public static final NbtCodec<Unit> UNIT = of(
            (tag, context) -> DataResult.success(Unit.INSTANCE),
            (value, context) -> DataResult.success(new CompoundTag()));

    public abstract DataResult<A> decode(Tag tag, Context context);

    public abstract DataResult<Tag> encode(A value, Context context);

    public static <A> NbtCodec<A> of(Decoder<A> decoder, Encoder<A> encoder) {
        return new NbtCodec<>() {
            @Override
            public DataResult<A> decode(Tag tag, Context context) {
                return decoder.decode(tag, context);
            }

            @Override
            public DataResult<Tag> encode(A value, Context context) {
                return encoder.encode(value, context);
            }
        };
    }

    /** The context of NBT ops (plain or registry-aware), or null for any other format. */
    @Nullable
    public static Context contextOf(DynamicOps<?> ops) {
        if (ops instanceof NbtOps) return Context.NONE;
        if (ops instanceof RegistryOps<?> registryOps && registryOps.delegate() instanceof NbtOps) {
            return new Context(registryOps.lookupProvider());
        }
        return null;
    }

    /**
     * Reading gives an error for any format but NBT, plain or wrapped in registry ops. An ordinary
     * DFU codec would read JSON or any other DynamicOps.
     */
    @Override
    public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        Context context = contextOf(ops);
        if (context == null || !(input instanceof Tag tag)) {
            return DataResult.error(() -> "The stand-in codecs read NBT only, not " + ops);
        }
        return this.decode(tag, context);
    }

    /**
     * Writing also fails outside NBT. The cast to T holds because NBT ops work on Tag.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        Context context = contextOf(ops);
        if (context == null) {
            return DataResult.error(() -> "The stand-in codecs write NBT only, not " + ops);
        }
        return (DataResult<T>) this.encode(input, context);
    }

    /** Runs any codec on a tag within a context. */
    public static <A> DataResult<A> decode(Codec<A> codec, Tag tag, Context context) {
        if (codec instanceof NbtCodec<A> nbt) return nbt.decode(tag, context);
        return codec.parse(context.registries() == null ? NbtOps.INSTANCE : RegistryOps.create(NbtOps.INSTANCE, context.registries()), tag);
    }

    public static <A> DataResult<Tag> encode(Codec<A> codec, A value, Context context) {
        if (codec instanceof NbtCodec<A> nbt) return nbt.encode(value, context);
        return codec.encodeStart(context.registries() == null ? NbtOps.INSTANCE : RegistryOps.create(NbtOps.INSTANCE, context.registries()), value);
    }

    /** A list of values, each through this codec; fails on the first bad element. */
    public NbtCodec<List<A>> listOf() {
        // Decoding stops at the first bad element and keeps no partial list. DFU's listOf can hand
        // back the good elements along with the error.
        NbtCodec<A> element = this;
        return of(
                (tag, context) -> {
                    if (!(tag instanceof ListTag list)) return DataResult.error(() -> "Not a list: " + tag);
                    List<A> values = new ArrayList<>(list.size());
                    for (Tag item : list) {
                        DataResult<A> value = element.decode(item, context);
                        if (value.isError()) return error(value);
                        values.add(value.result().orElseThrow());
                    }
                    return DataResult.success(List.copyOf(values));
                },
                (values, context) -> {
                    ListTag list = new ListTag();
                    for (A value : values) {
                        DataResult<Tag> tag = element.encode(value, context);
                        if (tag.isError()) return tag;
                        list.add(tag.result().orElseThrow());
                    }
                    return DataResult.success(list);
                });
    }

    /** This codec with values converted both ways. */
    public <B> NbtCodec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        NbtCodec<A> inner = this;
        return of(
                (tag, context) -> map(inner.decode(tag, context), to),
                (value, context) -> inner.encode(from.apply(value), context));
    }

    /**
     * Errors pass through error(), which keeps only the message, so any partial result is lost,
     * unlike DataResult.map.
     */
    public static <A, B> DataResult<B> map(DataResult<A> result, Function<? super A, ? extends B> function) {
        if (result.isError()) return error(result);
        return DataResult.success(function.apply(result.result().orElseThrow()));
    }

    /** The same error, retyped. */
    public static <A, B> DataResult<B> error(DataResult<A> result) {
        String message = result.error().map(DataResult.Error::message).orElse("Unknown error");
        return DataResult.error(() -> message);
    }
}
