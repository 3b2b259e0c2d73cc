/*
 * Shared constants: the namespace used in ids such as toast ids, and a build flag.
 */
package main.walksy.lib.core;

public final class WalksyLibConstants {
    public static final String NAMESPACE = "walksylib";
    public static final boolean DEV_BUILD = false;

    private WalksyLibConstants() {
    }
}
