// Host stand-in for Minecraft's net.minecraft.client.DeltaTracker: not the real class; only what WalksyLib calls.
package net.minecraft.client;

/** How far the game is between ticks (ticks are 50 ms). */
public interface DeltaTracker {
    float getGameTimeDeltaTicks();

    float getGameTimeDeltaPartialTick(boolean runsNormally);

    float getRealtimeDeltaTicks();

    /** Counts ticks from the times it is given. */
    final class Timer implements DeltaTracker {
        private final float msPerTick;
        private long lastMs = -1L;
        private float deltaTicks;
        private float partialTick;

        public Timer(float ticksPerSecond) {
            this.msPerTick = 1000.0F / ticksPerSecond;
        }

        /** Moves to {@code timeMs}; returns how many whole ticks passed since the last call. */
        public int advanceTime(long timeMs) {
            this.deltaTicks = this.lastMs < 0 ? 0.0F : (timeMs - this.lastMs) / this.msPerTick;
            this.lastMs = timeMs;
            this.partialTick += this.deltaTicks;
            int ticks = (int) this.partialTick;
            this.partialTick -= ticks;
            return ticks;
        }

        @Override
        public float getGameTimeDeltaTicks() {
            return this.deltaTicks;
        }

        @Override
        public float getGameTimeDeltaPartialTick(boolean runsNormally) {
            return this.partialTick;
        }

        @Override
        public float getRealtimeDeltaTicks() {
            return this.deltaTicks;
        }
    }
}
