// Host stand-in for Mojang's brigadier com.mojang.brigadier.CommandDispatcher: not the real class; only what WalksyLib calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.List;

// Holds a command tree and runs command lines against it.
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    // Adds a root command; a root command of the same name is merged with it. Returns the node now in the tree.
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        return (LiteralCommandNode<S>) this.root.addChild(command.build());
    }

    // Parses the words of input (no leading slash), runs the command of the last node reached and returns its result.
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Command<S> command = parseFrom(this.root, reader).getCommand();
        if (command == null) {
            throw new CommandSyntaxException("Unknown or incomplete command", input, input.length());
        }
        return command.run(new CommandContext<>(source));
    }

    // node has just been read; reads the rest of the input below it (or below its redirect target).
    private CommandNode<S> parseFrom(CommandNode<S> node, StringReader reader) throws CommandSyntaxException {
        if (!reader.canRead()) {
            return node;
        }
        if (node != this.root) {
            if (reader.peek() != ' ') {
                throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", reader.getString(), reader.getCursor());
            }
            reader.skip();
        }

        // What follows a redirect is read below its target.
        CommandNode<S> parent = node.getRedirect() != null ? node.getRedirect() : node;

        int start = reader.getCursor();
        List<CommandNode<S>> candidates = relevantChildren(parent, reader);
        if (candidates.isEmpty()) {
            String message = node == this.root ? "Unknown command" : "Incorrect argument for command";
            throw new CommandSyntaxException(message, reader.getString(), start);
        }

        CommandSyntaxException failure = null;
        for (CommandNode<S> child : candidates) {
            reader.setCursor(start);
            try {
                child.parse(reader);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", reader.getString(), reader.getCursor());
                }
                return parseFrom(child, reader);
            } catch (CommandSyntaxException e) {
                // Keep the failure that got furthest into the input.
                if (failure == null || e.getCursor() > failure.getCursor()) {
                    failure = e;
                }
            }
        }
        throw failure;
    }

    // A literal that matches the next word wins; otherwise every argument child is tried in order.
    private List<CommandNode<S>> relevantChildren(CommandNode<S> parent, StringReader reader) {
        List<CommandNode<S>> arguments = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (child instanceof LiteralCommandNode<S> literal) {
                if (literal.matches(reader)) {
                    return List.of(child);
                }
            } else {
                arguments.add(child);
            }
        }
        return arguments;
    }
}
