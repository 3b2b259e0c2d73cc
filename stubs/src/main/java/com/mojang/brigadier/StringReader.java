// Host stand-in for Mojang's brigadier com.mojang.brigadier.StringReader: not the real class; only what argument types need.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

// A cursor over a command line.
public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() {
        return this.string;
    }

    public int getCursor() {
        return this.cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public String getRemaining() {
        return this.string.substring(this.cursor);
    }

    public boolean canRead() {
        return this.cursor < this.string.length();
    }

    public char peek() {
        return this.string.charAt(this.cursor);
    }

    public char read() {
        return this.string.charAt(this.cursor++);
    }

    public void skip() {
        this.cursor++;
    }

    // Everything up to the next space (or the end).
    public String readUnquotedString() {
        int start = this.cursor;
        while (canRead() && peek() != ' ') {
            this.cursor++;
        }
        return this.string.substring(start, this.cursor);
    }

    public int readInt() throws CommandSyntaxException {
        int start = this.cursor;
        String word = readUnquotedString();
        if (word.isEmpty()) {
            throw new CommandSyntaxException("Expected integer", this.string, start);
        }
        try {
            return Integer.parseInt(word);
        } catch (NumberFormatException e) {
            this.cursor = start;
            throw new CommandSyntaxException("Invalid integer '" + word + "'", this.string, start);
        }
    }
}
