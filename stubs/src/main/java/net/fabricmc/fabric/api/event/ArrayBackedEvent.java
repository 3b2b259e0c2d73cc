// Host stand-in for Fabric API's array-backed event (an implementation detail behind EventFactory): not the real class.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Objects;
import java.util.function.Function;

final class ArrayBackedEvent<T> extends Event<T> {
    private final Function<T[], T> invokerFactory;
    private T[] listeners;

    @SuppressWarnings("unchecked")
    ArrayBackedEvent(Class<? super T> type, Function<T[], T> invokerFactory) {
        this.invokerFactory = invokerFactory;
        this.listeners = (T[]) Array.newInstance(type, 0);
        this.invoker = invokerFactory.apply(this.listeners);
    }

    @Override
    public void register(T listener) {
        Objects.requireNonNull(listener, "Tried to register a null listener");
        synchronized (this) {
            T[] grown = Arrays.copyOf(this.listeners, this.listeners.length + 1);
            grown[grown.length - 1] = listener;
            this.listeners = grown;
            // The invoker gets its own copy, so a later register never changes an invoker already handed out.
            this.invoker = this.invokerFactory.apply(Arrays.copyOf(grown, grown.length));
        }
    }
}
