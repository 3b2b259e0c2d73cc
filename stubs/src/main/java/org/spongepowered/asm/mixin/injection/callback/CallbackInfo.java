// Host stand-in for Sponge Mixin's org.spongepowered.asm.mixin.injection.callback.CallbackInfo: not the real class; only what WalksyLib calls.
package org.spongepowered.asm.mixin.injection.callback;

// The handle an @Inject method gets; whoever calls the injected method checks isCancelled() afterwards.
public class CallbackInfo {
    private final String id;
    private final boolean cancellable;
    private boolean cancelled;

    public CallbackInfo(String id, boolean cancellable) {
        this.id = id;
        this.cancellable = cancellable;
    }

    public String getId() {
        return this.id;
    }

    public boolean isCancellable() {
        return this.cancellable;
    }

    public boolean isCancelled() {
        return this.cancelled;
    }

    public void cancel() {
        if (!this.cancellable) {
            throw new IllegalStateException("The injection into " + this.id + " is not cancellable");
        }
        this.cancelled = true;
    }
}
