// Host stand-in for Mojang's brigadier com.mojang.brigadier.context.CommandContext: not the real class; only what WalksyLib calls.
package com.mojang.brigadier.context;

// What a running command sees: its source.
public class CommandContext<S> {
    private final S source;

    /**
     * Source only, unlike Brigadier, which also keeps parsed arguments.
     */
    public CommandContext(S source) {
        this.source = source;
    }

    public S getSource() {
        return this.source;
    }
}
