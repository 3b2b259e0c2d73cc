// Host stand-in for Mojang's brigadier com.mojang.brigadier.arguments.ArgumentType: not the real interface; only what WalksyLib calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

// Reads one argument value from the reader's cursor.
@FunctionalInterface
public interface ArgumentType<T> {
    T parse(StringReader reader) throws CommandSyntaxException;
}
