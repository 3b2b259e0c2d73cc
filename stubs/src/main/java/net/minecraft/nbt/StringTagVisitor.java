// Host stand-in for Minecraft's net.minecraft.nbt.StringTagVisitor: not the real class; only what WalksyLib calls.
package net.minecraft.nbt;

import java.util.Map;
import java.util.regex.Pattern;

/** Prints a tag as compact SNBT on one line, e.g. {@code {count:1,id:"minecraft:stone"}}. */
public class StringTagVisitor implements TagVisitor {
    private static final Pattern SIMPLE_KEY = Pattern.compile("[A-Za-z0-9._+-]+");

    private final StringBuilder builder = new StringBuilder();

    public String visit(Tag tag) {
        tag.accept(this);
        return this.builder.toString();
    }

    /** The key as written in SNBT: bare when it only has simple characters, quoted otherwise. */
    static String handleEscape(String key) {
        return SIMPLE_KEY.matcher(key).matches() ? key : StringTag.quoteAndEscape(key);
    }

    static String number(NumericTag tag) {
        return switch (tag) {
            case ByteTag b -> b.value() + "b";
            case ShortTag s -> s.value() + "s";
            case IntTag i -> Integer.toString(i.value());
            case LongTag l -> l.value() + "L";
            case FloatTag f -> f.value() + "f";
            case DoubleTag d -> d.value() + "d";
            default -> tag.box().toString();
        };
    }

    @Override
    public void visitString(StringTag tag) {
        this.builder.append(StringTag.quoteAndEscape(tag.value()));
    }

    @Override
    public void visitByte(ByteTag tag) {
        this.builder.append(number(tag));
    }

    @Override
    public void visitShort(ShortTag tag) {
        this.builder.append(number(tag));
    }

    @Override
    public void visitInt(IntTag tag) {
        this.builder.append(number(tag));
    }

    @Override
    public void visitLong(LongTag tag) {
        this.builder.append(number(tag));
    }

    @Override
    public void visitFloat(FloatTag tag) {
        this.builder.append(number(tag));
    }

    @Override
    public void visitDouble(DoubleTag tag) {
        this.builder.append(number(tag));
    }

    @Override
    public void visitList(ListTag tag) {
        this.builder.append('[');
        for (int i = 0; i < tag.size(); i++) {
            if (i > 0) this.builder.append(',');
            tag.get(i).accept(this);
        }
        this.builder.append(']');
    }

    @Override
    public void visitCompound(CompoundTag tag) {
        this.builder.append('{');
        boolean first = true;
        // Entries come out in whatever order the compound's map yields them, with no sorting,
        // whereas the game's compact printer sorts the keys first, so the same data can print in a
        // different order here.
        for (Map.Entry<String, Tag> entry : tag.entries().entrySet()) {
            if (!first) this.builder.append(',');
            first = false;
            this.builder.append(handleEscape(entry.getKey())).append(':');
            entry.getValue().accept(this);
        }
        this.builder.append('}');
    }
}
