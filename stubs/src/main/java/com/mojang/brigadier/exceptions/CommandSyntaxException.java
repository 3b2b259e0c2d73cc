// Host stand-in for Mojang's brigadier com.mojang.brigadier.exceptions.CommandSyntaxException: not the real class; only what WalksyLib uses.
package com.mojang.brigadier.exceptions;

// A command line (or other parsed text) that could not be read; knows where in the input it went wrong.
public class CommandSyntaxException extends Exception {
    private static final int CONTEXT_AMOUNT = 10;

    private final String message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    public int getCursor() {
        return this.cursor;
    }

    @Override
    public String getMessage() {
        if (this.input == null || this.cursor < 0) {
            return this.message;
        }
        int at = Math.min(this.cursor, this.input.length());
        int from = Math.max(0, at - CONTEXT_AMOUNT);
        return this.message + " at position " + at + ": " + (from > 0 ? "..." : "") + this.input.substring(from, at) + "<--[HERE]";
    }
}
