// Host stand-in for Minecraft's net.minecraft.resources.ResourceKey: not the real class; only what WalksyLib calls.
package net.minecraft.resources;

import net.minecraft.core.Registry;

/** The id of an element inside a given registry: the registry's id plus the element's id. */
public final class ResourceKey<T> {
    private static final Identifier ROOT = Identifier.withDefaultNamespace("root");

    private final Identifier registryName;
    private final Identifier identifier;

    private ResourceKey(Identifier registryName, Identifier identifier) {
        this.registryName = registryName;
        this.identifier = identifier;
    }

    /**
     * Each call builds a new key, unlike Minecraft, which interns keys so that equal ones are the
     * same instance; equals here compares both ids instead.
     */
    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier identifier) {
        return new ResourceKey<>(registry.identifier, identifier);
    }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(Identifier identifier) {
        return new ResourceKey<>(ROOT, identifier);
    }

    public Identifier identifier() {
        return this.identifier;
    }

    public Identifier registry() {
        return this.registryName;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof ResourceKey<?> key
                && this.registryName.equals(key.registryName) && this.identifier.equals(key.identifier);
    }

    @Override
    public int hashCode() {
        return 31 * this.registryName.hashCode() + this.identifier.hashCode();
    }

    @Override
    public String toString() {
        return "ResourceKey[" + this.registryName + " / " + this.identifier + "]";
    }
}
