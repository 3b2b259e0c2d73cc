// Host stand-in for Mojang's brigadier com.mojang.brigadier.tree.RootCommandNode: not the real class; only what the dispatcher needs.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.StringReader;

// The unnamed top of a tree; holds the root commands as children.
public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super(null, null);
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public void parse(StringReader reader) {
    }

    @Override
    public String toString() {
        return "<root>";
    }
}
