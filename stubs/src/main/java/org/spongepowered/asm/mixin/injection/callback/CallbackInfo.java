// Host stand-in for Sponge Mixin's org.spongepowered.asm.mixin.injection.callback.CallbackInfo: not the real class; only what WalksyLib calls.
package org.spongepowered.asm.mixin.injection.callback;

// The handle an @Inject method gets; whoever calls the injected method checks isCancelled() afterwards.
public class CallbackInfo {
    private final String id;
    private final boolean cancellable;

    public CallbackInfo(String id, boolean cancellable) {
        this.id = id;
        this.cancellable = cancellable;
    }

    /**
     * A cancellable call records nothing here; Mixin's cancel marks it cancelled.
     */
    public void cancel() {
        if (!this.cancellable) {
            throw new IllegalStateException("The injection into " + this.id + " is not cancellable");
        }
    }
}
