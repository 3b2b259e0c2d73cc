// Host stand-in for Minecraft's net.minecraft.nbt.SnbtPrinterTagVisitor: not the real class; only what WalksyLib calls.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

/**
 * Prints a tag as indented SNBT: compound keys sorted, one entry per line; lists of plain values
 * stay on one line, lists of compounds or lists go one element per line.
 */
public class SnbtPrinterTagVisitor implements TagVisitor {
    private final String indentation;
    private final int depth;
    private String result = "";

    public SnbtPrinterTagVisitor() {
        this("    ", 0);
    }

    public SnbtPrinterTagVisitor(String indentation, int depth) {
        this.indentation = indentation;
        this.depth = depth;
    }

    public String visit(Tag tag) {
        tag.accept(this);
        return this.result;
    }

    private String nested(Tag tag) {
        return new SnbtPrinterTagVisitor(this.indentation, this.depth + 1).visit(tag);
    }

    private String indent(int level) {
        return this.indentation.repeat(level);
    }

    @Override
    public void visitString(StringTag tag) {
        this.result = StringTag.quoteAndEscape(tag.value());
    }

    @Override
    public void visitByte(ByteTag tag) {
        this.result = StringTagVisitor.number(tag);
    }

    @Override
    public void visitShort(ShortTag tag) {
        this.result = StringTagVisitor.number(tag);
    }

    @Override
    public void visitInt(IntTag tag) {
        this.result = StringTagVisitor.number(tag);
    }

    @Override
    public void visitLong(LongTag tag) {
        this.result = StringTagVisitor.number(tag);
    }

    @Override
    public void visitFloat(FloatTag tag) {
        this.result = StringTagVisitor.number(tag);
    }

    @Override
    public void visitDouble(DoubleTag tag) {
        this.result = StringTagVisitor.number(tag);
    }

    @Override
    public void visitList(ListTag tag) {
        if (tag.isEmpty()) {
            this.result = "[]";
            return;
        }
        boolean multiline = false;
        for (Tag element : tag) {
            if (element instanceof CompoundTag || element instanceof ListTag) {
                multiline = true;
                break;
            }
        }
        List<String> parts = new ArrayList<>(tag.size());
        for (Tag element : tag) parts.add(this.nested(element));
        if (!multiline) {
            this.result = "[" + String.join(", ", parts) + "]";
            return;
        }
        StringBuilder out = new StringBuilder("[\n");
        for (int i = 0; i < parts.size(); i++) {
            out.append(this.indent(this.depth + 1)).append(parts.get(i));
            out.append(i + 1 < parts.size() ? ",\n" : "\n");
        }
        this.result = out.append(this.indent(this.depth)).append(']').toString();
    }

    @Override
    public void visitCompound(CompoundTag tag) {
        if (tag.isEmpty()) {
            this.result = "{}";
            return;
        }
        List<String> keys = new ArrayList<>(tag.keySet());
        // Keys sort in plain string order only, unlike the game's printer, which for some paths
        // puts certain known keys (such as DataVersion in structure data) ahead of the others
        // before sorting the rest.
        keys.sort(null);
        StringBuilder out = new StringBuilder("{\n");
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            out.append(this.indent(this.depth + 1)).append(StringTagVisitor.handleEscape(key)).append(": ")
                    .append(this.nested(tag.get(key)));
            out.append(i + 1 < keys.size() ? ",\n" : "\n");
        }
        this.result = out.append(this.indent(this.depth)).append('}').toString();
    }
}
