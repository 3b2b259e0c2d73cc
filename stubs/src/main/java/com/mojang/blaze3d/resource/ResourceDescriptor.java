// Host stand-in for Mojang's blaze3d com.mojang.blaze3d.resource.ResourceDescriptor: not the real class; only what WalksyLib calls.
package com.mojang.blaze3d.resource;

/** Describes a graphics resource an allocator can create and free. */
public interface ResourceDescriptor<T> {
    T allocate();

    default void prepare(T resource) {
    }

    void free(T resource);

    default boolean canUsePhysicalResource(ResourceDescriptor<?> other) {
        return this.equals(other);
    }
}
