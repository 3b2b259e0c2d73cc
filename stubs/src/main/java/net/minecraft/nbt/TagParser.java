// Host stand-in for Minecraft's net.minecraft.nbt.TagParser: not the real class; only what WalksyLib calls.
package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.regex.Pattern;

/**
 * Reads SNBT: compounds, lists, quoted and bare strings, numbers with the b/s/l/f/d suffixes, and {@code true}/{@code false}.
 * Errors are {@link CommandSyntaxException}s that point at the offending position.
 */
public final class TagParser {
    private static final Pattern DOUBLE_NO_SUFFIX = Pattern.compile("[-+]?(?:[0-9]+\\.|[0-9]*\\.[0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE = Pattern.compile("[-+]?(?:[0-9]+\\.?|[0-9]*\\.[0-9]+)(?:e[-+]?[0-9]+)?d", Pattern.CASE_INSENSITIVE);
    private static final Pattern FLOAT = Pattern.compile("[-+]?(?:[0-9]+\\.?|[0-9]*\\.[0-9]+)(?:e[-+]?[0-9]+)?f", Pattern.CASE_INSENSITIVE);
    private static final Pattern BYTE = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)b", Pattern.CASE_INSENSITIVE);
    private static final Pattern SHORT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)s", Pattern.CASE_INSENSITIVE);
    private static final Pattern LONG = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)l", Pattern.CASE_INSENSITIVE);
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");

    private final String input;
    private int cursor;

    private TagParser(String input) {
        this.input = input;
    }

    /** Parses a whole string that must be exactly one compound. */
    public static CompoundTag parseCompoundFully(String text) throws CommandSyntaxException {
        TagParser parser = new TagParser(text);
        parser.skipWhitespace();
        CompoundTag tag = parser.readCompound();
        parser.skipWhitespace();
        if (parser.canRead()) throw parser.error("Trailing data found");
        return tag;
    }

    private CommandSyntaxException error(String message) {
        return new CommandSyntaxException(message, this.input, this.cursor);
    }

    private boolean canRead() {
        return this.cursor < this.input.length();
    }

    private char peek() {
        return this.input.charAt(this.cursor);
    }

    private void skipWhitespace() {
        while (this.canRead() && Character.isWhitespace(this.peek())) this.cursor++;
    }

    private void expect(char c) throws CommandSyntaxException {
        this.skipWhitespace();
        if (!this.canRead() || this.peek() != c) throw this.error("Expected '" + c + "'");
        this.cursor++;
    }

    private static boolean isBareChar(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+';
    }

    private Tag readValue() throws CommandSyntaxException {
        this.skipWhitespace();
        if (!this.canRead()) throw this.error("Expected value");
        char c = this.peek();
        if (c == '{') return this.readCompound();
        // Typed arrays such as [I;1,2] are not read here: the list reader takes the letter as a
        // bare string, stops at the semicolon and fails expecting ']', whereas the game parses
        // them into byte, int or long array tags.
        if (c == '[') return this.readList();
        if (c == '"' || c == '\'') return StringTag.valueOf(this.readQuoted());
        int start = this.cursor;
        String bare = this.readBare();
        if (bare.isEmpty()) throw this.error("Expected value");
        Tag tag = this.typed(bare);
        if (tag == null) {
            this.cursor = start;
            throw this.error("Number out of range: " + bare);
        }
        return tag;
    }

    private CompoundTag readCompound() throws CommandSyntaxException {
        this.expect('{');
        CompoundTag compound = new CompoundTag();
        this.skipWhitespace();
        while (this.canRead() && this.peek() != '}') {
            int keyStart = this.cursor;
            String key = this.readKey();
            if (key.isEmpty()) {
                this.cursor = keyStart;
                throw this.error("Expected key");
            }
            this.expect(':');
            compound.put(key, this.readValue());
            this.skipWhitespace();
            if (!this.canRead() || this.peek() != ',') break;
            this.cursor++;
            this.skipWhitespace();
        }
        this.expect('}');
        return compound;
    }

    private String readKey() throws CommandSyntaxException {
        this.skipWhitespace();
        if (!this.canRead()) throw this.error("Expected key");
        char c = this.peek();
        return c == '"' || c == '\'' ? this.readQuoted() : this.readBare();
    }

    private Tag readList() throws CommandSyntaxException {
        this.expect('[');
        ListTag list = new ListTag();
        this.skipWhitespace();
        while (this.canRead() && this.peek() != ']') {
            list.add(this.readValue());
            this.skipWhitespace();
            if (!this.canRead() || this.peek() != ',') break;
            this.cursor++;
            this.skipWhitespace();
        }
        this.expect(']');
        return list;
    }

    private String readBare() {
        int start = this.cursor;
        while (this.canRead() && isBareChar(this.peek())) this.cursor++;
        return this.input.substring(start, this.cursor);
    }

    private String readQuoted() throws CommandSyntaxException {
        char quote = this.input.charAt(this.cursor++);
        StringBuilder out = new StringBuilder();
        while (this.canRead()) {
            char c = this.input.charAt(this.cursor++);
            if (c == quote) return out.toString();
            if (c != '\\') {
                out.append(c);
                continue;
            }
            if (!this.canRead()) break;
            char escaped = this.input.charAt(this.cursor++);
            switch (escaped) {
                case 'n' -> out.append('\n');
                case 't' -> out.append('\t');
                case 'r' -> out.append('\r');
                case 'b' -> out.append('\b');
                case 'f' -> out.append('\f');
                case 's' -> out.append(' ');
                case '\\', '"', '\'' -> out.append(escaped);
                case 'u' -> {
                    if (this.cursor + 4 > this.input.length()) throw this.error("Invalid unicode escape");
                    try {
                        out.append((char) Integer.parseInt(this.input.substring(this.cursor, this.cursor + 4), 16));
                    } catch (NumberFormatException e) {
                        throw this.error("Invalid unicode escape");
                    }
                    this.cursor += 4;
                }
                default -> {
                    this.cursor--;
                    throw this.error("Invalid escape sequence '\\" + escaped + "' in quoted string");
                }
            }
        }
        throw this.error("Unclosed quoted string");
    }

    /** A bare token as a number or boolean tag when it looks like one, else a string tag; null when out of range. */
    private Tag typed(String token) {
        try {
            if (FLOAT.matcher(token).matches()) return FloatTag.valueOf(Float.parseFloat(strip(token)));
            if (BYTE.matcher(token).matches()) return ByteTag.valueOf(Byte.parseByte(strip(token)));
            if (LONG.matcher(token).matches()) return LongTag.valueOf(Long.parseLong(strip(token)));
            if (SHORT.matcher(token).matches()) return ShortTag.valueOf(Short.parseShort(strip(token)));
            if (INT.matcher(token).matches()) return IntTag.valueOf(Integer.parseInt(token));
            if (DOUBLE.matcher(token).matches()) return DoubleTag.valueOf(Double.parseDouble(strip(token)));
            if (DOUBLE_NO_SUFFIX.matcher(token).matches()) return DoubleTag.valueOf(Double.parseDouble(token));
        } catch (NumberFormatException e) {
            return null;
        }
        if ("true".equalsIgnoreCase(token)) return ByteTag.ONE;
        if ("false".equalsIgnoreCase(token)) return ByteTag.ZERO;
        return StringTag.valueOf(token);
    }

    private static String strip(String token) {
        return token.substring(0, token.length() - 1);
    }
}
