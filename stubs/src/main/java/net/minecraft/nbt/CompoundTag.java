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
        this.tags = new LinkedHashMap<>();
    }

    private CompoundTag(Map<String, Tag> tags) {
        this.tags = tags;
    }

    @Override
    public byte getId() {
        return TAG_COMPOUND;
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

    public void putByte(String key, byte value) {
        this.tags.put(key, ByteTag.valueOf(value));
    }

    public void putShort(String key, short value) {
        this.tags.put(key, ShortTag.valueOf(value));
    }

    public void putInt(String key, int value) {
        this.tags.put(key, IntTag.valueOf(value));
    }

    public void putLong(String key, long value) {
        this.tags.put(key, LongTag.valueOf(value));
    }

    public void putFloat(String key, float value) {
        this.tags.put(key, FloatTag.valueOf(value));
    }

    public void putDouble(String key, double value) {
        this.tags.put(key, DoubleTag.valueOf(value));
    }

    public void putString(String key, String value) {
        this.tags.put(key, StringTag.valueOf(value));
    }

    public void putBoolean(String key, boolean value) {
        this.tags.put(key, ByteTag.valueOf(value));
    }

    public boolean contains(String key) {
        return this.tags.containsKey(key);
    }

    @Nullable
    public Tag remove(String key) {
        return this.tags.remove(key);
    }

    public Set<String> keySet() {
        return this.tags.keySet();
    }

    public Set<Map.Entry<String, Tag>> entrySet() {
        return this.tags.entrySet();
    }

    public int size() {
        return this.tags.size();
    }

    public boolean isEmpty() {
        return this.tags.isEmpty();
    }

    public Optional<CompoundTag> getCompound(String key) {
        return this.tags.get(key) instanceof CompoundTag compound ? Optional.of(compound) : Optional.empty();
    }

    public CompoundTag getCompoundOrEmpty(String key) {
        return this.getCompound(key).orElseGet(CompoundTag::new);
    }

    public Optional<ListTag> getList(String key) {
        return this.tags.get(key) instanceof ListTag list ? Optional.of(list) : Optional.empty();
    }

    public ListTag getListOrEmpty(String key) {
        return this.getList(key).orElseGet(ListTag::new);
    }

    public Optional<String> getString(String key) {
        Tag tag = this.tags.get(key);
        return tag == null ? Optional.empty() : tag.asString();
    }

    public String getStringOr(String key, String fallback) {
        return this.getString(key).orElse(fallback);
    }

    private Optional<Number> number(String key) {
        Tag tag = this.tags.get(key);
        return tag == null ? Optional.empty() : tag.asNumber();
    }

    public Optional<Byte> getByte(String key) {
        return this.number(key).map(Number::byteValue);
    }

    public Optional<Short> getShort(String key) {
        return this.number(key).map(Number::shortValue);
    }

    public Optional<Integer> getInt(String key) {
        return this.number(key).map(Number::intValue);
    }

    public int getIntOr(String key, int fallback) {
        return this.getInt(key).orElse(fallback);
    }

    public Optional<Long> getLong(String key) {
        return this.number(key).map(Number::longValue);
    }

    public Optional<Float> getFloat(String key) {
        return this.number(key).map(Number::floatValue);
    }

    public Optional<Double> getDouble(String key) {
        return this.number(key).map(Number::doubleValue);
    }

    public Optional<Boolean> getBoolean(String key) {
        Tag tag = this.tags.get(key);
        return tag == null ? Optional.empty() : tag.asBoolean();
    }

    public boolean getBooleanOr(String key, boolean fallback) {
        return this.getBoolean(key).orElse(fallback);
    }

    /** Copies {@code other}'s entries in; compounds present on both sides are merged recursively. */
    public CompoundTag merge(CompoundTag other) {
        for (Map.Entry<String, Tag> entry : other.tags.entrySet()) {
            Tag value = entry.getValue();
            if (value instanceof CompoundTag incoming && this.tags.get(entry.getKey()) instanceof CompoundTag existing) {
                existing.merge(incoming);
            } else {
                this.tags.put(entry.getKey(), value.copy());
            }
        }
        return this;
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

    @Override
    public Optional<CompoundTag> asCompound() {
        return Optional.of(this);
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
