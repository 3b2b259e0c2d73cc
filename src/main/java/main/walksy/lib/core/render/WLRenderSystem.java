/*
 * Static front end that holds per-frame render state and passes GPU resource calls straight
 * through to WLGpu. beginFrame must run once at the start of each frame: it measures a clamped
 * frame delta, advances the glass uniforms and glass animation, resets the motion depth, bumps the
 * frame id, and clears the content stratum and the three overlay bounds trackers. Text is routed
 * to a layer in two steps. First, textMark snapshots both text queues before draws are queued.
 * Afterwards, a mark* method tags everything queued since that snapshot as early, content,
 * popover, dev or top text. The matching has* and flush* methods then query or draw that layer on
 * both the MSDF and the bitmap queues.
 */
package main.walksy.lib.core.render;

import java.util.function.Supplier;

import main.walksy.lib.core.render.font.msdf.BitmapTextRenderQueue;
import main.walksy.lib.core.render.font.msdf.MsdfRenderQueue;
import main.walksy.lib.core.render.glass.LiquidGlassComposite;
import main.walksy.lib.core.render.glass.LiquidGlassPrecomputeRuntime;
import main.walksy.lib.core.render.glass.LiquidGlassUniforms;
import main.walksy.lib.core.render.glass.runtime.LiquidGlassAnim;
import main.walksy.lib.core.render.gpu.WLFilter;
import main.walksy.lib.core.render.gpu.WLGpu;
import main.walksy.lib.core.render.gpu.WLPass;
import main.walksy.lib.core.render.gpu.WLPipeline;
import main.walksy.lib.core.render.gpu.WLPipelineSpec;
import main.walksy.lib.core.render.gpu.WLTexture;
import main.walksy.lib.core.render.gpu.WLTransform;
import main.walksy.lib.core.render.gpu.WLUniformBuffer;
import main.walksy.lib.core.render.gpu.WLVertexBuffer;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.resources.Identifier;

import org.joml.Matrix4f;

public final class WLRenderSystem {

    /**
     * Upper bound on one frame's delta, so a long stall (say a 2 s pause) advances animations by
     * at most 0.1 s.
     */
    private static final double MAX_FRAME_DELTA_SECONDS = 0.1;
    /**
     * Evaluated once at class load; supportsTextureCopy reports false whenever this mod is
     * present.
     */
    private static final boolean VULKANMOD = FabricLoader.getInstance().isModLoaded("vulkanmod");
    /**
     * Converts seconds to game ticks in frameDeltaTicks; for example, a 0.05 s frame is 1.0 tick.
     */
    private static final float TICKS_PER_SECOND = 20f;
    private static final ContentStratum CONTENT_STRATUM = new ContentStratum();
    private static final ContentDefocus CONTENT_DEFOCUS = new ContentDefocus();
    private static final Cursors CURSORS = new Cursors();
    private static final LiquidGlassAnim GLASS_ANIM = new LiquidGlassAnim();
    private static final OverlayBounds EARLY_TEXT_BOUNDS = new OverlayBounds();
    private static final OverlayBounds CONTENT_BOUNDS = new OverlayBounds();
    private static final OverlayBounds POPOVER_CONTENT_BOUNDS = new OverlayBounds();
    private static LiquidGlassUniforms glassUniforms;
    private static LiquidGlassPrecomputeRuntime glassRuntime;
    private static float frameDeltaSeconds;
    /**
     * Negative means no frame has been timed yet, so the first beginFrame yields a zero delta
     * instead of one measured from an arbitrary origin.
     */
    private static long lastFrameNanos = -1L;
    /**
     * Nesting counter for motion scopes; endMotion keeps it from going below zero.
     */
    private static int motionDepth;
    private static long frameId;

    private WLRenderSystem() {}

    public static void beginFrame() {
        long now = System.nanoTime();
        // Example: frames 16,666,667 ns apart give about 0.0167 s, a clock that went backwards
        // gives 0 through the max, and a 0.5 s gap is clamped to 0.1 s.
        double deltaSeconds = lastFrameNanos < 0L
                ? 0.0
                : Math.min(Math.max((now - lastFrameNanos) / 1_000_000_000.0, 0.0), MAX_FRAME_DELTA_SECONDS);
        lastFrameNanos = now;
        frameDeltaSeconds = (float) deltaSeconds;
        // Goes through glassUniforms() so the uniforms are created on the first frame if nothing
        // asked for them earlier; it receives the unrounded double delta, not the float copy.
        glassUniforms().beginFrame(deltaSeconds);
        GLASS_ANIM.update(deltaSeconds);
        // Unbalanced beginMotion calls from the previous frame cannot leak into this one.
        motionDepth = 0;
        frameId++;
        CONTENT_STRATUM.discardStale();
        // The bounds trackers start empty every frame, so they describe only what this frame
        // records.
        EARLY_TEXT_BOUNDS.reset();
        CONTENT_BOUNDS.reset();
        POPOVER_CONTENT_BOUNDS.reset();
    }

    // Per-frame id, bumped in beginFrame.
    public static long frameId() {
        return frameId;
    }

    // Motion depth counts nested motion scopes; reset to zero in beginFrame.
    public static void beginMotion() {
        motionDepth++;
    }

    public static void endMotion() {
        // Floored so an extra endMotion cannot drive the count negative and make a later
        // beginMotion fail to switch inMotion on.
        motionDepth = Math.max(0, motionDepth - 1);
    }

    public static boolean inMotion() {
        return motionDepth > 0;
    }

    // Restarts the frame clock so the next frame's delta doesn't span the gap since the last frame.
    public static void discardFrameTime() {
        lastFrameNanos = System.nanoTime();
    }

    // Reset the cursor request for this frame.
    public static void beginScreenFrame() {
        CURSORS.beginFrame();
    }

    // Apply the cursor that was requested this frame.
    public static void endScreenFrame(WLGraphics2D graphics) {
        CURSORS.apply(graphics);
    }

    public static void renderGlass() {
        LiquidGlassComposite.renderMain();
    }

    public static void renderGlassTop() {
        LiquidGlassComposite.renderTop();
    }

    public static void flushText() {
        MsdfRenderQueue.flush();
        BitmapTextRenderQueue.flush();
    }

    // Draws the dev layer over everything.
    public static void flushDev() {
        CONTENT_STRATUM.flushDev(mainTarget());
        MsdfRenderQueue.flushDev();
        BitmapTextRenderQueue.flushDev();
    }

    /**
     * Take this before queuing text, then pass it to one of the mark* methods. Example: with 10
     * MSDF and 3 bitmap entries at mark time, queuing 4 and 2 more and calling markContentText
     * tags MSDF entries from index 10 and bitmap entries from index 3 as content.
     */
    public static TextQueueMark textMark() {
        return new TextQueueMark(MsdfRenderQueue.queuedCount(), BitmapTextRenderQueue.queuedCount());
    }

    /**
     * Each mark method applies the same layer to both queues, using each queue's own start count
     * from the mark.
     */
    public static void markEarlyText(TextQueueMark mark) {
        MsdfRenderQueue.markEarlySince(mark.msdf());
        BitmapTextRenderQueue.markEarlySince(mark.bitmap());
    }

    public static void markContentText(TextQueueMark mark) {
        MsdfRenderQueue.markContentSince(mark.msdf());
        BitmapTextRenderQueue.markContentSince(mark.bitmap());
    }

    public static void markPopoverText(TextQueueMark mark) {
        MsdfRenderQueue.markPopoverContentSince(mark.msdf());
        BitmapTextRenderQueue.markPopoverContentSince(mark.bitmap());
    }

    public static void markDevText(TextQueueMark mark) {
        MsdfRenderQueue.markDevSince(mark.msdf());
        BitmapTextRenderQueue.markDevSince(mark.bitmap());
    }

    public static void markTopText(TextQueueMark mark) {
        MsdfRenderQueue.markTopSince(mark.msdf());
        BitmapTextRenderQueue.markTopSince(mark.bitmap());
    }

    /**
     * True if either queue holds early text, so a caller can skip preparing a target when both are
     * empty.
     */
    public static boolean hasEarlyText() {
        return MsdfRenderQueue.hasEarly() || BitmapTextRenderQueue.hasEarly();
    }

    public static boolean hasContentText() {
        return MsdfRenderQueue.hasContent() || BitmapTextRenderQueue.hasContent();
    }

    public static boolean hasPopoverText() {
        return MsdfRenderQueue.hasPopoverContent() || BitmapTextRenderQueue.hasPopoverContent();
    }

    /**
     * Draws into the texture supplied by the caller; the top and plain flushes take no target.
     */
    public static void flushEarlyText(WLTexture target) {
        MsdfRenderQueue.flushEarly(target);
        BitmapTextRenderQueue.flushEarly(target);
    }

    public static void flushContentText(WLTexture target) {
        MsdfRenderQueue.flushContent(target);
        BitmapTextRenderQueue.flushContent(target);
    }

    public static void flushPopoverText(WLTexture target) {
        MsdfRenderQueue.flushPopoverContent(target);
        BitmapTextRenderQueue.flushPopoverContent(target);
    }

    public static void flushTopText() {
        MsdfRenderQueue.flushTop();
        BitmapTextRenderQueue.flushTop();
    }

    public static ContentStratum contentStratum() {
        return CONTENT_STRATUM;
    }

    public static ContentDefocus contentDefocus() {
        return CONTENT_DEFOCUS;
    }

    public static Cursors cursors() {
        return CURSORS;
    }

    public static float frameDeltaSeconds() {
        return frameDeltaSeconds;
    }

    public static float frameDeltaTicks() {
        // With the 0.1 s cap, at most 2 ticks are reported for one frame.
        return frameDeltaSeconds * TICKS_PER_SECOND;
    }

    public static LiquidGlassAnim glassAnim() {
        return GLASS_ANIM;
    }

    public static LiquidGlassUniforms glassUniforms() {
        // Created on first use; beginFrame calls this, so the object exists from the first frame
        // onward.
        if (glassUniforms == null) glassUniforms = new LiquidGlassUniforms();
        return glassUniforms;
    }

    public static LiquidGlassPrecomputeRuntime glassRuntime() {
        // Also created on first request, but nothing in this class triggers it per frame.
        if (glassRuntime == null) glassRuntime = new LiquidGlassPrecomputeRuntime();
        return glassRuntime;
    }

    public static OverlayBounds earlyTextBounds() {
        return EARLY_TEXT_BOUNDS;
    }

    public static OverlayBounds contentBounds() {
        return CONTENT_BOUNDS;
    }

    public static OverlayBounds popoverContentBounds() {
        return POPOVER_CONTENT_BOUNDS;
    }

    /**
     * This and the following resource, target and pass methods delegate to WLGpu unchanged.
     */
    public static WLPipeline pipeline(WLPipelineSpec spec) {
        return WLGpu.pipeline(spec);
    }

    public static WLUniformBuffer uniformBuffer(String label, int size) {
        return WLGpu.uniformBuffer(label, size);
    }

    public static WLVertexBuffer vertexBuffer(String label) {
        return WLGpu.vertexBuffer(label);
    }

    public static WLTexture colorTexture(String label, int width, int height) {
        return WLGpu.colorTexture(label, width, height);
    }

    public static WLTexture texture(AbstractTexture texture) {
        return WLGpu.texture(texture);
    }

    public static WLTexture texture(Identifier id) {
        return WLGpu.texture(id);
    }

    public static WLTexture withFilter(WLTexture texture, WLFilter filter) {
        return WLGpu.withFilter(texture, filter);
    }

    public static WLTexture mainTarget() {
        return WLGpu.mainTarget();
    }

    public static int targetWidth() {
        return WLGpu.targetWidth();
    }

    public static int targetHeight() {
        return WLGpu.targetHeight();
    }

    public static void clear(WLTexture texture) {
        WLGpu.clear(texture);
    }

    public static void copyMainTo(WLTexture destination) {
        WLGpu.copyMainTo(destination);
    }

    public static boolean supportsTextureCopy() {
        // Decided only by the mod check above, not queried from WLGpu.
        return !VULKANMOD;
    }

    public static boolean renderTargetsBottomUp() {
        return WLGpu.renderTargetsBottomUp();
    }

    public static WLTransform transform(Matrix4f modelView) {
        return WLGpu.transform(modelView);
    }

    public static WLPass pass(Supplier<String> label, WLTexture target) {
        return WLGpu.pass(label, target);
    }
}
