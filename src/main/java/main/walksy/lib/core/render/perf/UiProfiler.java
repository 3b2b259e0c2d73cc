/*
 * Holds process-wide UI profiling state in static fields: per-section times, per-counter totals
 * and their smoothed values, a ring buffer of frame times, bypass switches and a baseline frame
 * time for A/B runs. Each per-enum array is sized from values() and indexed by ordinal, so adding
 * a Section, Counter or Bypass constant grows its array with no other change. The read side
 * (frameMs, sectionMs, counter, the history and sparkline accessors, the baseline queries) only
 * reads these arrays and fields. The recording entry points and isBypassed are the no-op half.
 */
package main.walksy.lib.core.render.perf;

import java.util.Arrays;

/**
 * Per-phase CPU cost of drawing the UI, with frame-time history, counters,
 * bypass switches and a baseline for A/B comparisons. In this build timing and
 * counting are switched off: the recording calls do nothing.
 */
public final class UiProfiler {

    /**
     * Capacity of the frame-time ring buffer; once this many frames are stored, pushHistory
     * overwrites the oldest entry.
     */
    public static final int HISTORY = 8_192;


    /**
     * Timed phases of a UI frame, each with a short label and a longer detail string; the ordinal
     * indexes ACCUMULATED, OPENED_AT and SMOOTHED_MS.
     */
    public enum Section {
        SCREEN("Screen chrome", "Panel sheet, sidebar, title, modal and popover"),
        WIDGETS("Option rows", "Every child widget's extract: the detail pane and the sidebar list"),
        GLASS_UPLOAD("Glass uniforms", "Packing every glass shape into its layer's UBO"),
        STRATA_CLEAR("  overlay clears", "The three full-target clears the strata need"),
        STRATA_SHAPES("  stratum shapes", "Building the row/popover shape vertex buffers"),
        STRATA_TEXT("  stratum text", "Building the row/popover glyph vertex buffers"),
        BLUR("Blur (record)", "Recording the frost pyramid; its real cost is in the counters"),
        CAPTURE("Capture (record)", "Recording the per-layer colour-target copies"),
        COMPOSITE("Composite (record)", "Recording one fullscreen glass pass per layer"),
        TEXT_TAIL("Text (tail)", "Every label drawn on top of the finished glass"),
        MONITOR("This monitor", "What the window you are reading costs to draw");

        private final String label;
        private final String detail;

        Section(final String label, final String detail) {
            this.label = label;
            this.detail = detail;
        }

        public String label() {
            return this.label;
        }

        public String detail() {
            return this.detail;
        }
    }


    /**
     * Per-frame tallies whose ordinal indexes COUNTS and SMOOTHED_COUNTS; unit and scale shape the
     * display, so a scale of 1e-6 turns a raw 2,073,600 pixels into 2.07 with the " Mpx" suffix,
     * while 1 leaves pass and shape counts as plain integers.
     */
    public enum Counter {
        COMPOSITE_PASSES("Composite passes", "", 1),
        COMPOSITE_PIXELS("Composite shaded", " Mpx", 1e-6),
        CAPTURE_PIXELS("Colour-target copies", " Mpx", 1e-6),
        BLUR_PASSES("Blur passes", "", 1),
        BLUR_PIXELS("Blur shaded", " Mpx", 1e-6),
        BLUR_TAPS("Blur texture reads", "M", 1e-6),
        OVERLAY_PIXELS("Overlay clears", " Mpx", 1e-6),
        RENDER_PASSES("Render passes", "", 1),
        GLASS_SHAPES("Glass shapes", "", 1),
        GLASS_LAYERS("Glass layers", "", 1),
        STRATUM_SHAPES("Stratum shapes", "", 1),
        GLYPHS("Glyphs", "", 1);

        private final String label;
        private final String unit;
        private final double scale;

        Counter(final String label, final String unit, final double scale) {
            this.label = label;
            this.unit = unit;
            this.scale = scale;
        }

        public String label() {
            return this.label;
        }

        public String unit() {
            return this.unit;
        }

        /** Multiply the raw count by this for display. */
        public double scale() {
            return this.scale;
        }
    }


    /** The paths an A/B run can switch off, one per suspect. */
    public enum Bypass {
        COMPOSITE("Glass composite", "Skip every glass pass. The window loses all its glass; text and flat fills stay."),
        BLUR("Blur pyramid", "Build no frost. Glass still refracts, but samples the sharp capture."),
        SCISSOR("Pass scissors", "Shade every pass edge to edge instead of only where it can change a pixel."),
        CAPTURE("Scene re-capture", "Reuse the first pass's snapshot for every later pass. Glass stops lensing glass."),
        STRATA("Overlay strata", "Skip the row and popover overlays. Their text falls back to the tail pass."),
        TEXT("Font rendering", "Draw no glyphs at all, in any queue. Every label in the window disappears.");

        private final String label;
        private final String detail;

        Bypass(final String label, final String detail) {
            this.label = label;
            this.detail = detail;
        }

        public String label() {
            return this.label;
        }

        public String detail() {
            return this.detail;
        }
    }

    /**
     * Cached copies of values(), which returns a new array on every call, so iteration and array
     * sizing do not allocate each time.
     */
    private static final Section[] SECTIONS = Section.values();
    private static final Counter[] COUNTERS = Counter.values();
    private static final Bypass[] BYPASSES = Bypass.values();

    /**
     * Their lengths match SECTIONS, so the ordinal of any Section is a valid index here and in
     * SMOOTHED_MS.
     */
    private static final long[] ACCUMULATED = new long[SECTIONS.length];
    private static final long[] OPENED_AT = new long[SECTIONS.length];
    private static final double[] SMOOTHED_MS = new double[SECTIONS.length];

    private static final long[] COUNTS = new long[COUNTERS.length];
    private static final double[] SMOOTHED_COUNTS = new double[COUNTERS.length];

    private static final boolean[] BYPASSED = new boolean[BYPASSES.length];

    private static final float[] FRAME_HISTORY = new float[HISTORY];
    /**
     * historyHead is the slot the next pushHistory writes, and historyFilled counts stored frames
     * up to HISTORY; together they locate the oldest entry.
     */
    private static int historyHead;
    private static int historyFilled;

    private static long lastFrameStart;
    private static double smoothedFrameMs;
    private static double peakFrameMs;

    /**
     * A value of zero means no baseline, because hasBaseline only treats positive values as set.
     */
    private static double baselineMs;

    private static boolean enabled;

    private static final double SMOOTHING = 0.06;

    /** Number of most recent frames shown in the sparkline. */
    public static final int SPARKLINE_FRAMES = 180;

    private UiProfiler() {
    }

    public static boolean isEnabled() {
        return false;
    }

    public static void setEnabled(final boolean on) {
    }

    /**
     * Zeroes all timing, counter and history state but leaves BYPASSED and baselineMs untouched,
     * so bypass switches and a taken baseline survive it.
     */
    private static void reset() {
        Arrays.fill(ACCUMULATED, 0L);
        Arrays.fill(OPENED_AT, 0L);
        Arrays.fill(SMOOTHED_MS, 0.0);
        Arrays.fill(COUNTS, 0L);
        Arrays.fill(SMOOTHED_COUNTS, 0.0);
        Arrays.fill(FRAME_HISTORY, 0f);
        historyHead = 0;
        historyFilled = 0;
        lastFrameStart = 0L;
        smoothedFrameMs = 0.0;
        peakFrameMs = 0.0;
    }

    public static void beginFrame() {
    }

    private static void pushHistory(final float frameMs) {
        // Writes at the head, then advances it modulo HISTORY: with the head at 8,191 the write
        // lands in the last slot and the head wraps to 0.
        FRAME_HISTORY[historyHead] = frameMs;
        historyHead = (historyHead + 1) % HISTORY;

        // historyFilled saturates at HISTORY; after that each push replaces the oldest frame
        // instead of growing the count.
        if (historyFilled < HISTORY) {
            historyFilled++;
        }
    }

    public static void begin(final Section section) {
    }

    public static void end(final Section section) {
    }

    public static void count(final Counter counter, final long amount) {
    }

    /**
     * Records one pass together with the pixels it shaded, so the pass and pixel counters for
     * composites move together; blurPass below does the same for blur.
     */
    public static void compositePass(final long pixels) {
        count(Counter.COMPOSITE_PASSES, 1);
        count(Counter.COMPOSITE_PIXELS, pixels);
    }

    public static void blurPass(final long pixels) {
        count(Counter.BLUR_PASSES, 1);
        count(Counter.BLUR_PIXELS, pixels);
    }

    public static double frameMs() {
        return smoothedFrameMs;
    }

    public static double peakMs() {
        return peakFrameMs;
    }

    public static double fps() {
        // Treats a smoothed frame time at or below 0.0001 ms as no data and returns 0 rather than
        // dividing by it; 16.67 ms gives about 60 fps.
        return smoothedFrameMs <= 0.0001 ? 0.0 : 1000.0 / smoothedFrameMs;
    }

    public static double sectionMs(final Section section) {
        return SMOOTHED_MS[section.ordinal()];
    }

    public static double counter(final Counter counter) {
        return SMOOTHED_COUNTS[counter.ordinal()];
    }

    /**
     * Sums the smoothed time of every Section, MONITOR included, as the profiled share of a frame.
     */
    public static double libraryCpuMs() {
        double total = 0.0;
        for (Section section : SECTIONS) {
            total += SMOOTHED_MS[section.ordinal()];
        }
        return total;
    }

    public static double unattributedMs() {
        // Frame time covered by no Section; clamped at zero so a section sum above the frame time
        // reads as 0 rather than negative.
        return Math.max(0.0, smoothedFrameMs - libraryCpuMs());
    }

    public static int sparklineCount() {
        // At most the last 180 frames, fewer while the history is still filling.
        return Math.min(historyFilled, SPARKLINE_FRAMES);
    }

    public static float sparklineAt(final int index) {
        // Shifts into the chronological history so index 0 is the oldest sparkline frame: with 200
        // frames stored, sparklineCount is 180 and index 0 maps to historyAt(20), skipping the 20
        // oldest.
        return historyAt(historyFilled - sparklineCount() + index);
    }

    public static int historyCount() {
        return historyFilled;
    }

    public static float historyAt(final int index) {
        // Slot of the oldest stored frame; adding HISTORY before the modulo keeps it non-negative.
        // With head 3 and 3 frames stored, start is 0; with a full buffer, start equals head, the
        // slot written next.
        int start = (historyHead - historyFilled + HISTORY) % HISTORY;
        // Index 0 is the oldest frame and historyFilled - 1 the newest; the modulo wraps reads
        // past the array end.
        return FRAME_HISTORY[(start + index) % HISTORY];
    }

    public static boolean isBypassed(final Bypass bypass) {
        return false;
    }

    /**
     * Reads the stored switch from BYPASSED directly, independent of what isBypassed returns.
     */
    public static boolean bypassFlipped(final Bypass bypass) {
        return BYPASSED[bypass.ordinal()];
    }

    public static void toggleBypass(final Bypass bypass) {
    }

    /**
     * Turns every bypass switch off, after which anyBypassed reports false.
     */
    public static void clearBypasses() {
        Arrays.fill(BYPASSED, false);
    }

    public static boolean anyBypassed() {
        for (boolean b : BYPASSED) {
            if (b) {
                return true;
            }
        }
        return false;
    }

    public static void takeBaseline() {
        // Snapshots the current smoothed frame time; if that is zero, hasBaseline still reports no
        // baseline.
        baselineMs = smoothedFrameMs;
    }

    public static void clearBaseline() {
        baselineMs = 0.0;
    }

    public static boolean hasBaseline() {
        return baselineMs > 0.0;
    }

    public static double baselineMs() {
        return baselineMs;
    }
}
