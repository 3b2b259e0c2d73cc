// Host stand-in for Fabric Loader's net.fabricmc.api.EnvType: not the real enum; only what WalksyLib uses.
package net.fabricmc.api;

public enum EnvType {
    CLIENT,
    SERVER
}
