// Host stand-in for Fabric Loader's net.fabricmc.loader.api.EntrypointException: not the real class; what the stand-in throws when an entrypoint can't be created.
package net.fabricmc.loader.api;

public class EntrypointException extends RuntimeException {
    public EntrypointException(String key, String modId, Throwable cause) {
        super("Could not create the '" + key + "' entrypoint of mod '" + modId + "': " + cause, cause);
    }
}
