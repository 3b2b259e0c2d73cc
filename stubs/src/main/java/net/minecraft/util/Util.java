// Host stand-in for Minecraft's net.minecraft.util.Util: not the real class; only what WalksyLib calls.
package net.minecraft.util;

import java.util.Locale;

public final class Util {
    private Util() {
    }

    /** The operating system, from {@code os.name}. */
    public static OS getPlatform() {
        String name = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        return name.contains("win") ? OS.WINDOWS : name.contains("mac") ? OS.OSX : name.contains("linux") ? OS.LINUX : OS.UNKNOWN;
    }

    public enum OS {
        LINUX, WINDOWS, OSX, UNKNOWN;

        /** The stand-in has no browser: the address is printed to standard output. */
        public void openUri(String uri) {
            System.out.println("[open in browser] " + uri);
        }
    }
}
