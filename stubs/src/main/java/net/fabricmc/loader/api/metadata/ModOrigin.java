// Host stand-in for Fabric Loader's net.fabricmc.loader.api.metadata.ModOrigin: not the real interface; only what WalksyLib calls.
package net.fabricmc.loader.api.metadata;

import java.nio.file.Path;
import java.util.List;

public interface ModOrigin {
    Kind getKind();

    // The jar or folder the mod came from; only for Kind.PATH.
    List<Path> getPaths();

    enum Kind {
        PATH,
        NESTED,
        UNKNOWN
    }
}
