// Host stand-in for Minecraft's net.minecraft.util.RandomSource: not the real class; only what WalksyLib calls.
package net.minecraft.util;

/** A source of random numbers; the project only hands one on, so the stand-in draws none. */
public interface RandomSource {
    static RandomSource create() {
        return new RandomSource() {
        };
    }
}
