// Host stand-in for Fabric API's net.fabricmc.fabric.api.event.EventFactory: not the real class; only what WalksyLib calls.
package net.fabricmc.fabric.api.event;

import java.util.function.Function;

public final class EventFactory {
    private EventFactory() {
    }

    // invokerFactory turns the current listener array into the invoker; it runs again on each register.
    public static <T> Event<T> createArrayBacked(Class<? super T> type, Function<T[], T> invokerFactory) {
        return new ArrayBackedEvent<>(type, invokerFactory);
    }
}
