package main.walksy.lib.core.render.glass;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.function.Supplier;

import main.walksy.lib.core.render.WLRenderSystem;
import main.walksy.lib.core.render.gpu.Std140Writer;
import main.walksy.lib.core.render.gpu.WLBlend;
import main.walksy.lib.core.render.gpu.WLFilter;
import main.walksy.lib.core.render.gpu.WLMapping;
import main.walksy.lib.core.render.gpu.WLPass;
import main.walksy.lib.core.render.gpu.WLPipeline;
import main.walksy.lib.core.render.gpu.WLPipelineSpec;
import main.walksy.lib.core.render.gpu.WLTexture;
import main.walksy.lib.core.render.gpu.WLUniformBuffer;
import main.walksy.lib.core.render.gpu.WLVertexFormat;

import org.jetbrains.annotations.Nullable;

/**
 * The WL liquid-glass gaussian-blur and composite engine.
 *
 * <p>Captures the live main target into a retained {@code scene} texture, builds one blurred backdrop per
 * requested radius over a shared downsample pyramid (at most {@code 2^3 = 8}x downsampled, followed by a
 * separable X/Y gaussian at that level), and keeps per-overlay scratch targets plus their bounded blurred copies.
 * Blurred results are retained per radius and only rebuilt when the region they are read from is not covered
 * by the last build or has been marked stale by a scene capture.
 */
public final class LiquidGlassPrecomputeRuntime {
    // Deepest downsample level of the shared chain, and the minimum radius (in level texels) a level must keep.
    private static final int MAX_DOWNSAMPLE_LEVEL = 3;
    /**
     * With 12, radii below 24 blur at full resolution, 24..47 at level 1, 48..95 at level 2, and
     * 96 and up at level 3.
     */
    private static final int MIN_EFFECTIVE_RADIUS = 12;
    private static final List<String> BLUR_UNIFORMS = List.of("SamplerInfo", "Config");
    private static final List<String> BLUR_SAMPLERS = List.of("DiffuseSampler");
    private static final WLPipelineSpec BLUR_SPEC = new WLPipelineSpec(
            "blur", "core/blit_fullscreen", "program/blur",
            WLVertexFormat.POSITION, WLBlend.OPAQUE, BLUR_UNIFORMS, BLUR_SAMPLERS);
    private static final WLPipelineSpec OVERLAY_COMPOSITE_SPEC = new WLPipelineSpec(
            "overlay_composite", "core/blit_fullscreen", "program/blur",
            WLVertexFormat.POSITION, WLBlend.PREMULTIPLIED, BLUR_UNIFORMS, BLUR_SAMPLERS);

    private WLPipeline blurPipeline;

    /**
     * Level 0 reads the source directly, so only levels 1..3 need storage.
     */
    private final WLTexture[] chain = new WLTexture[4];    // [1..3] downsampled levels; [0] unused

    /** One scratch texture per level 0..3 (X-pass destination, Y-pass source). */
    private final WLTexture[] temp = new WLTexture[4];
    private int pyramidW = -1, pyramidH = -1;

    /** Full-screen copy of the main target. */
    private WLTexture scene;                // "walksylib sceneCopy"
    // One blurred texture per radius, written by {@link #buildBlurs} and read via {@link #getBlurredViewForRadius}.
    private final HashMap<Integer, WLTexture> blurredByRadius = new HashMap<>();

    // Per-level SamplerInfo holding the (w >> L, h >> L) size of that level.
    private final WLUniformBuffer[] samplerInfoByLevel = new WLUniformBuffer[4];

    /** Per-radius blur Config: one X- and one Y-direction buffer per radius, cached so a stable radius uploads nothing. */
    private final HashMap<Integer, WLUniformBuffer> blurConfigX = new HashMap<>();
    private final HashMap<Integer, WLUniformBuffer> blurConfigY = new HashMap<>();
    /** Identity Config (radius 0, a single centre tap) used for downsampling and plain copies. */
    private WLUniformBuffer downsampleConfig;

    /**
     * sideTaps(512) = 256 = SHADER_WEIGHTS - 1, so the clamp keeps every radius within the
     * shader's tap array.
     */
    private static final int MAX_RADIUS = 512;            // clamps requested radii
    private static final int SHADER_WEIGHTS = 257;        // [0]=center + 256 side taps

    private WLPipeline overlayCompositePipeline;
    private static final Supplier<String> OVERLAY_COMPOSITE_LABEL = () -> "walksylib overlay composite";

    private final boolean[] overlayHasInk = new boolean[3];    // anything may have been drawn into the overlay
    private final boolean[] overlayBlurHasInk = new boolean[3];
    // 0 earlyText, 1 contentOverlay, 2 popoverContentOverlay.
    private static final String[] OVERLAY_NAMES = {
            "walksylib earlyText", "walksylib contentOverlay", "walksylib popoverContentOverlay"};
    /**
     * Indexed in OVERLAY_NAMES order (0 earlyText, 1 content, 2 popover). overlayBlur uses a
     * different order, so an index is not interchangeable between the two arrays.
     */
    private final WLTexture[] overlay = new WLTexture[3];

    private static final Supplier<String> SCENE_REGION_LABEL = () -> "walksylib scene capture (region)";

    // SamplerInfo for the full-size copy and composite passes, rewritten when the target size changes.
    private WLUniformBuffer copySamplerInfo;
    private int copySamplerW = -1, copySamplerH = -1;

    // Per-radius region caches parallel to blurredByRadius. {@link #blurBuiltRegion} = region covered by the last
    // build; {@link #blurStaleRegion} = accumulated scene changes since then. In both, {@code null} means the full target.
    private final HashMap<Integer, int[]> blurBuiltRegion = new HashMap<>();
    private final HashMap<Integer, int[]> blurStaleRegion = new HashMap<>();

    // Bounded blurred copies of the overlays: 0 content, 1 popoverContent, 2 earlyText.
    private final WLTexture[] overlayBlur = new WLTexture[3];
    private final int[][] overlayBlurRegion = new int[3][];
    private static final int[] EMPTY_REGION = {0, 0, 0, 0};

    /** Deepest downsample level at which the radius still spans at least {@code MIN_EFFECTIVE_RADIUS} texels. */
    private static int levelForRadius(int radius) {
        int r = Math.max(0, Math.min(radius, MAX_RADIUS));
        int level;
        // Because + binds tighter than >>, this tests r >> (level + 1), so a level is taken only
        // if the next level still keeps 12 texels of radius. For radius 80: 80>>1=40, 80>>2=20,
        // 80>>3=10 stops, giving level 2.
        for (level = 0; level < MAX_DOWNSAMPLE_LEVEL && r >> level + 1 >= MIN_EFFECTIVE_RADIUS; level++) {}
        return level;
    }

    private void ensurePipelines() {
        if (blurPipeline == null) blurPipeline = WLRenderSystem.pipeline(BLUR_SPEC);
        if (overlayCompositePipeline == null) overlayCompositePipeline = WLRenderSystem.pipeline(OVERLAY_COMPOSITE_SPEC);
        if (downsampleConfig == null) {
            downsampleConfig = createBlurConfigBuffer("walksylib blur downsample");
            // Radius 0 gives zero side taps and a centre weight of 1, so this config samples the
            // source once and copies it.
            uploadBlur(downsampleConfig, 0f, 0f, 0);
        }
    }

    /**
     * Composite an overlay texture onto {@code target} with premultiplied blending, optionally restricted to
     * {@code scissorPx}. An empty scissor draws nothing.
     */
    public void compositeOverlay(WLTexture overlay, WLTexture target, int[] scissorPx) {
        // A zero-sized scissor skips the pass entirely. A null scissor composites the whole
        // target.
        if (scissorPx != null && (scissorPx[2] <= 0 || scissorPx[3] <= 0)) return;
        ensurePipelines();
        ensureCopySamplerInfo(WLRenderSystem.targetWidth(), WLRenderSystem.targetHeight());
        try (WLPass pass = WLRenderSystem.pass(OVERLAY_COMPOSITE_LABEL, target)) {
            pass.pipeline(overlayCompositePipeline);
            pass.uniform("SamplerInfo", copySamplerInfo);
            pass.uniform("Config", downsampleConfig);
            // Source and target are the same size and the config has a single centre tap, so this
            // is a 1:1 copy blended as premultiplied.
            pass.texture("DiffuseSampler", overlay, WLFilter.NEAREST);
            if (scissorPx != null) pass.scissor(scissorPx[0], scissorPx[1], scissorPx[2], scissorPx[3]);
            pass.drawFullscreenQuad();
        }
    }

    /**
     * Config buffer size: a vec4 header plus {@code SHADER_WEIGHTS} weight/offset entries, each padded to 16 bytes.
     */
    private static int blurConfigSize() {
        // 4128 bytes: one 16-byte header vec4 plus 257 entries of 16 bytes each. This must stay in
        // step with the loop in uploadBlur.
        return 258 * 16;
    }

    private static WLUniformBuffer createBlurConfigBuffer(String name) {
        return WLRenderSystem.uniformBuffer(name, blurConfigSize());
    }

    /** Allocate per-level chain/temp textures for a given full-res target size, if not already there. */
    private void ensurePyramid(int w, int h) {
        if (pyramidW == w && pyramidH == h) return;
        pyramidW = w;
        pyramidH = h;
        for (int L = 0; L <= MAX_DOWNSAMPLE_LEVEL; L++) {
            // Math.max(1, ...) keeps at least one texel on very small targets.
            int lw = Math.max(1, w >> L);
            int lh = Math.max(1, h >> L);
            if (chain[L] != null) { chain[L].close(); chain[L] = null; }
            if (temp[L] != null) { temp[L].close(); temp[L] = null; }
            if (L > 0) {
                chain[L] = WLRenderSystem.colorTexture("walksylib blurChain L" + L, lw, lh);
            }
            // temp[0] is also needed, because radii under 24 blur at full resolution.
            temp[L] = WLRenderSystem.colorTexture("walksylib blurTemp L" + L, lw, lh);
            if (samplerInfoByLevel[L] == null) {
                samplerInfoByLevel[L] = WLRenderSystem.uniformBuffer("walksylib SamplerInfo L" + L, 16);
            }
            try (WLMapping map = samplerInfoByLevel[L].map()) {
                // The 16-byte buffer holds two vec2 values, each set to this level's size.
                map.writer().putVec2(lw, lh).putVec2(lw, lh);
            }
        }
    }

    /** Returns true if the {@code scene} texture was (re)created for the given size. */
    private boolean ensureScene(int w, int h) {
        if (scene != null && scene.width() == w && scene.height() == h) return false;
        if (scene != null) scene.close();
        scene = WLRenderSystem.colorTexture("walksylib sceneCopy", w, h);
        return true;
    }

    /** Prepare one full-size overlay scratch, clearing it when it may hold earlier ink or is about to be drawn. */
    private WLTexture prepareOverlay(int index, boolean willDraw) {
        int w = WLRenderSystem.targetWidth(), h = WLRenderSystem.targetHeight();
        WLTexture t = overlay[index];
        if (t == null || t.width() != w || t.height() != h) {
            if (t != null) t.close();
            t = WLRenderSystem.colorTexture(OVERLAY_NAMES[index], w, h);
            overlay[index] = t; overlayHasInk[index] = true;
        }
        // A new texture is treated as inked so it is cleared before first use.
        if (willDraw || overlayHasInk[index]) WLRenderSystem.clear(t);
        // Remembers whether this frame draws, so the next call knows whether a clear is needed.
        overlayHasInk[index] = willDraw;
        return t;
    }

    /** Prepare the earlyText overlay scratch. */
    public WLTexture prepareEarlyTextTarget(boolean willDraw) {
        return prepareOverlay(0, willDraw);
    }

    /** Prepare the contentOverlay scratch. */
    public WLTexture prepareContentTarget(boolean willDraw) {
        return prepareOverlay(1, willDraw);
    }

    /** Prepare the popoverContentOverlay scratch. */
    public WLTexture preparePopoverContentTarget(boolean willDraw) {
        return prepareOverlay(2, willDraw);
    }

    /** Copy the full main target into the scene texture. */
    public WLTexture captureScene() {
        int w = WLRenderSystem.targetWidth(), h = WLRenderSystem.targetHeight();
        ensureScene(w, h);
        copyMainToScene(w, h);
        markSceneDirtyAll();   // full capture ⇒ every retained blur is now stale
        return scene;
    }

    /** The {@code scene} texture captured by the most recent capture (may be {@code null}). */
    public WLTexture lastSceneView() {
        return scene;
    }

    /**
     * Refresh only the given region of the scene texture. Falls back to a full capture when the scene texture
     * was just (re)created or the region is empty or covers the whole target.
     */
    public WLTexture captureSceneRegion(int x, int y, int rw, int rh) {
        int w = WLRenderSystem.targetWidth(), h = WLRenderSystem.targetHeight();
        // ensureScene always runs first. A freshly created scene texture holds nothing from
        // earlier frames, so a region-only draw would leave the rest undefined, and a full copy is
        // used instead.
        if (!ensureScene(w, h) && rw > 0 && rh > 0
                && (x != 0 || y != 0 || rw != w || rh != h)) {
            // Every retained blur reading this rect becomes stale, even though it was built before
            // this capture.
            markSceneDirty(x, y, rw, rh);
            drawMainToScene(w, h, new int[]{x, y, rw, rh});
        } else {
            copyMainToScene(w, h);
            markSceneDirtyAll();
        }
        return scene;
    }

    /** Copy the main target into the scene texture, falling back to a fullscreen draw when copies are unsupported. */
    private void copyMainToScene(int w, int h) {
        if (WLRenderSystem.supportsTextureCopy()) WLRenderSystem.copyMainTo(scene);
        else drawMainToScene(w, h, null);
    }

    /** Draw the main target into the scene texture with an identity blur pass, optionally scissored. */
    private void drawMainToScene(int w, int h, int[] scissorPx) {
        ensurePipelines();
        ensureCopySamplerInfo(w, h);
        try (WLPass pass = WLRenderSystem.pass(SCENE_REGION_LABEL, scene)) {
            pass.pipeline(blurPipeline);
            pass.uniform("SamplerInfo", copySamplerInfo);
            pass.uniform("Config", downsampleConfig);
            pass.texture("DiffuseSampler", WLRenderSystem.mainTarget(), WLFilter.NEAREST);
            if (scissorPx != null) pass.scissor(scissorPx[0], scissorPx[1], scissorPx[2], scissorPx[3]);
            pass.drawFullscreenQuad();
        }
    }

    /** The shared full-size SamplerInfo, rewritten when the size changes. */
    private void ensureCopySamplerInfo(int w, int h) {
        if (copySamplerInfo == null) copySamplerInfo = WLRenderSystem.uniformBuffer("walksylib SamplerInfo copy", 16);
        if (copySamplerW != w || copySamplerH != h) {
            copySamplerW = w; copySamplerH = h;
            try (WLMapping map = copySamplerInfo.map()) { map.writer().putVec2(w, h).putVec2(w, h); }
        }
    }

    /** A full scene capture marks every retained radius entry fully stale. */
    private void markSceneDirtyAll() {
        // put on a key that already exists is not a structural change, so updating values while
        // iterating keySet is allowed. Radii never built have no entry and are already rejected by
        // blurIsReusable.
        for (Integer k : blurStaleRegion.keySet()) blurStaleRegion.put(k, null);
    }

    /** A region capture of {@code (x,y,w,h)} grows every retained radius's stale region by that rect. */
    private void markSceneDirty(int x, int y, int w, int h) {
        if (w <= 0 || h <= 0) return;
        int[] r = new int[]{x, y, w, h};
        for (Integer k : blurStaleRegion.keySet()) {
            blurStaleRegion.put(k, unionRegion(blurStaleRegion.get(k), r));
        }
    }

    /** True if the blur for {@code radius} at {@code (lw,lh)} covers {@code padded} and nothing stale touches it. */
    private boolean blurIsReusable(int radius, int lw, int lh, int[] padded) {
        WLTexture prev = blurredByRadius.get(radius);
        if (prev == null || prev.width() != lw || prev.height() != lh) return false;
        // Must have been built at least once.
        if (!blurBuiltRegion.containsKey(radius) || !blurStaleRegion.containsKey(radius)) return false;
        return regionCovers(blurBuiltRegion.get(radius), padded)
                && !regionIntersects(blurStaleRegion.get(radius), padded);
    }

    /** Record that {@code radius}'s blurred texture now covers {@code padded} and clear its stale region. */
    private void markBlurBuilt(int radius, int[] padded) {
        blurBuiltRegion.put(radius, padded);
        // EMPTY_REGION is a shared static array. Nothing here writes into it, and it must stay
        // unmodified.
        blurStaleRegion.put(radius, EMPTY_REGION);
    }

    /** {@code outer} covers {@code inner}; {@code null} = the full target, an empty inner is always covered. */
    private static boolean regionCovers(@Nullable int[] outer, @Nullable int[] inner) {
        if (outer == null) return true;
        // An empty built region covers only an empty request. A null (full-target) request is not
        // covered.
        if (outer[2] <= 0 || outer[3] <= 0) return inner != null && (inner[2] <= 0 || inner[3] <= 0);
        if (inner == null) return false;
        if (inner[2] <= 0 || inner[3] <= 0) return true;
        return inner[0] >= outer[0] && inner[1] >= outer[1]
                && inner[0] + inner[2] <= outer[0] + outer[2]
                && inner[1] + inner[3] <= outer[1] + outer[3];
    }

    /** Do two rects overlap? {@code null} = the full target (intersects everything non-empty). */
    private static boolean regionIntersects(@Nullable int[] a, @Nullable int[] b) {
        // Empty checks come before the null check so that an empty rect never intersects, not even
        // the full target.
        if (a != null && (a[2] <= 0 || a[3] <= 0)) return false;
        if (b != null && (b[2] <= 0 || b[3] <= 0)) return false;
        if (a == null || b == null) return true;
        return a[0] < b[0] + b[2] && b[0] < a[0] + a[2] && a[1] < b[1] + b[3] && b[1] < a[1] + a[3];
    }

    /** Allocate (or resize) the {@code blurredByRadius} texture for {@code radius}. */
    private void ensureOutputForRadius(int w, int h, int radius) {
        WLTexture t = blurredByRadius.get(radius);
        if (t == null || t.width() != w || t.height() != h) {
            if (t != null) t.close();
            blurredByRadius.put(radius, WLRenderSystem.colorTexture("walksylib blurred r=" + radius, w, h));
        }
    }

    /** One half of the gaussian kernel for {@code radius} (sigma = radius/3), normalised over -radius..radius.
     *  Returned length = {@code radius + 1}. {@code radius} is clamped to {@code MAX_RADIUS}. */
    private static float[] gaussian(int radius) {
        radius = Math.max(0, Math.min(radius, MAX_RADIUS));
        float sigma = radius / 3f;
        // This returns before sigma is used. A radius of 0 would make sigma 0 and divide by zero
        // below.
        if (radius == 0) return new float[]{1f};
        float[] k = new float[radius + 1];
        float sum = 0f;
        for (int i = 0; i <= radius; i++) {
            float w = (float) Math.exp(-0.5 * ((float) i * i) / (sigma * sigma));
            k[i] = w;
            // The kernel is mirrored, so side weights count twice. The result is k[0] +
            // 2*(k[1]+...+k[r]) = 1.
            sum += (i == 0 ? w : 2f * w);
        }
        for (int i = 0; i <= radius; i++) k[i] /= sum;
        return k;
    }

    /** Number of paired (bilinear) taps on each side of the centre for a kernel of the given radius. */
    static int sideTaps(int effectiveRadius) {
        // (r + 1) / 2: r=20 gives 10 taps covering samples 1..20 in pairs, and r=15 gives 8 taps.
        return (Math.max(0, effectiveRadius) + 1) / 2;
    }

    /** Upload direction, tap count and merged tap weights/offsets for a gaussian of {@code radius}. */
    private void uploadBlur(WLUniformBuffer ubo, float dx, float dy, int radius) {
        radius = Math.max(0, Math.min(radius, MAX_RADIUS));
        float[] kernel = gaussian(radius);
        int taps = Math.min(sideTaps(radius), SHADER_WEIGHTS - 1);
        float[] tapWeight = new float[taps + 1];
        float[] tapOffset = new float[taps + 1];
        tapWeight[0] = kernel[0];
        // Merge each pair of neighbouring kernel samples into one linear-filtered tap at their weighted centre.
        for (int t = 1; t <= taps; t++) {
            int a = 2 * t - 1, b = 2 * t;
            float wa = kernel[a];
            // For an odd radius the last pair has no second sample. With r=15 the last tap is
            // a=15, b=16, and it uses kernel[15] alone at offset 15.
            float wb = b <= radius ? kernel[b] : 0f;
            float w = wa + wb;
            tapWeight[t] = w;
            // Placing the tap at the weighted centre of a and b lets a single linear-filtered
            // fetch return wa*s[a] + wb*s[b]. The w > 0 test avoids dividing by zero.
            tapOffset[t] = w > 0f ? (a * wa + b * wb) / w : a;
        }
        try (WLMapping map = ubo.map()) {
            Std140Writer writer = map.writer();
            writer.putVec4(dx, dy, taps, 0f);
            for (int i = 0; i < SHADER_WEIGHTS; i++) {
                writer.putFloat(i <= taps ? tapWeight[i] : 0f);
                writer.putFloat(i <= taps ? tapOffset[i] : 0f);
                // Pads each weight/offset pair to a 16-byte slot, matching the std140 array
                // stride.
                writer.align(16);
            }
        }
    }

    /** Cached X or Y Config for {@code radius}, using the radius scaled down to its downsample level. */
    private WLUniformBuffer configFor(int radius, boolean vertical) {
        HashMap<Integer, WLUniformBuffer> cache = vertical ? blurConfigY : blurConfigX;
        WLUniformBuffer ubo = cache.get(radius);
        if (ubo == null) {
            // The kernel is sized for the level the radius is blurred at. Radius 80 runs at level
            // 2 with an effective radius of 20, which gives 10 side taps. The cache stays keyed by
            // the requested radius, which always maps to the same effective radius.
            int effective = Math.max(0, Math.min(radius, MAX_RADIUS)) >> levelForRadius(radius);
            ubo = createBlurConfigBuffer("walksylib blur " + (vertical ? "Y" : "X") + " r=" + radius);
            uploadBlur(ubo, vertical ? 0f : 1f, vertical ? 1f : 0f, effective);
            cache.put(radius, ubo);
        }
        return ubo;
    }

    private void blit(Supplier<String> label, WLTexture source, WLTexture target, WLUniformBuffer config, int level,
            int[] scissor) {
        try (WLPass pass = WLRenderSystem.pass(label, target)) {
            pass.pipeline(blurPipeline);
            if (scissor != null) pass.scissor(scissor[0], scissor[1], scissor[2], scissor[3]);
            pass.uniform("SamplerInfo", samplerInfoByLevel[level]);
            pass.uniform("Config", config);
            // LINEAR filtering is required, because the fractional tap offsets written by
            // uploadBlur depend on bilinear sampling.
            pass.texture("DiffuseSampler", source, WLFilter.LINEAR);
            pass.drawFullscreenQuad();
        }
    }

    /** The read region grown by the largest blur support among {@code radii}; {@code null} if it spans the target. */
    private static int[] paddedRegion(int[] readRegionPx, Collection<Integer> radii, int w, int h) {
        int padPx = 0;
        for (Integer value : radii) {
            int r = value;
            if (r <= 0) continue;
            int clamped = Math.min(r, MAX_RADIUS);
            int level = levelForRadius(clamped);
            int effective = clamped >> level;
            // Parsed as (2 * effective + 8) << level, so the padding is measured in full-res
            // pixels. For radius 80 (level 2, effective 20) that is 48 << 2 = 192 px.
            padPx = Math.max(padPx, 2 * effective + 8 << level);
        }
        int x0 = Math.max(0, readRegionPx[0] - padPx);
        int y0 = Math.max(0, readRegionPx[1] - padPx);
        int x1 = Math.min(w, readRegionPx[0] + readRegionPx[2] + padPx);
        int y1 = Math.min(h, readRegionPx[1] + readRegionPx[3] + padPx);
        if (x0 == 0 && y0 == 0 && x1 == w && y1 == h) return null;
        return new int[]{x0, y0, x1 - x0, y1 - y0};
    }

    /** A full-res region scaled outward to {@code level}; {@code null} if it is empty or spans the whole level. */
    private static int[] regionAtLevel(int[] regionPx, int level, int lw, int lh) {
        if (regionPx == null) return null;
        int x0 = Math.max(0, regionPx[0] >> level);
        int y0 = Math.max(0, regionPx[1] >> level);
        int step = 1 << level;
        // Adding step - 1 before the shift rounds the far edge up. Region x=5, w=10 at level 2
        // gives x0=1 and x1=(15+3)>>2=4, so the level-2 texels cover full-res pixels 4..15.
        int x1 = Math.min(lw, regionPx[0] + regionPx[2] + step - 1 >> level);
        int y1 = Math.min(lh, regionPx[1] + regionPx[3] + step - 1 >> level);
        // A null result turns off the scissor in blit, so the pass covers the whole level.
        if (x1 <= x0 || y1 <= y0) return null;
        if (x0 == 0 && y0 == 0 && x1 == lw && y1 == lh) return null;
        return new int[]{x0, y0, x1 - x0, y1 - y0};
    }

    /**
     * Build the blurred texture for every positive radius in {@code radii} from {@code source}, restricted to the
     * padded {@code readRegionPx} and skipping radii whose retained result is still valid there.
     */
    public void buildBlurs(WLTexture source, Collection<Integer> radii, int[] readRegionPx) {
        if (radii == null || radii.isEmpty()) return;
        ensurePipelines();
        int w = WLRenderSystem.targetWidth(), h = WLRenderSystem.targetHeight();
        ensurePyramid(w, h);
        // A null or empty read region leaves padded null, which means a full-target build.
        int[] padded = readRegionPx != null && readRegionPx[2] > 0 && readRegionPx[3] > 0
                ? paddedRegion(readRegionPx, radii, w, h) : null;
        List<Integer> toBuild = new ArrayList<>(radii.size());
        for (Integer value : radii) {
            int radius = value;
            if (radius <= 0) continue;
            int level = levelForRadius(Math.min(radius, MAX_RADIUS));
            // The reuse check uses this level's size, so a resized target always forces a rebuild.
            if (blurIsReusable(radius, Math.max(1, w >> level), Math.max(1, h >> level), padded)) continue;
            toBuild.add(radius);
        }
        if (toBuild.isEmpty()) return;
        int maxLevel = 0;
        for (Integer value : toBuild) {
            int radius = value;
            maxLevel = Math.max(maxLevel, levelForRadius(Math.min(radius, MAX_RADIUS)));
        }
        // Levels must run upward because each one is read from the level above it. Only levels
        // needed by the radii being rebuilt are refreshed.
        for (int level = 1; level <= maxLevel; level++) {
            WLTexture src = level == 1 ? source : chain[level - 1];
            int lv = level;
            blit(() -> "walksylib blur downsample L" + lv, src, chain[level], downsampleConfig, level,
                    regionAtLevel(padded, level, Math.max(1, w >> level), Math.max(1, h >> level)));
        }
        for (Integer value : toBuild) {
            int radius = value;
            int r = Math.min(radius, MAX_RADIUS);
            int level = levelForRadius(r);
            int lw = Math.max(1, w >> level), lh = Math.max(1, h >> level);
            ensureOutputForRadius(lw, lh, radius);
            WLTexture src = level == 0 ? source : chain[level];
            int[] lvlScissor = regionAtLevel(padded, level, lw, lh);
            // temp[level] is shared per level, so the X and Y passes of one radius must run back
            // to back.
            blit(() -> "walksylib blur X r=" + r, src, temp[level], configFor(radius, false), level, lvlScissor);
            blit(() -> "walksylib blur Y r=" + r, temp[level], blurredByRadius.get(radius), configFor(radius, true),
                    level, lvlScissor);
            // Every rebuilt radius records the same padded region, which is grown by the largest
            // support among all requested radii.
            markBlurBuilt(radius, padded);
        }
    }

    public WLTexture getBlurredViewForRadius(int radius) {
        return blurredByRadius.get(radius);
    }

    public WLTexture blurContentOverlay(WLTexture contentView, boolean hasInk, @Nullable float[] inkRect) {
        // Radius 80 blurs at level 2 with an effective radius of 20 and 192 px of padding.
        return blurOverlay(contentView, 80, "contentBlurred", 0, hasInk, inkRect);
    }

    public WLTexture blurPopoverContentOverlay(WLTexture popoverContentView, boolean hasInk, @Nullable float[] inkRect) {
        return blurOverlay(popoverContentView, 80, "popoverContentBlurred", 1, hasInk, inkRect);
    }

    public WLTexture blurEarlyTextOverlay(WLTexture textView, boolean hasInk, @Nullable float[] inkRect) {
        return blurOverlay(textView, 80, "earlyTextBlurred", 2, hasInk, inkRect);
    }

    /** Convert a {@code (x0,y0,x1,y1)} float rect to a clamped integer {@code (x,y,w,h)} region. */
    private static int[] regionFromDeviceRect(@Nullable float[] rect, int w, int h) {
        if (rect == null) return null;
        // Floor and ceil round outward so partially covered pixels are included.
        int x0 = Math.max(0, (int) Math.floor(rect[0]));
        int y0 = Math.max(0, (int) Math.floor(rect[1]));
        int x1 = Math.min(w, (int) Math.ceil(rect[2]));
        int y1 = Math.min(h, (int) Math.ceil(rect[3]));
        if (x1 > x0 && y1 > y0) return new int[]{x0, y0, x1 - x0, y1 - y0};
        // Returns EMPTY_REGION, not null, because null means the full target.
        return EMPTY_REGION;
    }

    /** Bounding union of two regions; {@code null} = the full target. */
    private static int[] unionRegion(@Nullable int[] a, @Nullable int[] b) {
        // Null (full target) absorbs any union, and an empty side returns the other side
        // unchanged.
        if (a == null || b == null) return null;
        if (b[2] <= 0 || b[3] <= 0) return a;
        if (a[2] <= 0 || a[3] <= 0) return b;
        int x0 = Math.min(a[0], b[0]);
        int y0 = Math.min(a[1], b[1]);
        int x1 = Math.max(a[0] + a[2], b[0] + b[2]);
        int y1 = Math.max(a[1] + a[3], b[1] + b[3]);
        return new int[]{x0, y0, x1 - x0, y1 - y0};
    }

    /**
     * Blur an overlay into its retained bounded target, redrawing only the union of this frame's and the
     * previous frame's padded ink regions.
     */
    private WLTexture blurOverlay(WLTexture source, int radius, String name, int index, boolean hasInk,
            @Nullable float[] inkRect) {
        ensurePipelines();
        int w = WLRenderSystem.targetWidth(), h = WLRenderSystem.targetHeight();
        int level = levelForRadius(radius);
        int lw = Math.max(1, w >> level), lh = Math.max(1, h >> level);
        if (overlayBlur[index] == null || overlayBlur[index].width() != lw || overlayBlur[index].height() != lh) {
            if (overlayBlur[index] != null) overlayBlur[index].close();
            overlayBlur[index] = WLRenderSystem.colorTexture("walksylib " + name, lw, lh);
            // Marked as inked and given an empty region, so the first union below is just this
            // frame's padded area.
            overlayBlurHasInk[index] = true;
            WLRenderSystem.clear(overlayBlur[index]);
            overlayBlurRegion[index] = EMPTY_REGION;
        }
        if (!hasInk) {
            if (overlayBlurHasInk[index]) {
                WLRenderSystem.clear(overlayBlur[index]);
                overlayBlurHasInk[index] = false;
                overlayBlurRegion[index] = EMPTY_REGION;
            }
            return overlayBlur[index];
        }
        ensurePyramid(w, h);
        int[] current = regionFromDeviceRect(inkRect, w, h);
        // A null inkRect redraws the whole target. Storing that null also forces a full redraw on
        // the next frame.
        int[] padded = current == null ? null : paddedRegion(current, List.of(radius), w, h);
        // Also redraw last frame's region so ink that moved away is cleared out.
        int[] area = unionRegion(padded, overlayBlurRegion[index]);
        // This frame's region is stored now so that the next call also redraws it and clears ink
        // that has moved away.
        overlayBlurRegion[index] = padded;
        // These passes reuse the shared chain and temp scratch and overwrite what buildBlurs left
        // there. Retained radius results live only in blurredByRadius.
        for (int l = 1; l <= level; l++) {
            WLTexture src = l == 1 ? source : chain[l - 1];
            int lv = l;
            blit(() -> "walksylib " + name + " downsample L" + lv, src, chain[l], downsampleConfig, l,
                    regionAtLevel(area, l, Math.max(1, w >> l), Math.max(1, h >> l)));
        }
        WLTexture src = level == 0 ? source : chain[level];
        int[] levelArea = regionAtLevel(area, level, lw, lh);
        blit(() -> "walksylib " + name + " X", src, temp[level], configFor(radius, false), level, levelArea);
        blit(() -> "walksylib " + name + " Y", temp[level], overlayBlur[index], configFor(radius, true), level,
                levelArea);
        overlayBlurHasInk[index] = true;
        return overlayBlur[index];
    }
}
