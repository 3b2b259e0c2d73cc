// Host stand-in for Minecraft's net.minecraft.server.packs.resources.CloseableResourceManager: not the real class; only what WalksyLib calls.
package net.minecraft.server.packs.resources;

public interface CloseableResourceManager extends ResourceManager, AutoCloseable {
    @Override
    void close();
}
