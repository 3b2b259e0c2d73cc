// Host stand-in for Fabric Loader's net.fabricmc.loader.api.metadata.ModDependency: not the real interface; only the id and kind.
package net.fabricmc.loader.api.metadata;

public interface ModDependency {
    Kind getKind();

    String getModId();

    enum Kind {
        DEPENDS("depends"),
        RECOMMENDS("recommends"),
        SUGGESTS("suggests"),
        CONFLICTS("conflicts"),
        BREAKS("breaks");

        private final String key;

        Kind(String key) {
            this.key = key;
        }

        // The fabric.mod.json key.
        public String getKey() {
            return this.key;
        }
    }
}
