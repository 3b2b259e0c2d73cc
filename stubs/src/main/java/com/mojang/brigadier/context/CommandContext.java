// Host stand-in for Mojang's brigadier com.mojang.brigadier.context.CommandContext: not the real class; only what WalksyLib calls.
package com.mojang.brigadier.context;

import java.lang.invoke.MethodType;
import java.util.Map;

// What a running command sees: its source, the input and the parsed arguments by name.
public class CommandContext<S> {
    private final S source;
    private final String input;
    private final Map<String, Object> arguments;

    public CommandContext(S source, String input, Map<String, Object> arguments) {
        this.source = source;
        this.input = input;
        this.arguments = Map.copyOf(arguments);
    }

    public S getSource() {
        return this.source;
    }

    public String getInput() {
        return this.input;
    }

    public <V> V getArgument(String name, Class<V> type) {
        Object value = this.arguments.get(name);
        if (value == null) {
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        }
        // getArgument("n", int.class) works on a boxed Integer.
        Class<?> boxed = type.isPrimitive() ? MethodType.methodType(type).wrap().returnType() : type;
        if (!boxed.isInstance(value)) {
            throw new IllegalArgumentException("Argument '" + name + "' is defined as " + value.getClass().getSimpleName() + ", not " + type);
        }
        @SuppressWarnings("unchecked")
        V cast = (V) value;
        return cast;
    }
}
