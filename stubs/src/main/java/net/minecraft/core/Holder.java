// Host stand-in for Minecraft's net.minecraft.core.Holder: not the real class; only what WalksyLib calls.
package net.minecraft.core;

import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

import org.jetbrains.annotations.Nullable;

/** A value, possibly registered under a key (a {@link Reference}) or held directly. */
public interface Holder<T> {
    T value();

    boolean isBound();

    Optional<ResourceKey<T>> unwrapKey();

    boolean is(Identifier id);

    boolean is(ResourceKey<T> key);

    boolean is(TagKey<T> tag);

    Stream<TagKey<T>> tags();

    Kind kind();

    static <T> Holder<T> direct(T value) {
        return new Direct<>(value);
    }

    enum Kind {
        REFERENCE,
        DIRECT
    }

    /** An unregistered value. */
    record Direct<T>(T value) implements Holder<T> {
        @Override
        public boolean isBound() {
            return true;
        }

        @Override
        public Optional<ResourceKey<T>> unwrapKey() {
            return Optional.empty();
        }

        @Override
        public boolean is(Identifier id) {
            return false;
        }

        @Override
        public boolean is(ResourceKey<T> key) {
            return false;
        }

        @Override
        public boolean is(TagKey<T> tag) {
            return false;
        }

        @Override
        public Stream<TagKey<T>> tags() {
            return Stream.empty();
        }

        @Override
        public Kind kind() {
            return Kind.DIRECT;
        }
    }

    /**
     * A registry entry: its key, its value once bound, the tags it is in once tags are bound, and
     * (for items) its data components once they are bound.
     */
    final class Reference<T> implements Holder<T> {
        private final HolderOwner<T> owner;
        private final ResourceKey<T> key;
        @Nullable private T value;
        @Nullable private volatile Set<TagKey<T>> tags;
        @Nullable private volatile DataComponentMap components;

        private Reference(HolderOwner<T> owner, ResourceKey<T> key, @Nullable T value) {
            this.owner = owner;
            this.key = key;
            this.value = value;
        }

        public static <T> Reference<T> createStandAlone(HolderOwner<T> owner, ResourceKey<T> key) {
            return new Reference<>(owner, key, null);
        }

        public static <T> Reference<T> create(HolderOwner<T> owner, ResourceKey<T> key, T value) {
            return new Reference<>(owner, key, value);
        }

        public ResourceKey<T> key() {
            return this.key;
        }

        public HolderOwner<T> owner() {
            return this.owner;
        }

        @Override
        public T value() {
            if (this.value == null) {
                throw new IllegalStateException("Trying to access unbound value '" + this.key + "' from registry " + this.owner);
            }
            return this.value;
        }

        public void bindValue(T value) {
            if (this.value != null && value != this.value) {
                throw new IllegalStateException("Can't change holder " + this.key + " value: " + this.value + " -> " + value);
            }
            this.value = value;
        }

        public void bindTags(java.util.Collection<TagKey<T>> tags) {
            this.tags = Set.copyOf(tags);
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
        public boolean isBound() {
            return this.value != null;
        }

        @Override
        public Optional<ResourceKey<T>> unwrapKey() {
            return Optional.of(this.key);
        }

        @Override
        public boolean is(Identifier id) {
            return this.key.identifier().equals(id);
        }

        @Override
        public boolean is(ResourceKey<T> key) {
            return this.key.equals(key);
        }

        @Override
        public boolean is(TagKey<T> tag) {
            if (this.tags == null) {
                throw new IllegalStateException("Tags not bound for " + this.key);
            }
            return this.tags.contains(tag);
        }

        @Override
        public Stream<TagKey<T>> tags() {
            return this.tags == null ? Stream.empty() : this.tags.stream();
        }

        @Override
        public Kind kind() {
            return Kind.REFERENCE;
        }

        @Override
        public String toString() {
            return "Reference{" + this.key + "=" + this.value + "}";
        }
    }
}
