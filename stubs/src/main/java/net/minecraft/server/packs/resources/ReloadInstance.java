// Host stand-in for Minecraft's net.minecraft.server.packs.resources.ReloadInstance: not the real class; only what WalksyLib calls.
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;

/** A resource reload in progress. */
public interface ReloadInstance {
    CompletableFuture<?> done();

    default boolean isDone() {
        return this.done().isDone();
    }

    /** Throws what the reload failed with, if it failed. */
    default void checkExceptions() {
        CompletableFuture<?> done = this.done();
        if (done.isCompletedExceptionally()) {
            done.join();
        }
    }
}
