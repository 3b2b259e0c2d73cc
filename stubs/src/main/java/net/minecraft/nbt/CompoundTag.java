// Host stand-in for Minecraft's net.minecraft.nbt.CompoundTag: not the real class; only what WalksyLib calls.
package net.minecraft.nbt;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/** Named tags, in insertion order. */
public final class CompoundTag implements Tag {
    private final Map<String, Tag> tags;

    public CompoundTag() {
        // Keys keep insertion order here; Minecraft's CompoundTag uses a HashMap, so code that
        // runs on both must not rely on key order.
        this.tags = new LinkedHashMap<>();
    }

    private CompoundTag(Map<String, Tag> tags) {
        this.tags = tags;
    }

    @Nullable
    public Tag get(String key) {
        return this.tags.get(key);
    }

    /** Puts a tag; returns the one it replaced. */
    @Nullable
    public Tag put(String key, Tag tag) {
        if (tag == null) throw new IllegalArgumentException("Invalid null NBT value with key " + key);
        return this.tags.put(key, tag);
    }

    public void putInt(String key, int value) {
        this.tags.put(key, IntTag.valueOf(value));
    }

    public void putString(String key, String value) {
        this.tags.put(key, StringTag.valueOf(value));
    }

    public void putBoolean(String key, boolean value) {
        this.tags.put(key, ByteTag.valueOf(value));
    }

    @Nullable
    public Tag remove(String key) {
        return this.tags.remove(key);
    }

    public Set<String> keySet() {
        return this.tags.keySet();
    }

    public boolean isEmpty() {
        return this.tags.isEmpty();
    }

    public Optional<CompoundTag> getCompound(String key) {
        return this.tags.get(key) instanceof CompoundTag compound ? Optional.of(compound) : Optional.empty();
    }

    public Optional<String> getString(String key) {
        Tag tag = this.tags.get(key);
        return tag == null ? Optional.empty() : tag.asString();
    }

    private Optional<Number> number(String key) {
        Tag tag = this.tags.get(key);
        return tag == null ? Optional.empty() : tag.asNumber();
    }

    public Optional<Integer> getInt(String key) {
        return this.number(key).map(Number::intValue);
    }

    public Optional<Boolean> getBoolean(String key) {
        Tag tag = this.tags.get(key);
        return tag == null ? Optional.empty() : tag.asBoolean();
    }

    /** A deep copy. */
    @Override
    public CompoundTag copy() {
        Map<String, Tag> copy = new LinkedHashMap<>();
        this.tags.forEach((key, value) -> copy.put(key, value.copy()));
        return new CompoundTag(copy);
    }

    @Override
    public void accept(TagVisitor visitor) {
        visitor.visitCompound(this);
    }

    Map<String, Tag> entries() {
        return Collections.unmodifiableMap(this.tags);
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof CompoundTag compound && this.tags.equals(compound.tags);
    }

    @Override
    public int hashCode() {
        return this.tags.hashCode();
    }

    @Override
    public String toString() {
        return new StringTagVisitor().visit(this);
    }
}
