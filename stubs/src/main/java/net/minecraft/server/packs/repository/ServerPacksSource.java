// Host stand-in for Minecraft's net.minecraft.server.packs.repository.ServerPacksSource: not the real class; only what WalksyLib calls.
package net.minecraft.server.packs.repository;

import net.minecraft.server.packs.VanillaPackResources;

public final class ServerPacksSource {
    private ServerPacksSource() {
    }

    /** The built-in pack, read from the classpath. */
    public static VanillaPackResources createVanillaPackSource() {
        return new VanillaPackResources();
    }
}
