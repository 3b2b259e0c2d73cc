// Host stand-in for Fabric Loader's net.fabricmc.loader.api.VersionParsingException: not the real class; only what WalksyLib catches.
package net.fabricmc.loader.api;

public class VersionParsingException extends Exception {
    public VersionParsingException(String message) {
        super(message);
    }
}
