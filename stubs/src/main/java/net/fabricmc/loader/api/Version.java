// Host stand-in for Fabric Loader's net.fabricmc.loader.api.Version: not the real interface; only what WalksyLib calls.
package net.fabricmc.loader.api;

public interface Version extends Comparable<Version> {
    // Dot-separated numbers, an optional "-pre" part and optional "+build" metadata, e.g. "1.2.3-beta.1+abc".
    static Version parse(String string) throws VersionParsingException {
        // This throws for any non-empty string that is not a semantic version; Fabric Loader's
        // Version.parse returns a plain string version for those instead.
        return StandInVersion.parse(string);
    }

    // The string the version was made from.
    String getFriendlyString();
}
