// Host stand-in for Mojang's brigadier com.mojang.brigadier.tree.CommandNode: not the real class; only what WalksyLib calls.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

// One node of a command tree: its children by name, an optional command and an optional redirect.
public abstract class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private Command<S> command;
    private final CommandNode<S> redirect;

    protected CommandNode(Command<S> command, CommandNode<S> redirect) {
        this.command = command;
        this.redirect = redirect;
    }

    public abstract String getName();

    // Reads this node's part of the input at the reader's cursor.
    public abstract void parse(StringReader reader) throws CommandSyntaxException;

    public Command<S> getCommand() {
        return this.command;
    }

    public CommandNode<S> getRedirect() {
        return this.redirect;
    }

    public Collection<CommandNode<S>> getChildren() {
        return Collections.unmodifiableCollection(this.children.values());
    }

    // Adds a child; a child of the same name is merged into the existing one (its command and its children).
    // Returns the node that is in the tree afterwards.
    public CommandNode<S> addChild(CommandNode<S> node) {
        CommandNode<S> existing = this.children.get(node.getName());
        if (existing == null) {
            this.children.put(node.getName(), node);
            return node;
        }
        if (node.getCommand() != null) {
            existing.command = node.getCommand();
        }
        for (CommandNode<S> grandchild : node.getChildren()) {
            existing.addChild(grandchild);
        }
        return existing;
    }
}
