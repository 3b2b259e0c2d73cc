// Host stand-in for Minecraft's net.minecraft.server.packs.resources.IoSupplier: not the real class; only what WalksyLib calls.
package net.minecraft.server.packs.resources;

import java.io.IOException;

@FunctionalInterface
public interface IoSupplier<T> {
    T get() throws IOException;
}
