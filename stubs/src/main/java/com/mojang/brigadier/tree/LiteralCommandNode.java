// Host stand-in for Mojang's brigadier com.mojang.brigadier.tree.LiteralCommandNode: not the real class; only what WalksyLib calls.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

// A fixed word.
public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command, CommandNode<S> redirect) {
        super(command, redirect);
        this.literal = literal;
    }

    @Override
    public String getName() {
        return this.literal;
    }

    // True when the input at the cursor is this word, followed by a space or the end.
    public boolean matches(StringReader reader) {
        String input = reader.getString();
        int start = reader.getCursor();
        int end = start + this.literal.length();
        return input.startsWith(this.literal, start) && (end == input.length() || input.charAt(end) == ' ');
    }

    @Override
    public void parse(StringReader reader) throws CommandSyntaxException {
        if (!matches(reader)) {
            throw new CommandSyntaxException("Expected literal " + this.literal, reader.getString(), reader.getCursor());
        }
        reader.setCursor(reader.getCursor() + this.literal.length());
    }

    @Override
    public String toString() {
        return "<literal " + this.literal + ">";
    }
}
