// Host stand-in for Mojang's brigadier com.mojang.brigadier.builder.ArgumentBuilder: not the real class; only what WalksyLib calls.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.Collection;

// Collects children, a command and a redirect, then build() makes the node.
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    // Holds the children; RootCommandNode.addChild merges same-named ones.
    private final RootCommandNode<S> arguments = new RootCommandNode<>();
    private Command<S> command;
    private CommandNode<S> target;

    protected abstract T getThis();

    public abstract CommandNode<S> build();

    public T then(ArgumentBuilder<S, ?> argument) {
        if (this.target != null) {
            throw new IllegalStateException("Cannot add children to a redirected node");
        }
        this.arguments.addChild(argument.build());
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public T redirect(CommandNode<S> target) {
        if (!this.arguments.getChildren().isEmpty()) {
            throw new IllegalStateException("Cannot forward a node with children");
        }
        this.target = target;
        return getThis();
    }

    public Command<S> getCommand() {
        return this.command;
    }

    public CommandNode<S> getRedirect() {
        return this.target;
    }

    public Collection<CommandNode<S>> getArguments() {
        return this.arguments.getChildren();
    }

    // Gives a freshly built node this builder's children.
    protected <N extends CommandNode<S>> N withChildren(N node) {
        for (CommandNode<S> child : getArguments()) {
            node.addChild(child);
        }
        return node;
    }
}
