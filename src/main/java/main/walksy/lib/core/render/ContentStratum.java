/*
 * Collects UI elements in five independent queues (row, popover, dev, top and direct) and draws
 * each queue on demand into one or more target textures. A flush groups consecutive elements into
 * runs and writes every run's vertices into one reusable byte sink. It uploads the sink to the
 * channel's vertex buffer once, then opens a pass per target and issues one quad draw per run with
 * that run's pipeline, the shared projection, a fixed translation and an optional scissor. The
 * projection uniform buffer is shared by all channels and rewritten from the current logical
 * window size on every flush. discardStale empties every queue without drawing and resets the
 * popover boundary.
 */
package main.walksy.lib.core.render;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import main.walksy.lib.core.render.element.ByteVertexSink;
import main.walksy.lib.core.render.element.WLElement;
import main.walksy.lib.core.render.element.WLElementKind;
import main.walksy.lib.core.render.element.WLRect;
import main.walksy.lib.core.render.gpu.WLBlend;
import main.walksy.lib.core.render.gpu.WLMapping;
import main.walksy.lib.core.render.gpu.WLPass;
import main.walksy.lib.core.render.gpu.WLPipeline;
import main.walksy.lib.core.render.gpu.WLPipelineSpec;
import main.walksy.lib.core.render.gpu.WLTexture;
import main.walksy.lib.core.render.gpu.WLTransform;
import main.walksy.lib.core.render.gpu.WLUniformBuffer;
import main.walksy.lib.core.render.gpu.WLVertexBuffer;
import main.walksy.lib.core.render.gpu.WLVertexFormat;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

/*
 * Queued elements are drawn in runs: a run ends as soon as the next element's batch kind, texture
 * or scissor differs, and each run is drawn with the pipeline of its kind. Only the textured kinds
 * bind a sampler.
 */
public final class ContentStratum {
    /**
     * Uniform names that every spec declares; SAMPLER is added only by the specs whose batch kind
     * binds Sampler0 in render.
     */
    private static final List<String> MATRICES = List.of("Projection", "DynamicTransforms");
    private static final List<String> SAMPLER = List.of("Sampler0");

    /**
     * COLOR and INVERT use the same shader names and vertex format and differ only in their blend
     * mode.
     */
    private static final WLPipelineSpec COLOR = new WLPipelineSpec("content_color", "core/content_color",
            "program/content_color", WLVertexFormat.POSITION_COLOR, WLBlend.TRANSLUCENT, MATRICES, List.of());
    private static final WLPipelineSpec INVERT = new WLPipelineSpec("content_invert", "core/content_color",
            "program/content_color", WLVertexFormat.POSITION_COLOR, WLBlend.INVERT, MATRICES, List.of());
    /**
     * The textured specs share one shader name and the POSITION_TEX_COLOR format and differ in
     * program or blend; PREMULTIPLIED differs from TEXTURED only in blending.
     */
    private static final WLPipelineSpec TEXTURED = new WLPipelineSpec("content_tex", "core/msdf_text",
            "program/content_tex", WLVertexFormat.POSITION_TEX_COLOR, WLBlend.TRANSLUCENT, MATRICES, SAMPLER);
    private static final WLPipelineSpec PREMULTIPLIED = new WLPipelineSpec("content_tex_premultiplied",
            "core/msdf_text", "program/content_tex", WLVertexFormat.POSITION_TEX_COLOR, WLBlend.PREMULTIPLIED,
            MATRICES, SAMPLER);
    private static final WLPipelineSpec GRAYSCALE = new WLPipelineSpec("content_tex_grayscale", "core/msdf_text",
            "program/content_tex_grayscale", WLVertexFormat.POSITION_TEX_COLOR, WLBlend.TRANSLUCENT, MATRICES, SAMPLER);
    private static final WLPipelineSpec ROUNDED_TEXTURED = new WLPipelineSpec("content_tex_rounded", "core/msdf_text",
            "program/rounded_tex", WLVertexFormat.POSITION_TEX_COLOR, WLBlend.TRANSLUCENT, MATRICES, SAMPLER);
    /**
     * CORNER and CHECKER use the textured vertex layout but declare no sampler.
     */
    private static final WLPipelineSpec CORNER = new WLPipelineSpec("content_corner", "core/rounded_corner",
            "program/rounded_corner", WLVertexFormat.POSITION_TEX_COLOR, WLBlend.TRANSLUCENT, MATRICES, List.of());
    private static final WLPipelineSpec CHECKER = new WLPipelineSpec("content_checker", "core/rounded_corner",
            "program/rounded_checker", WLVertexFormat.POSITION_TEX_COLOR, WLBlend.TRANSLUCENT, MATRICES, List.of());

    /**
     * Label passed to every pass opened by any channel's render.
     */
    private static final Supplier<String> PASS_LABEL = () -> "walksylib content stratum";

    /**
     * Created lazily in guiProjection and reused by every channel and every flush.
     */
    private WLUniformBuffer projectionUbo;

    /*
     * One retained channel per overlay layer, each with its own queue and vertex buffer.
     */
    private final Channel row = new Channel();
    private final Channel popover = new Channel();
    private final Channel dev = new Channel();
    private final Channel top = new Channel();
    private final Channel direct = new Channel();

    /**
     * Lowest value popoverContentBoundary can report; beginPopover only raises the boundary, and
     * discardStale lowers it back to this value.
     */
    private static final int DEFAULT_POPOVER_BOUNDARY = 30;
    private int popoverContentBoundary = DEFAULT_POPOVER_BOUNDARY;

    /**
     * A queue of elements plus a reusable vertex sink and a lazily created GPU vertex buffer;
     * active is only a flag set by begin and end, and it gates neither add nor flush.
     */
    final class Channel {
        private Channel() {
        }

        private final List<WLElement> queue = new ArrayList<>();
        private final ByteVertexSink sink = new ByteVertexSink();
        private boolean active;
        private WLVertexBuffer vertices;

        boolean isActive() {
            return this.active;
        }

        void begin() {
            this.active = true;
        }

        void end() {
            this.active = false;
        }

        void add(WLElement element) {
            this.queue.add(element);
        }

        /**
         * Drops everything queued without drawing it, and clears the active flag.
         */
        void discardStale() {
            this.queue.clear();
            this.active = false;
        }

        boolean hasQueued() {
            return !this.queue.isEmpty();
        }

        /**
         * An empty queue returns before any GPU work; the finally clears the queue even when
         * rendering throws, so the same elements are not drawn again on the next flush.
         */
        void flush(WLTexture[] targets, @Nullable OverlayBounds bounds) {
            if (this.queue.isEmpty())
                return;
            try {
                render(targets, bounds);
            } finally {
                this.queue.clear();
            }
        }

        private void render(WLTexture[] targets, @Nullable OverlayBounds bounds) {
            // A Group is a run of consecutive elements that share batch kind, texture and scissor;
            // Built records where that run's vertices landed in the sink and how many there are.
            record Group(WLElementKind kind, @Nullable WLTexture texture, @Nullable WLRect scissor, List<WLElement> items) {
            }
            record Built(Group group, int vertexCount, int byteOffset, int byteLength) {
            }

            List<Group> groups = new ArrayList<>();
            Group current = null;
            // Only adjacent elements merge: a queue of flat A, textured B, flat C makes three
            // groups even though A and C match, so queue order stays draw order.
            for (WLElement item : this.queue) {
                WLElementKind kind = batchKind(item);
                WLRect scissor = item.scissorArea();
                if (current == null || current.kind() != kind
                        || !Objects.equals(current.texture(), item.texture())
                        || !Objects.equals(current.scissor(), scissor)) {
                    current = new Group(kind, item.texture(), scissor, new ArrayList<>());
                    groups.add(current);
                }
                current.items().add(item);
            }

            List<Built> built = new ArrayList<>();
            ByteVertexSink sink = this.sink;
            // The sink is reset and reused; each group sets its vertex format before emitting and
            // notes its starting byte offset, so groups of different formats sit back to back in
            // one buffer.
            sink.reset();
            for (Group group : groups) {
                sink.format(group.kind().format());
                int start = sink.position();
                for (WLElement item : group.items()) {
                    item.emit(sink);
                    // Bounds grow by the top-left and bottom-right corners of each element's box;
                    // elements with no box, or channels flushed with null bounds, add nothing.
                    if (bounds != null) {
                        WLRect box = item.bounds();
                        if (box != null) {
                            bounds.add(box.left(), box.top());
                            bounds.add(box.right(), box.bottom());
                        }
                    }
                }
                // A group that emitted no vertices is dropped, so it costs no pipeline change or
                // draw.
                int vertexCount = sink.finish();
                if (vertexCount == 0)
                    continue;
                built.add(new Built(group, vertexCount, start, sink.position() - start));
            }
            if (built.isEmpty())
                return;

            // Created on the first non-empty flush and kept for the channel's life; each flush
            // maps it at the sink's total size and copies every group in one upload.
            if (this.vertices == null) {
                this.vertices = WLRenderSystem.vertexBuffer("walksylib content stratum verts");
            }
            try (WLMapping map = this.vertices.map(sink.position())) {
                map.data().position(0).put(sink.contents());
            }

            // The z translation of -11000 puts geometry midway through the projection's depth
            // range: near 1000 and far 21000 cover z from -1000 to -21000.
            Matrix4f modelView = new Matrix4f().setTranslation(0.0f, 0.0f, -11000.0f);
            WLTransform transform = WLRenderSystem.transform(modelView);
            int targetHeightPx = WLRenderSystem.targetHeight();
            // guiProjection rewrites the shared buffer, so it runs once per flush, before any pass
            // reads it.
            WLUniformBuffer projection = ContentStratum.this.guiProjection();

            // Each target gets its own pass replaying the same uploaded buffer, so vertices are
            // built once however many targets there are.
            for (WLTexture target : targets) {
                try (WLPass pass = WLRenderSystem.pass(PASS_LABEL, target)) {
                    for (Built b : built) {
                        WLRect sc = b.group().scissor();
                        int[] rect = null;
                        // A scissor that converts to nothing on this target, because it is empty
                        // or lies below the target, skips the whole group rather than drawing it
                        // unclipped; a null scissor draws with scissoring disabled.
                        if (sc != null) {
                            rect = DevicePixels.scissorToRenderPass(sc, targetHeightPx);
                            if (rect == null)
                                continue;
                        }
                        pass.pipeline(pipelineFor(b.group().kind()));
                        pass.uniform("Projection", projection);
                        pass.transforms(transform);
                        // Only kinds reporting textured() bind the group's texture, which all its
                        // elements share because texture is part of the grouping key.
                        if (b.group().kind().textured()) {
                            pass.texture("Sampler0", b.group().texture(), null);
                        }
                        if (rect != null) {
                            pass.scissor(rect[0], rect[1], rect[2], rect[3]);
                        } else {
                            pass.noScissor();
                        }
                        pass.drawQuads(this.vertices, b.byteOffset(), b.byteLength(), b.vertexCount());
                    }
                }
            }
        }
    }

    /**
     * CORNER, CHECKER and INVERT keep their kind whatever the texture; any other untextured
     * element becomes FLAT; a textured element keeps PREMULTIPLIED, GRAYSCALE or ROUNDED_TEXTURED
     * and otherwise becomes TEXTURED. For example, a GRAYSCALE element with a null texture batches
     * as FLAT.
     */
    private static WLElementKind batchKind(WLElement element) {
        WLElementKind kind = element.kind();
        if (kind == WLElementKind.CORNER || kind == WLElementKind.CHECKER || kind == WLElementKind.INVERT) {
            return kind;
        }
        if (element.texture() == null) {
            return WLElementKind.FLAT;
        }
        if (kind == WLElementKind.PREMULTIPLIED || kind == WLElementKind.GRAYSCALE
                || kind == WLElementKind.ROUNDED_TEXTURED) {
            return kind;
        }
        return WLElementKind.TEXTURED;
    }

    /**
     * The switch expression has no default, so a new WLElementKind constant must be mapped here
     * before this compiles.
     */
    private static WLPipeline pipelineFor(WLElementKind kind) {
        WLPipelineSpec spec = switch (kind) {
            case FLAT -> COLOR;
            case INVERT -> INVERT;
            case TEXTURED -> TEXTURED;
            case PREMULTIPLIED -> PREMULTIPLIED;
            case GRAYSCALE -> GRAYSCALE;
            case ROUNDED_TEXTURED -> ROUNDED_TEXTURED;
            case CORNER -> CORNER;
            case CHECKER -> CHECKER;
        };
        return WLRenderSystem.pipeline(spec);
    }

    /**
     * The unprefixed methods all act on the row channel.
     */
    public boolean isActive() {
        return this.row.isActive();
    }

    public void begin() {
        this.row.begin();
    }

    public void end() {
        this.row.end();
    }

    public void add(WLElement element) {
        this.row.add(element);
    }

    /**
     * Row content extends the global content bounds and popover content extends its own bounds;
     * dev, top and direct flush with null and leave bounds untouched.
     */
    public void flush(WLTexture... targets) {
        this.row.flush(targets, WLRenderSystem.contentBounds());
    }

    public boolean hasRowContent() {
        return this.row.hasQueued();
    }

    public boolean hasPopoverContent() {
        return this.popover.hasQueued();
    }

    public boolean isPopoverActive() {
        return this.popover.isActive();
    }

    public void beginPopover() {
        beginPopover(DEFAULT_POPOVER_BOUNDARY);
    }

    /**
     * The boundary is a running maximum: after the default of 30, beginPopover(20) keeps 30 while
     * beginPopover(45) raises it to 45 until discardStale.
     */
    public void beginPopover(int panelLayer) {
        this.popover.begin();
        this.popoverContentBoundary = Math.max(this.popoverContentBoundary, panelLayer);
    }

    public int popoverContentBoundary() {
        return this.popoverContentBoundary;
    }

    public void endPopover() {
        this.popover.end();
    }

    public void addPopover(WLElement element) {
        this.popover.add(element);
    }

    public void flushPopover(WLTexture... targets) {
        this.popover.flush(targets, WLRenderSystem.popoverContentBounds());
    }

    public boolean isDevActive() {
        return this.dev.isActive();
    }

    public void beginDev() {
        this.dev.begin();
    }

    public void endDev() {
        this.dev.end();
    }

    public void addDev(WLElement element) {
        this.dev.add(element);
    }

    public void flushDev(WLTexture target) {
        this.dev.flush(new WLTexture[] { target }, null);
    }

    public boolean isTopActive() {
        return this.top.isActive();
    }

    public void beginTop() {
        this.top.begin();
    }

    public void endTop() {
        this.top.end();
    }

    public void addTop(WLElement element) {
        this.top.add(element);
    }

    public void flushTop(WLTexture target) {
        this.top.flush(new WLTexture[] { target }, null);
    }

    /**
     * The direct channel has no begin or end here; it is only added to, checked and flushed.
     */
    public void addDirect(WLElement element) {
        this.direct.add(element);
    }

    public boolean hasDirect() {
        return this.direct.hasQueued();
    }

    public void flushDirect(WLTexture target) {
        this.direct.flush(new WLTexture[] { target }, null);
    }

    public void discardStale() {
        this.popoverContentBoundary = DEFAULT_POPOVER_BOUNDARY;
        this.row.discardStale();
        this.popover.discardStale();
        this.dev.discardStale();
        this.top.discardStale();
        this.direct.discardStale();
    }

    /**
     * Rewrites the 64-byte buffer, one 4x4 float matrix, on every call with an orthographic
     * projection over the logical GUI size, with y growing downward because top is 0 and bottom is
     * logicalHeight.
     */
    private WLUniformBuffer guiProjection() {
        if (this.projectionUbo == null) {
            this.projectionUbo = WLRenderSystem.uniformBuffer("walksylib content projection", 64);
        }
        Matrix4f proj = new Matrix4f().setOrtho(
                0.0f, DevicePixels.logicalWidth(),
                DevicePixels.logicalHeight(), 0.0f,
                1000.0f, 21000.0f);
        try (WLMapping map = this.projectionUbo.map()) {
            map.writer().putMat4f(proj);
        }
        return this.projectionUbo;
    }
}
