// Host stand-in for Minecraft's net.minecraft.server.packs.VanillaPackResources: not the real class; only what WalksyLib calls.
package net.minecraft.server.packs;

import java.io.InputStream;
import java.net.URL;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.IoSupplier;

import org.jetbrains.annotations.Nullable;

/** The built-in pack: reads {@code assets/...} and {@code data/...} from the classpath. */
public class VanillaPackResources implements PackResources {
    private final ClassLoader classLoader;

    public VanillaPackResources() {
        this(defaultClassLoader());
    }

    public VanillaPackResources(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    @Nullable
    @Override
    public IoSupplier<InputStream> getResource(PackType type, Identifier location) {
        URL url = this.classLoader.getResource(type.getDirectory() + "/" + location.getNamespace() + "/" + location.getPath());
        return url == null ? null : url::openStream;
    }

    /** The pack with everything it holds; this pack has one level only. */
    public PackResources fullResources() {
        return this;
    }

    @Override
    public void close() {
    }

    private static ClassLoader defaultClassLoader() {
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        return context != null ? context : VanillaPackResources.class.getClassLoader();
    }
}
