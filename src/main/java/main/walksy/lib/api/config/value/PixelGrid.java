/*
 * Holds a square grid of ARGB colours whose side is fixed by a Resolution, and passes itself to
 * PixelGridRenderer for drawing. Both constructors allocate a fresh cells-by-cells array and copy
 * their input into it, padding short or ragged input with transparent 0. As a result, copy(), the
 * Builder and resizing produce grids that share no storage with their source. Resizing and
 * migration re-centre pixels through centeredInto rather than scaling them.
 */
package main.walksy.lib.api.config.value;

import java.awt.Point;
import java.util.Arrays;
import java.util.function.Supplier;

import main.walksy.lib.core.render.PixelGridRenderer;
import main.walksy.lib.core.render.WLGraphics2D;

/**
 * A fixed resolution grid of colours (ARGB, alpha included). The resolution
 * defaults to {@link Resolution#X15} and can be chosen per grid, e.g.
 * {@link Resolution#X31} for finer detail.
 */
public final class PixelGrid implements CopyableValue<PixelGrid> {

    public static final int DEFAULT_COLOR = 0xFFFFFFFF;
    public static final Resolution DEFAULT_RESOLUTION = Resolution.X15;


    /**
     * Supported side lengths; a grid is always square, so one cell count gives both width and
     * height.
     */
    public enum Resolution {
        X15(15),
        X31(31);

        private final int cells;

        Resolution(int cells) {
            this.cells = cells;
        }

        public int cells() {
            return this.cells;
        }

        /**
         * Exact lookup by side length; any count other than a declared one returns null, which
         * callers must handle.
         */
        public static Resolution of(int cells) {
            for (Resolution resolution : Resolution.values()) {
                if (resolution.cells == cells) {
                    return resolution;
                }
            }
            return null;
        }

        /**
         * Nearest resolution to a desired cell count; ties go to the first
         * declared resolution.
         */
        public static Resolution nearest(int cells) {
            // Starts from the first constant and replaces it only on a strictly smaller distance.
            // For example, nearest(23) is 8 from both 15 and 31 and gives X15, while nearest(24)
            // gives X31 at distance 7 against 9.
            Resolution best = Resolution.values()[0];
            int bestDistance = Integer.MAX_VALUE;
            for (Resolution resolution : Resolution.values()) {
                int distance = Math.abs(resolution.cells - cells);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = resolution;
                }
            }
            return best;
        }
    }

    private final Resolution resolution;
    /**
     * Indexed [y][x], row first; every constructor sizes it exactly cells by cells, which the
     * unchecked accessors below rely on.
     */
    private int[][] colors;

    // Bit grid constructor: set pixels become DEFAULT_COLOR
    public PixelGrid(Resolution resolution, boolean[][] pixels) {
        int cells = resolution.cells();
        this.resolution = resolution;
        this.colors = new int[cells][cells];

        for (int y = 0; y < cells; y++) {
            for (int x = 0; x < cells; x++) {
                // A true entry becomes opaque white DEFAULT_COLOR; false entries and cells beyond
                // a shorter or ragged source row become transparent 0.
                this.colors[y][x] = (y < pixels.length && x < pixels[y].length && pixels[y][x])
                        ? DEFAULT_COLOR : 0x00000000;
            }
        }
    }

    // Color grid constructor: copies the colors, padding missing cells with transparent
    public PixelGrid(Resolution resolution, int[][] colors) {
        int cells = resolution.cells();
        this.resolution = resolution;
        this.colors = new int[cells][cells];

        for (int y = 0; y < cells; y++) {
            for (int x = 0; x < cells; x++) {
                // Entries beyond the target size are dropped, so larger input is cropped to its
                // top-left corner rather than centred; migrate and resizedTo centre instead.
                this.colors[y][x] = (y < colors.length && x < colors[y].length) ? colors[y][x] : 0x00000000;
            }
        }
    }

    public void render(WLGraphics2D graphics, Supplier<Point> position, boolean blend) {
        // A null supplier or the position (-1, -1) is treated as having nowhere to draw, so
        // nothing is rendered.
        if (position == null || (position.get().x == -1 && position.get().y == -1)) {
            return;
        }

        PixelGridRenderer.render(graphics, this, position.get().x, position.get().y,
                1, 0, blend);
    }

    public void render(WLGraphics2D graphics, float x, float y, boolean blend) {
        PixelGridRenderer.render(graphics, this, x, y, 1, 0, blend);
    }

    public void render(WLGraphics2D graphics, float x, float y, int cellSize, boolean blend) {
        // Cell sizes of zero or below are raised to 1 before rendering.
        PixelGridRenderer.render(graphics, this, x, y, Math.max(1, cellSize), 0, blend);
    }

    public boolean getPixel(int x, int y) {
        // Any non-zero value counts as set, including a zero-alpha colour such as 0x00FF0000.
        return this.colors[y][x] != 0x00000000;
    }

    public void setPixel(int x, int y, boolean val) {
        this.colors[y][x] = val ? DEFAULT_COLOR : 0x00000000;
    }

    /**
     * Coordinates are not range-checked here, unlike Builder.set; values outside 0 to cells-1
     * throw ArrayIndexOutOfBoundsException.
     */
    public int getColor(int x, int y) {
        return this.colors[y][x];
    }

    public void setColor(int x, int y, int argb) {
        this.colors[y][x] = argb;
    }

    /**
     * Returns the backing array itself, so writes through it change this grid; copy() gives an
     * independent one.
     */
    public int[][] getColors() {
        return this.colors;
    }

    @Override
    public PixelGrid copy() {
        // The colour-array constructor copies element by element, so the copy shares no rows with
        // this grid.
        return new PixelGrid(this.resolution, this.colors);
    }

    public Resolution getResolution() { return this.resolution; }

    public int getWidth() { return this.resolution.cells(); }

    public int getHeight() { return this.resolution.cells(); }

    public static Builder create(Resolution resolution) {
        return new Builder(resolution);
    }

    public static Builder create() {
        return create(DEFAULT_RESOLUTION);
    }

    /**
     * Returns a new grid at the target resolution, centering the old pixels so the image doesn't shift toward the top-left corner.
     */
    public PixelGrid resizedTo(Resolution target) {
        int sourceWidth = this.getWidth();
        int sourceHeight = this.getHeight();
        // From X15 to X31 the old image lands at offset 8, covering columns 8 to 22; going back
        // uses offset -8 and keeps only source columns 8 to 22.
        int[][] resized = centeredInto(this.colors, sourceWidth, sourceHeight, target.cells());
        return new PixelGrid(target, resized);
    }

    /**
     * Creates a grid at the resolution closest to {@code width}X{@code height},
     * centering the source pixels so they are not stretched.
     */
    public static PixelGrid migrate(int width, int height, int[][] colors) {
        // A non-square source is fitted by its larger side. For example, width 10 and height 20
        // pick X15, giving offsetX 2 and offsetY -2, so two rows are cut from the top and three
        // from the bottom.
        Resolution target = Resolution.nearest(Math.max(width, height));
        return new PixelGrid(target, centeredInto(colors, width, height, target.cells()));
    }

    private static int[][] centeredInto(int[][] src, int srcW, int srcH, int size) {
        // Integer division truncates toward zero, so an odd difference leaves the extra cell on
        // the right or bottom. For example, 20 into 31 gives offset 5 with margins 5 and 6, and 20
        // into 15 gives -2, cropping 2 columns on the left and 3 on the right.
        int offsetX = (size - srcW) / 2;
        int offsetY = (size - srcH) / 2;

        int[][] out = new int[size][size];

        // Loops stop at both the declared size and the real array length, so short or ragged
        // sources leave the rest of out at 0 instead of throwing.
        for (int y = 0; y < srcH && y < src.length; y++) {
            int ny = y + offsetY;
            if (ny < 0 || ny >= size) {
                continue;
            }
            for (int x = 0; x < srcW && x < src[y].length; x++) {
                int nx = x + offsetX;
                if (nx < 0 || nx >= size) {
                    continue;
                }
                out[ny][nx] = src[y][x];
            }
        }
        return out;
    }

    public static final class Builder {

        private final Resolution resolution;
        private final int[][] colors;

        public Builder(Resolution resolution) {
            this.resolution = resolution;
            this.colors = new int[resolution.cells()][resolution.cells()];
        }

        public Builder set(int x, int y) {
            return this.set(x, y, DEFAULT_COLOR);
        }

        public Builder set(int x, int y, int argb) {
            int max = this.resolution.cells();
            // Out-of-range coordinates are silently ignored, and the builder returns itself for
            // chaining either way.
            if (x >= 0 && x < max && y >= 0 && y < max) {
                this.colors[y][x] = argb;
            }
            return this;
        }

        public PixelGrid build() {
            // The constructor copies this array, so later set calls do not alter grids already
            // built.
            return new PixelGrid(this.resolution, this.colors);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof PixelGrid other)) return false;

        // Enum constants are singletons, so identity is an exact resolution check made before the
        // element-wise array comparison.
        if (this.resolution != other.resolution) return false;

        // Compare the 2D color arrays
        return Arrays.deepEquals(this.colors, other.colors);
    }
}
