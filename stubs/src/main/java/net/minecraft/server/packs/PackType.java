// Host stand-in for Minecraft's net.minecraft.server.packs.PackType: not the real class; only what WalksyLib calls.
package net.minecraft.server.packs;

/** Client resources live under {@code assets/}, server data under {@code data/}. */
public enum PackType {
    CLIENT_RESOURCES("assets"),
    SERVER_DATA("data");

    private final String directory;

    PackType(String directory) {
        this.directory = directory;
    }

    public String getDirectory() {
        return this.directory;
    }
}
