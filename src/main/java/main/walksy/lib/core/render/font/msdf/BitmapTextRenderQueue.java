/*
 * Collects text draws in a shared static queue and draws them later in batches. Callers save the
 * queued count, draw, and then pass that count to a mark method, which moves everything queued
 * after it into the early, content, popover, dev or top bucket. Each bucket is drawn by its own
 * flush method. render groups the items, maps one vertex buffer sized for all renderable glyphs,
 * writes each group's quads at its own byte offset, issues one quad draw per group, and then
 * clears the list. flush first puts the early, content and popover buckets in front of the main
 * queue, so anything they still hold reaches the main target.
 */
package main.walksy.lib.core.render.font.msdf;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import main.walksy.lib.core.render.ContentStretch;
import main.walksy.lib.core.render.DevicePixels;
import main.walksy.lib.core.render.OverlayBounds;
import main.walksy.lib.core.render.WLRenderSystem;
import main.walksy.lib.core.render.element.WLRect;
import main.walksy.lib.core.render.gpu.WLFilter;
import main.walksy.lib.core.render.gpu.WLMapping;
import main.walksy.lib.core.render.gpu.WLPass;
import main.walksy.lib.core.render.gpu.WLTexture;
import main.walksy.lib.core.render.gpu.WLTransform;
import main.walksy.lib.core.render.gpu.WLUniformBuffer;
import main.walksy.lib.core.render.gpu.WLVertexBuffer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2f;
import org.joml.Matrix4f;

/**
 * Deferred queue for bitmap-atlas text, drawn with {@link BitmapTextPipeline}. Queued text can be
 * moved into separate layers (early, content, popover, dev, top) that are flushed on their own,
 * like {@link MsdfRenderQueue}.
 */
@Environment(EnvType.CLIENT)
public final class BitmapTextRenderQueue {

    /**
     * Reused model-view matrix: render sets only its translation, so its other entries keep
     * whatever they already held.
     */
    private static final Matrix4f MODEL_VIEW = new Matrix4f();

    /**
     * Items enqueued since the last flush; the mark methods cut tails out of it, and flush draws
     * whatever is left.
     */
    private static final List<Item> QUEUE = new ArrayList<>();

    /**
     * Deferred-flush buckets.
     */
    private static final List<Item> EARLY = new ArrayList<>();
    private static final List<Item> CONTENT = new ArrayList<>();
    private static final List<Item> POPOVER = new ArrayList<>();
    private static final List<Item> DEV = new ArrayList<>();
    private static final List<Item> TOP = new ArrayList<>();

    /**
     * Each list has its own vertex buffer, so each flush maps and draws from a buffer no other
     * list writes.
     */
    private static final WLVertexBuffer TAIL_VERTS = WLRenderSystem.vertexBuffer("walksylib bitmap text verts");
    private static final WLVertexBuffer EARLY_VERTS = WLRenderSystem.vertexBuffer("walksylib bitmap text verts (early)");
    private static final WLVertexBuffer CONTENT_VERTS = WLRenderSystem.vertexBuffer("walksylib bitmap text verts (content)");
    private static final WLVertexBuffer POPOVER_VERTS = WLRenderSystem.vertexBuffer("walksylib bitmap text verts (popover)");
    private static final WLVertexBuffer DEV_VERTS = WLRenderSystem.vertexBuffer("walksylib bitmap text verts (dev)");
    private static final WLVertexBuffer TOP_VERTS = WLRenderSystem.vertexBuffer("walksylib bitmap text verts (top)");

    private static final Supplier<String> PASS_LABEL = () -> "walksylib bitmap text";

    /**
     * One queued draw; stretch and snap are captured when it is enqueued, so motion or stretch
     * state that changes before the flush does not affect it.
     */
    private record Item(BitmapFontAtlas atlas, float layoutScale, String text, Matrix3x2f pose,
                        float x, float y, int color, @Nullable WLRect scissor,
                        @Nullable ContentStretch stretch, boolean snap) {
    }

    private BitmapTextRenderQueue() {
    }

    /**
     * Appends to the main queue in call order, which sets the draw order within a group.
     */
    static void enqueue(BitmapFontAtlas atlas, float layoutScale, String text, Matrix3x2f pose,
                        float x, float y, int color, @Nullable WLRect scissor) {
        // Pixel fonts snap only at axis-aligned transforms; other fonts snap when unscaled and
        // not in motion.
        boolean snap = atlas.pixelArt()
                ? DevicePixels.isAxisAligned(pose)
                : !WLRenderSystem.inMotion() && DevicePixels.isUnscaled(pose);
        QUEUE.add(new Item(atlas, layoutScale, text, pose, x, y, color, scissor,
                ContentStretch.current(), snap));
    }

    /**
     * Moves every item at index mark or later into the early bucket, keeping their order; a mark
     * at or past the size does nothing, and a negative mark moves the whole queue. Example: with 5
     * queued and mark 3, items 3 and 4 move and 3 stay.
     */
    public static void markEarlySince(int mark) {
        if (mark >= QUEUE.size()) return;
        List<Item> tail = QUEUE.subList(Math.max(0, mark), QUEUE.size());
        EARLY.addAll(tail);
        // Clearing the subList view removes those items from QUEUE itself.
        tail.clear();
    }

    /**
     * Callers save this before drawing and pass it to a mark method to move everything queued
     * after it.
     */
    public static int queuedCount() {
        return QUEUE.size();
    }

    /**
     * Same tail move as markEarlySince, into the content bucket.
     */
    public static void markContentSince(int mark) {
        if (mark >= QUEUE.size()) return;
        List<Item> tail = QUEUE.subList(Math.max(0, mark), QUEUE.size());
        CONTENT.addAll(tail);
        tail.clear();
    }

    /**
     * Same tail move as markEarlySince, into the popover bucket.
     */
    public static void markPopoverContentSince(int mark) {
        if (mark >= QUEUE.size()) return;
        List<Item> tail = QUEUE.subList(Math.max(0, mark), QUEUE.size());
        POPOVER.addAll(tail);
        tail.clear();
    }

    /**
     * Same tail move as markEarlySince, into the dev bucket.
     */
    public static void markDevSince(int mark) {
        if (mark >= QUEUE.size()) return;
        List<Item> tail = QUEUE.subList(Math.max(0, mark), QUEUE.size());
        DEV.addAll(tail);
        tail.clear();
    }

    /**
     * Same tail move as markEarlySince, into the top bucket.
     */
    public static void markTopSince(int mark) {
        if (mark >= QUEUE.size()) return;
        List<Item> tail = QUEUE.subList(Math.max(0, mark), QUEUE.size());
        TOP.addAll(tail);
        tail.clear();
    }

    public static boolean hasEarly() {
        return !EARLY.isEmpty();
    }

    public static boolean hasContent() {
        return !CONTENT.isEmpty();
    }

    public static boolean hasPopoverContent() {
        return !POPOVER.isEmpty();
    }

    /**
     * Draws only the early bucket into the given target and passes the early-text bounds to the
     * vertex builder.
     */
    public static void flushEarly(WLTexture target) {
        render(EARLY, new WLTexture[]{target}, true, EARLY_VERTS, WLRenderSystem.earlyTextBounds());
    }

    public static void flushContent(WLTexture overlay) {
        render(CONTENT, new WLTexture[]{overlay}, true, CONTENT_VERTS, WLRenderSystem.contentBounds());
    }

    public static void flushPopoverContent(WLTexture overlay) {
        render(POPOVER, new WLTexture[]{overlay}, true, POPOVER_VERTS, WLRenderSystem.popoverContentBounds());
    }

    /**
     * Each addAll(0, ...) inserts at the front, so the final order is popover, content, early,
     * then the main queue; buckets that were already flushed are empty and add nothing.
     */
    public static void flush() {
        if (!EARLY.isEmpty()) {
            QUEUE.addAll(0, EARLY);
            EARLY.clear();
        }
        if (!CONTENT.isEmpty()) {
            QUEUE.addAll(0, CONTENT);
            CONTENT.clear();
        }
        if (!POPOVER.isEmpty()) {
            QUEUE.addAll(0, POPOVER);
            POPOVER.clear();
        }
        render(QUEUE, new WLTexture[]{WLRenderSystem.mainTarget()}, true, TAIL_VERTS, null);
    }

    /**
     * flush never merges DEV or TOP, so they are drawn only when their own flush is called.
     */
    public static void flushDev() {
        render(DEV, new WLTexture[]{WLRenderSystem.mainTarget()}, true, DEV_VERTS, null);
    }

    public static void flushTop() {
        render(TOP, new WLTexture[]{WLRenderSystem.mainTarget()}, true, TOP_VERTS, null);
    }

    /**
     * Draws the list and then empties it. Every caller passes ownProjection true, so the GUI
     * projection from MsdfRenderQueue is bound; bounds is null for the main, dev and top lists.
     */
    private static void render(List<Item> queue, WLTexture[] targets,
                               boolean ownProjection, WLVertexBuffer vertexSlot, @Nullable OverlayBounds bounds) {
        if (queue.isEmpty()) return;

        // Group items by atlas, scissor, stretched-ness and filtering so each group is one draw.
        record GroupKey(BitmapFontAtlas atlas, @Nullable WLRect scissor, boolean stretched, boolean smooth) {
        }
        // LinkedHashMap keeps groups in first-seen order. A key that returns after other items
        // joins its earlier bucket: for items A, B, A the two A items draw before B.
        Map<GroupKey, List<Item>> byAtlas = new LinkedHashMap<>();
        GroupKey key = null;
        List<Item> bucket = null;
        for (Item item : queue) {
            boolean stretched = item.stretch() != null;
            // A pixel-art atlas turns smooth when layoutScale is not a whole number (1.5 is
            // smooth, 2.0 is not); other atlases turn smooth whenever the item isn't snapped.
            boolean smooth = item.atlas().pixelArt()
                    ? java.lang.Math.abs(item.layoutScale() - java.lang.Math.round(item.layoutScale())) > 0.0001f
                    : !item.snap();
            // The key is rebuilt only when an item differs from the previous one, so a run of
            // alike items skips the map lookup.
            if (bucket == null || key.atlas() != item.atlas() || key.stretched() != stretched
                    || key.smooth() != smooth || !Objects.equals(key.scissor(), item.scissor())) {
                key = new GroupKey(item.atlas(), item.scissor(), stretched, smooth);
                bucket = byAtlas.computeIfAbsent(key, k -> new ArrayList<>());
            }
            bucket.add(item);
        }

        // Every group shares this transform, which places all text at z = -11000.
        Matrix4f modelView = MODEL_VIEW.setTranslation(0f, 0f, -11000f);
        WLTransform transform = WLRenderSystem.transform(modelView);

        record Group(BitmapFontAtlas atlas, @Nullable WLRect scissor, boolean stretched, boolean smooth,
                     List<Item> items, int totalGlyphs, int byteOffset, int byteLength) {
        }

        List<Group> groups = new ArrayList<>();
        int totalBytes = 0;
        for (Map.Entry<GroupKey, List<Item>> entry : byAtlas.entrySet()) {
            BitmapFontAtlas atlas = entry.getKey().atlas();
            List<Item> items = entry.getValue();
            int totalGlyphs = 0;
            for (Item it : items) {
                // Only renderable glyphs are counted. The vertex builder must write exactly this
                // many quads for each item, because the next group's byte offset is derived from
                // this count.
                totalGlyphs += atlas.countRenderable(it.text());
            }
            // Groups with no renderable glyphs get no byte range and no draw call.
            if (totalGlyphs == 0) continue;

            // 4 vertices per glyph, 24 bytes per vertex
            int byteLength = totalGlyphs * 4 * 24;
            groups.add(new Group(atlas, entry.getKey().scissor(), entry.getKey().stretched(), entry.getKey().smooth(), items, totalGlyphs, totalBytes, byteLength));
            totalBytes += byteLength;
        }
        // The list is emptied even when nothing is drawn, so its items don't carry over into the
        // next flush.
        if (groups.isEmpty()) {
            queue.clear();
            return;
        }

        // One mapping covers every group, and the try block unmaps it before any pass reads the
        // buffer.
        try (WLMapping map = vertexSlot.map(totalBytes)) {
            ByteBuffer buf = map.data();
            buf.order(ByteOrder.nativeOrder());
            for (Group group : groups) {
                // Seeking to the precomputed offset keeps each group inside its own range, even if
                // the previous group wrote fewer bytes than planned.
                buf.position(group.byteOffset());
                for (Item item : group.items()) {
                    group.atlas().buildVerticesRaw(buf, item.pose(), item.text(), item.x(), item.y(), item.color(),
                            bounds, item.layoutScale(), item.stretch(), item.snap());
                }
            }
        }

        int targetHeightPx = WLRenderSystem.targetHeight();
        WLUniformBuffer projection = ownProjection ? MsdfRenderQueue.guiProjection() : null;

        for (WLTexture target : targets) {
            try (WLPass pass = WLRenderSystem.pass(PASS_LABEL, target)) {
                for (Group group : groups) {
                    int[] rect = null;
                    if (group.scissor() != null) {
                        // When the conversion returns null, the group is skipped for this target.
                        rect = DevicePixels.scissorToRenderPass(group.scissor(), targetHeightPx);
                        if (rect == null) continue;
                    }
                    // Pixel-art atlases use the pixel pipeline, otherwise the stretched or plain one.
                    // Sampling is nearest unless the group is smooth, or stretched non-pixel-art text.
                    pass.pipeline(group.atlas().pixelArt() ? BitmapTextPipeline.pixel()
                            : group.stretched() ? BitmapTextPipeline.stretched() : BitmapTextPipeline.get());
                    if (ownProjection) {
                        pass.uniform("Projection", projection);
                    } else {
                        pass.defaultUniforms();
                    }
                    pass.transforms(transform);
                    pass.texture("Sampler0", WLRenderSystem.texture(group.atlas().texture()),
                            group.smooth() || !group.atlas().pixelArt() && group.stretched() ? WLFilter.LINEAR : WLFilter.NEAREST);
                    if (rect != null) {
                        pass.scissor(rect[0], rect[1], rect[2], rect[3]);
                    } else {
                        pass.noScissor();
                    }
                    // Four vertices per glyph, matching the byte length computed above.
                    pass.drawQuads(vertexSlot, group.byteOffset(), group.byteLength(), group.totalGlyphs() * 4);
                }
            }
        }

        // Clearing after the draw means each item is drawn once per flush call.
        queue.clear();
    }
}
