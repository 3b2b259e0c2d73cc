// Host stand-in for Minecraft's net.minecraft.core.component.DataComponentType: not the real class; only what WalksyLib calls.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/** A kind of data component, with the codec its values are saved with (none = not saved). */
public interface DataComponentType<T> {
    @Nullable
    Codec<T> codec();

    default Codec<T> codecOrThrow() {
        Codec<T> codec = this.codec();
        if (codec == null) throw new IllegalStateException(this + " is not a persistent component");
        return codec;
    }

    default boolean isTransient() {
        return this.codec() == null;
    }

    static <T> Builder<T> builder() {
        return new Builder<>();
    }

    final class Builder<T> {
        @Nullable private Codec<T> codec;

        public Builder<T> persistent(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        /**
         * With no persistent codec this builds a transient type, while Minecraft's build fails
         * when neither a codec nor a network codec was given.
         */
        public DataComponentType<T> build() {
            Codec<T> codec = this.codec;
            return new DataComponentType<>() {
                @Override
                @Nullable
                public Codec<T> codec() {
                    return codec;
                }

                @Override
                public String toString() {
                    Identifier id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this);
                    return id == null ? "<unregistered component>" : id.toString();
                }
            };
        }
    }
}
