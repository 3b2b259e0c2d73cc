// Host stand-in for Minecraft's net.minecraft.server.packs.PackResources: not the real class; only what WalksyLib calls.
package net.minecraft.server.packs;

import java.io.InputStream;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.IoSupplier;

import org.jetbrains.annotations.Nullable;

/** One pack: opens {@code <type directory>/<namespace>/<path>}, or null when the pack has no such file. */
public interface PackResources extends AutoCloseable {
    @Nullable
    IoSupplier<InputStream> getResource(PackType type, Identifier location);

    @Override
    void close();
}
