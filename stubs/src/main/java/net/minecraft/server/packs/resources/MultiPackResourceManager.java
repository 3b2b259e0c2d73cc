// Host stand-in for Minecraft's net.minecraft.server.packs.resources.MultiPackResourceManager: not the real class; only what WalksyLib calls.
package net.minecraft.server.packs.resources;

import java.io.InputStream;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;

/** Looks a file up in each pack of one type; the last pack holding it wins, as with stacked packs. */
public class MultiPackResourceManager implements CloseableResourceManager {
    private final PackType type;
    private final List<PackResources> packs;

    public MultiPackResourceManager(PackType type, List<PackResources> packs) {
        this.type = type;
        this.packs = List.copyOf(packs);
    }

    @Override
    public Optional<Resource> getResource(Identifier location) {
        for (int i = this.packs.size() - 1; i >= 0; i--) {
            PackResources pack = this.packs.get(i);
            IoSupplier<InputStream> stream = pack.getResource(this.type, location);
            if (stream != null) {
                return Optional.of(new Resource(pack, stream));
            }
        }
        return Optional.empty();
    }

    @Override
    public void close() {
        for (PackResources pack : this.packs) {
            pack.close();
        }
    }
}
