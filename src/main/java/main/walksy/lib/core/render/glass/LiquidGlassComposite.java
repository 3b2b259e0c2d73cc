package main.walksy.lib.core.render.glass;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.function.Supplier;

import main.walksy.lib.core.render.ContentStratum;
import main.walksy.lib.core.render.WLRenderSystem;
import main.walksy.lib.core.render.glass.LiquidGlassUniforms.Shape;
import main.walksy.lib.core.render.gpu.WLBlend;
import main.walksy.lib.core.render.gpu.WLFilter;
import main.walksy.lib.core.render.gpu.WLMapping;
import main.walksy.lib.core.render.gpu.WLPass;
import main.walksy.lib.core.render.gpu.WLPipeline;
import main.walksy.lib.core.render.gpu.WLPipelineSpec;
import main.walksy.lib.core.render.gpu.WLTexture;
import main.walksy.lib.core.render.gpu.WLUniformBuffer;
import main.walksy.lib.core.render.gpu.WLVertexFormat;

/**
 * Draws the frame's glass and the overlay layers queued around it into the main target, bottom to top: glass below
 * the popover boundary, early text, row content and its text, popover glass, popover content and its text
 * ({@link #renderMain}); then the direct channel, top glass, top content and top text ({@link #renderTop}).
 *
 * <p>Each glass layer recaptures the scene, so it frosts and refracts everything drawn beneath it, builds the blurs
 * its shapes ask for, and is drawn in one fullscreen pass per blur radius.
 */
public final class LiquidGlassComposite {

    /**
     * Fullscreen pass over the main target with premultiplied-alpha blending.
     */
    private static final WLPipelineSpec SPEC = new WLPipelineSpec("liquid_glass", "core/blit_fullscreen",
            "program/liquid_glass", WLVertexFormat.POSITION, WLBlend.PREMULTIPLIED,
            List.of("SamplerInfo", "GlassShapes"), List.of("BlurSampler"));
    private static final Supplier<String> LABEL = () -> "walksylib liquid glass";

    /** One GlassShapes block per pass in a frame, so no block is rewritten before its pass has drawn. */
    private static final List<WLUniformBuffer> BLOCKS = new ArrayList<>();
    private static WLPipeline pipeline;
    private static WLUniformBuffer samplerInfo;
    private static int samplerWidth = -1, samplerHeight = -1;
    /**
     * Frame in which renderMain last ran; renderTop uses it to tell whether main layers still need
     * drawing.
     */
    private static long mainFrame = -1L;
    private static int blocksUsed;
    /**
     * The first glass layer of a frame captures the whole scene; later layers refresh only a
     * region around themselves.
     */
    private static boolean sceneCaptured;

    private LiquidGlassComposite() {
    }

    /** Everything below the top layer. Runs where vanilla blurs the background. */
    public static void renderMain() {
        // Per-frame state is reset first, because blocksUsed indexes BLOCKS from 0 again each
        // frame.
        mainFrame = WLRenderSystem.frameId();
        blocksUsed = 0;
        sceneCaptured = false;
        ContentStratum strata = WLRenderSystem.contentStratum();
        WLTexture main = WLRenderSystem.mainTarget();
        int boundary = strata.popoverContentBoundary();
        // Order matters: each glass layer frosts only what is already drawn, so glass under the
        // popover boundary goes before row content.
        composite(shape -> !shape.top() && shape.layer() < boundary);
        WLRenderSystem.flushEarlyText(main);
        strata.flush(main);
        WLRenderSystem.flushContentText(main);
        composite(shape -> !shape.top() && shape.layer() >= boundary);
        strata.flushPopover(main);
        WLRenderSystem.flushPopoverText(main);
    }

    /** The top layer, after the whole GUI; first everything else when no background blur ran this frame. */
    public static void renderTop() {
        // Without a background blur this frame, renderMain runs here, so the lower layers are
        // still drawn and the per-frame state reset.
        if (mainFrame != WLRenderSystem.frameId()) {
            renderMain();
        }
        ContentStratum strata = WLRenderSystem.contentStratum();
        WLTexture main = WLRenderSystem.mainTarget();
        strata.flushDirect(main);
        composite(Shape::top);
        strata.flushTop(main);
        WLRenderSystem.flushTopText();
    }

    private static void composite(Predicate<Shape> filter) {
        List<Shape> shapes = new ArrayList<>();
        for (Shape shape : WLRenderSystem.glassUniforms().shapes()) {
            if (filter.test(shape)) {
                shapes.add(shape);
            }
        }
        // Sorting makes equal layers adjacent; each run of equal layers is composited as one
        // group.
        shapes.sort(Comparator.comparingInt(Shape::layer));
        int from = 0;
        while (from < shapes.size()) {
            int to = from + 1;
            while (to < shapes.size() && shapes.get(to).layer() == shapes.get(from).layer()) {
                to++;
            }
            compositeLayer(shapes.subList(from, to));
            from = to;
        }
    }

    private static void compositeLayer(List<Shape> layer) {
        int width = WLRenderSystem.targetWidth(), height = WLRenderSystem.targetHeight();
        // Bounding box of the layer, starting from extremes so any shape narrows it.
        float x0 = Float.MAX_VALUE, y0 = Float.MAX_VALUE, x1 = -Float.MAX_VALUE, y1 = -Float.MAX_VALUE;
        TreeMap<Integer, List<Shape>> byRadius = new TreeMap<>();
        for (Shape shape : layer) {
            x0 = Math.min(x0, shape.x0());
            y0 = Math.min(y0, shape.y0());
            x1 = Math.max(x1, shape.x1());
            y1 = Math.max(y1, shape.y1());
            // TreeMap so radii run in ascending order and lastKey is the widest blur.
            byRadius.computeIfAbsent(shape.blurRadius(), radius -> new ArrayList<>()).add(shape);
        }
        // A 2-pixel margin around the box, widened outward to whole pixels.
        int[] region = clamped((int) Math.floor(x0) - 2, (int) Math.floor(y0) - 2, (int) Math.ceil(x1) + 2,
                (int) Math.ceil(y1) + 2, width, height);
        // A layer wholly off the target captures nothing and uses no block.
        if (region[2] <= 0 || region[3] <= 0) {
            return;
        }

        LiquidGlassPrecomputeRuntime runtime = WLRenderSystem.glassRuntime();
        WLTexture scene;
        if (sceneCaptured) {
            // Refresh as far as the widest blur reads around the layer, so it reads no stale pixels.
            int pad = 2 * Math.max(0, byRadius.lastKey()) + 64;
            int[] read = clamped(region[0] - pad, region[1] - pad, region[0] + region[2] + pad,
                    region[1] + region[3] + pad, width, height);
            scene = runtime.captureSceneRegion(read[0], read[1], read[2], read[3]);
        } else {
            scene = runtime.captureScene();
            sceneCaptured = true;
        }
        runtime.buildBlurs(scene, byRadius.keySet(), region);

        if (pipeline == null) {
            pipeline = WLRenderSystem.pipeline(SPEC);
        }
        WLUniformBuffer info = samplerInfo(width, height);
        WLTexture main = WLRenderSystem.mainTarget();
        for (Map.Entry<Integer, List<Shape>> entry : byRadius.entrySet()) {
            // Radius 0 or below samples the scene capture without blur.
            WLTexture backdrop = entry.getKey() > 0 ? runtime.getBlurredViewForRadius(entry.getKey()) : scene;
            List<Shape> shapes = entry.getValue();
            // At most MAX_SHAPES per block, so larger groups take several passes, each with its
            // own block.
            for (int i = 0; i < shapes.size(); i += LiquidGlassUniforms.MAX_SHAPES) {
                WLUniformBuffer block = block(blocksUsed++);
                LiquidGlassUniforms.pack(block, shapes.subList(i, Math.min(shapes.size(), i + LiquidGlassUniforms.MAX_SHAPES)));
                try (WLPass pass = WLRenderSystem.pass(LABEL, main)) {
                    pass.pipeline(pipeline);
                    pass.uniform("SamplerInfo", info);
                    pass.uniform("GlassShapes", block);
                    pass.texture("BlurSampler", backdrop, WLFilter.LINEAR);
                    pass.drawFullscreenQuad();
                }
            }
        }
    }

    /** {@code (x, y, w, h)} of the corners clamped to the target. */
    private static int[] clamped(int x0, int y0, int x1, int y1, int width, int height) {
        // Width or height comes out zero or negative when the box lies entirely off the target.
        int left = Math.max(0, x0), bottom = Math.max(0, y0);
        return new int[] {left, bottom, Math.min(width, x1) - left, Math.min(height, y1) - bottom};
    }

    private static WLUniformBuffer block(int index) {
        while (BLOCKS.size() <= index) {
            BLOCKS.add(WLRenderSystem.uniformBuffer("walksylib glass shapes " + BLOCKS.size(),
                    LiquidGlassUniforms.BLOCK_SIZE));
        }
        return BLOCKS.get(index);
    }

    private static WLUniformBuffer samplerInfo(int width, int height) {
        if (samplerInfo == null) {
            samplerInfo = WLRenderSystem.uniformBuffer("walksylib glass SamplerInfo", 16);
        }
        // Rewritten only when the target size changes.
        if (samplerWidth != width || samplerHeight != height) {
            samplerWidth = width;
            samplerHeight = height;
            try (WLMapping map = samplerInfo.map()) {
                // 16 bytes: the target size written twice as two vec2 values.
                map.writer().putVec2(width, height).putVec2(width, height);
            }
        }
        return samplerInfo;
    }
}
