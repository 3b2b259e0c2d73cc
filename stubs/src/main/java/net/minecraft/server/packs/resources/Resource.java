// Host stand-in for Minecraft's net.minecraft.server.packs.resources.Resource: not the real class; only what WalksyLib calls.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

import net.minecraft.server.packs.PackResources;

/** A file found in a pack; each {@link #open()} gives a new stream. */
public class Resource {
    private final IoSupplier<InputStream> streamSupplier;

    /**
     * Source is dropped, unlike Minecraft, which keeps it.
     */
    public Resource(PackResources source, IoSupplier<InputStream> streamSupplier) {
        this.streamSupplier = streamSupplier;
    }

    public InputStream open() throws IOException {
        return this.streamSupplier.get();
    }
}
