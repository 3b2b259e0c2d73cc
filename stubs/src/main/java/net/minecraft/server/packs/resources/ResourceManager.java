// Host stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceManager: not the real class; only what WalksyLib calls.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

import net.minecraft.resources.Identifier;

/** Finds files by identifier across packs. */
public interface ResourceManager {
    Optional<Resource> getResource(Identifier location);

    default InputStream open(Identifier location) throws IOException {
        Optional<Resource> resource = this.getResource(location);
        if (resource.isEmpty()) {
            throw new FileNotFoundException(location.toString());
        }
        return resource.get().open();
    }
}
