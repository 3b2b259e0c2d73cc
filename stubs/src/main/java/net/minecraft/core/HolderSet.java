// Host stand-in for Minecraft's net.minecraft.core.HolderSet: not the real class; only what WalksyLib calls.
package net.minecraft.core;

import com.mojang.datafixers.util.Either;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import net.minecraft.tags.TagKey;

import org.jetbrains.annotations.Nullable;

/** A set of holders: either a direct list, or the contents of a tag ({@link Named}). */
public interface HolderSet<T> extends Iterable<Holder<T>> {
    int size();

    boolean isBound();

    boolean contains(Holder<T> holder);

    /** Left: the tag key of a named set; right: the members of a direct set. */
    Either<TagKey<T>, List<Holder<T>>> unwrap();

    Optional<TagKey<T>> unwrapKey();

    static <T> Direct<T> direct(List<? extends Holder<T>> holders) {
        return new Direct<>(List.copyOf(holders));
    }

    static <T> Direct<T> empty() {
        return new Direct<>(List.of());
    }

    /** A fixed list of holders. */
    final class Direct<T> implements HolderSet<T> {
        private final List<Holder<T>> contents;

        Direct(List<Holder<T>> contents) {
            this.contents = List.copyOf(contents);
        }

        @Override
        public int size() {
            return this.contents.size();
        }

        @Override
        public boolean isBound() {
            return true;
        }

        @Override
        public boolean contains(Holder<T> holder) {
            return this.contents.contains(holder);
        }

        @Override
        public Either<TagKey<T>, List<Holder<T>>> unwrap() {
            return Either.right(this.contents);
        }

        @Override
        public Optional<TagKey<T>> unwrapKey() {
            return Optional.empty();
        }

        @Override
        public Iterator<Holder<T>> iterator() {
            return this.contents.iterator();
        }

        @Override
        public String toString() {
            return "DirectSet" + this.contents;
        }
    }

    /** The members of a tag; empty and unbound until the tag is loaded. */
    final class Named<T> implements HolderSet<T> {
        private final HolderOwner<T> owner;
        private final TagKey<T> key;
        @Nullable private List<Holder<T>> contents;

        public Named(HolderOwner<T> owner, TagKey<T> key) {
            this.owner = owner;
            this.key = key;
        }

        public TagKey<T> key() {
            return this.key;
        }

        public void bind(List<Holder<T>> contents) {
            this.contents = List.copyOf(contents);
        }

        private List<Holder<T>> contents() {
            if (this.contents == null) {
                throw new IllegalStateException("Trying to access unbound tag '" + this.key + "' from registry " + this.owner);
            }
            return this.contents;
        }

        @Override
        public int size() {
            return this.contents().size();
        }

        @Override
        public boolean isBound() {
            return this.contents != null;
        }

        @Override
        public boolean contains(Holder<T> holder) {
            // Membership is checked against the bound list, so an unbound tag throws here;
            // Minecraft's Named.contains instead asks the holder whether it carries this tag,
            // which does not need the set to be bound.
            return this.contents().contains(holder);
        }

        @Override
        public Either<TagKey<T>, List<Holder<T>>> unwrap() {
            return Either.left(this.key);
        }

        @Override
        public Optional<TagKey<T>> unwrapKey() {
            return Optional.of(this.key);
        }

        @Override
        public Iterator<Holder<T>> iterator() {
            return this.contents().iterator();
        }

        @Override
        public String toString() {
            return "NamedSet(" + this.key + ")" + this.contents;
        }
    }
}
