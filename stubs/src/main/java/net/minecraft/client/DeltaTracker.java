// Host stand-in for Minecraft's net.minecraft.client.DeltaTracker: not the real class; only what WalksyLib calls.
package net.minecraft.client;

/** How far the game is between ticks (ticks are 50 ms). */
public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);

    /** The game's timer; the stand-in is given no times, so it stays at the start of a tick. */
    final class Timer implements DeltaTracker {
        private float partialTick;

        public Timer(float ticksPerSecond) {
        }

        @Override
        public float getGameTimeDeltaPartialTick(boolean runsNormally) {
            return this.partialTick;
        }
    }
}
