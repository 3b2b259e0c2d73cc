// Host stand-in for Minecraft's net.minecraft.core.Holder: not the real class; only what WalksyLib calls.
package net.minecraft.core;

import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.resources.ResourceKey;

import org.jetbrains.annotations.Nullable;

/** A value, possibly registered under a key (a {@link Reference}) or held directly. */
public interface Holder<T> {
    T value();

    Optional<ResourceKey<T>> unwrapKey();

    static <T> Holder<T> direct(T value) {
        return new Direct<>(value);
    }

    /** An unregistered value. */
    record Direct<T>(T value) implements Holder<T> {
        @Override
        public Optional<ResourceKey<T>> unwrapKey() {
            return Optional.empty();
        }
    }

    /**
     * A registry entry: its key, its value once bound and (for items) its data components once they are bound.
     */
    final class Reference<T> implements Holder<T> {
        private final HolderOwner<T> owner;
        private final ResourceKey<T> key;
        @Nullable private T value;
        @Nullable private volatile DataComponentMap components;

        private Reference(HolderOwner<T> owner, ResourceKey<T> key, @Nullable T value) {
            this.owner = owner;
            this.key = key;
            this.value = value;
        }

        public static <T> Reference<T> create(HolderOwner<T> owner, ResourceKey<T> key, T value) {
            return new Reference<>(owner, key, value);
        }

        public ResourceKey<T> key() {
            return this.key;
        }

        @Override
        public T value() {
            if (this.value == null) {
                throw new IllegalStateException("Trying to access unbound value '" + this.key + "' from registry " + this.owner);
            }
            return this.value;
        }

        public boolean areComponentsBound() {
            return this.components != null;
        }

        public DataComponentMap components() {
            if (this.components == null) {
                throw new IllegalStateException("Components not bound yet for " + this.key);
            }
            return this.components;
        }

        public void bindComponents(DataComponentMap components) {
            this.components = Objects.requireNonNull(components);
        }

        @Override
        public Optional<ResourceKey<T>> unwrapKey() {
            return Optional.of(this.key);
        }

        @Override
        public String toString() {
            return "Reference{" + this.key + "=" + this.value + "}";
        }
    }
}
