// Host stand-in for Fabric API's net.fabricmc.fabric.api.event.Event: not the real class; only what WalksyLib calls.
package net.fabricmc.fabric.api.event;

// An event: listeners are registered, and invoker() calls them all.
public abstract class Event<T> {
    protected volatile T invoker;

    public final T invoker() {
        return this.invoker;
    }

    public abstract void register(T listener);
}
