package main.walksy.lib.api.config.value;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * A sequence of {@link PixelGrid} frames shown one after another, each for {@code frameTicks} ticks,
 * looping. As a HUD element it is drawn at {@code size} pixels per cell, placed by default at
 * {@code (offsetX, offsetY)}.
 */
public final class PixelGridAnimation implements CopyableValue<PixelGridAnimation>, Tickable {

    private final List<PixelGrid> frames;
    private final int frameTicks;
    private final float size;
    private final int offsetX;
    private final int offsetY;

    private int current;
    private int elapsed;

    public PixelGridAnimation(List<PixelGrid> frames, int frameTicks, float size, int offsetX, int offsetY) {
        // Copies the list but not the grids, so later changes to the caller's list don't reach
        // this animation.
        this.frames = new ArrayList<>(frames);
        // Zero or less becomes 1, i.e. a new frame every tick.
        this.frameTicks = Math.max(1, frameTicks);
        this.size = size;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /** Moves to the next frame once the current one has been shown for its ticks. */
    @Override
    public void tick() {
        // With one frame or none, nothing advances and elapsed isn't counted either.
        if (this.frames.size() < 2) {
            return;
        }
        if (++this.elapsed >= this.frameTicks) {
            this.elapsed = 0;
            // With frameTicks 5 and 3 frames, each frame shows for 5 ticks and the loop repeats
            // every 15.
            this.current = (this.current + 1) % this.frames.size();
        }
    }

    /** The frame showing now, or {@code null} without frames. */
    public PixelGrid getCurrentFrame() {
        return this.frames.isEmpty() ? null : this.frames.get(this.current);
    }

    public List<PixelGrid> getFrames() {
        // A read-only view that still reflects later addFrame and removeFrame calls.
        return Collections.unmodifiableList(this.frames);
    }

    public void addFrame(int index, PixelGrid frame) {
        this.frames.add(index, frame);
    }

    public void removeFrame(int index) {
        this.frames.remove(index);
        // When the shown frame was the last one, playback restarts at frame 0. With no frames
        // left, getCurrentFrame() returns null.
        if (this.current >= this.frames.size()) {
            this.current = 0;
            this.elapsed = 0;
        }
    }

    public int getFrameTicks() {
        return this.frameTicks;
    }

    /** Pixels per cell at scale 1. */
    public float getSize() {
        return this.size;
    }

    public int getOffsetX() {
        return this.offsetX;
    }

    public int getOffsetY() {
        return this.offsetY;
    }

    @Override
    public PixelGridAnimation copy() {
        List<PixelGrid> frames = new ArrayList<>(this.frames.size());
        for (PixelGrid frame : this.frames) {
            frames.add(frame.copy());
        }
        PixelGridAnimation copy = new PixelGridAnimation(frames, this.frameTicks, this.size, this.offsetX, this.offsetY);
        // The copy carries on playing from the same frame and tick.
        copy.current = this.current;
        copy.elapsed = this.elapsed;
        return copy;
    }

    /** Equal in frames and settings; where playback stands doesn't count. */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof PixelGridAnimation other
                && this.frames.equals(other.frames)
                && this.frameTicks == other.frameTicks
                && this.size == other.size
                && this.offsetX == other.offsetX
                && this.offsetY == other.offsetY;
    }

    @Override
    public int hashCode() {
        // Only the frame count is hashed. This stays consistent with equals, since equal frame
        // lists have equal sizes.
        return Objects.hash(this.frames.size(), this.frameTicks, this.size, this.offsetX, this.offsetY);
    }

    /** As the Logs page shows it. */
    @Override
    public String toString() {
        return this.frames.size() == 1 ? "1 frame" : this.frames.size() + " frames";
    }
}
