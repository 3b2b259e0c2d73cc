// Host stand-in for Mojang's brigadier com.mojang.brigadier.tree.ArgumentCommandNode: not the real class; only what the builders need.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

// A named value read by an ArgumentType.
public class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private final String name;
    private final ArgumentType<T> type;

    public ArgumentCommandNode(String name, ArgumentType<T> type, Command<S> command, CommandNode<S> redirect) {
        super(command, redirect);
        this.name = name;
        this.type = type;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public void parse(StringReader reader) throws CommandSyntaxException {
        // The parsed value is discarded here, whereas Brigadier keeps it for getArgument.
        this.type.parse(reader);
    }

    @Override
    public String toString() {
        return "<argument " + this.name + ">";
    }
}
