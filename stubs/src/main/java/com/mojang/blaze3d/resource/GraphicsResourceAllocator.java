// Host stand-in for Mojang's blaze3d com.mojang.blaze3d.resource.GraphicsResourceAllocator: not the real class; only what WalksyLib calls.
package com.mojang.blaze3d.resource;

/** Hands out graphics resources by descriptor. */
public interface GraphicsResourceAllocator {
    /** Allocates on every acquire and frees on every release. */
    GraphicsResourceAllocator UNPOOLED = new GraphicsResourceAllocator() {
        @Override
        public <T> T acquire(ResourceDescriptor<T> descriptor) {
            T resource = descriptor.allocate();
            descriptor.prepare(resource);
            return resource;
        }

        @Override
        public <T> void release(ResourceDescriptor<T> descriptor, T resource) {
            descriptor.free(resource);
        }
    };

    <T> T acquire(ResourceDescriptor<T> descriptor);

    <T> void release(ResourceDescriptor<T> descriptor, T resource);
}
