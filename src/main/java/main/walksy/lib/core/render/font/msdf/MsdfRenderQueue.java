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
 * The MSDF text vertex builder. Font classes queue quads via {@link #enqueue}; the {@code mark*Since}
 * calls move everything queued since a mark into the early, content, popover, dev or top slice, and
 * each slice is drawn by its own flush. {@link #flush} draws whatever is left into the main target.
 */
@Environment(EnvType.CLIENT)
public final class MsdfRenderQueue {
	/**
	 * Bytes per vertex. Each glyph is four vertices, so a group's length is glyphs * 4 * 24; for
	 * example, 10 glyphs take 960 bytes.
	 */
	static final int VERTEX_STRIDE = 24;

	record Item(MsdfFont font, String text, Matrix3x2f pose, float x, float y, float size, int color, @Nullable WLRect scissor, @Nullable ContentStretch stretch) {
	}

	private static final List<Item> QUEUE = new ArrayList<>();
	private static final List<Item> EARLY = new ArrayList<>();
	private static final List<Item> CONTENT = new ArrayList<>();
	private static final List<Item> POPOVER = new ArrayList<>();
	private static final List<Item> DEV = new ArrayList<>();
	private static final List<Item> TOP = new ArrayList<>();
	private static final WLVertexBuffer TAIL_VERTS = WLRenderSystem.vertexBuffer("walksylib msdf verts");
	private static final WLVertexBuffer EARLY_VERTS = WLRenderSystem.vertexBuffer("walksylib msdf verts (early)");
	private static final WLVertexBuffer CONTENT_VERTS = WLRenderSystem.vertexBuffer("walksylib msdf verts (content)");
	private static final WLVertexBuffer POPOVER_VERTS = WLRenderSystem.vertexBuffer("walksylib msdf verts (popover)");
	private static final WLVertexBuffer DEV_VERTS = WLRenderSystem.vertexBuffer("walksylib msdf verts (dev)");
	private static final WLVertexBuffer TOP_VERTS = WLRenderSystem.vertexBuffer("walksylib msdf verts (top)");
	private static final Supplier<String> PASS_LABEL = () -> "walksylib msdf text";
	@Nullable
	private static WLUniformBuffer projectionUbo;
	private static final Matrix4f PROJECTION = new Matrix4f();
	private static final Matrix4f MODEL_VIEW = new Matrix4f();

	private MsdfRenderQueue() {
	}

	static void enqueue(MsdfFont font, String text, Matrix3x2f pose, float x, float y, float size, int color, @Nullable WLRect scissor) {
		// The stretch is captured when the item is queued, so a later change to
		// ContentStretch.current() does not affect text that is already queued.
		QUEUE.add(new Item(font, text, pose, x, y, size, color, scissor, ContentStretch.current()));
	}

	/** Routes every item queued since {@code startIndex} into the early-content pass. */
	public static void markEarlySince(int startIndex) {
		if (startIndex >= QUEUE.size()) {
			return;
		}
		// subList is a view, so clearing it removes the moved items from QUEUE while keeping their
		// order. A negative mark is clamped to 0, and a mark at or past the end moves nothing.
		List<Item> slice = QUEUE.subList(Math.max(0, startIndex), QUEUE.size());
		EARLY.addAll(slice);
		slice.clear();
	}

	/** Current queue length, usable as a mark for the {@code mark*Since} calls. */
	public static int queuedCount() {
		return QUEUE.size();
	}

	/** Routes every item queued since {@code startIndex} into the content pass. */
	public static void markContentSince(int startIndex) {
		if (startIndex >= QUEUE.size()) {
			return;
		}
		List<Item> slice = QUEUE.subList(Math.max(0, startIndex), QUEUE.size());
		CONTENT.addAll(slice);
		slice.clear();
	}

	/** Routes every item queued since {@code startIndex} into the popover pass. */
	public static void markPopoverContentSince(int startIndex) {
		if (startIndex >= QUEUE.size()) {
			return;
		}
		List<Item> slice = QUEUE.subList(Math.max(0, startIndex), QUEUE.size());
		POPOVER.addAll(slice);
		slice.clear();
	}

	/** Routes every item queued since {@code startIndex} into the dev-overlay pass. */
	public static void markDevSince(int startIndex) {
		if (startIndex >= QUEUE.size()) {
			return;
		}
		List<Item> slice = QUEUE.subList(Math.max(0, startIndex), QUEUE.size());
		DEV.addAll(slice);
		slice.clear();
	}

	/** Routes every item queued since {@code startIndex} into the top pass. */
	public static void markTopSince(int startIndex) {
		if (startIndex >= QUEUE.size()) {
			return;
		}
		List<Item> slice = QUEUE.subList(Math.max(0, startIndex), QUEUE.size());
		TOP.addAll(slice);
		slice.clear();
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

	/** Renders the early-content pass into {@code contentTarget}. */
	public static void flushEarly(WLTexture contentTarget) {
		render(EARLY, new WLTexture[]{contentTarget}, true, EARLY_VERTS, WLRenderSystem.earlyTextBounds());
	}

	/** Renders the content pass into {@code overlayTarget}. */
	public static void flushContent(WLTexture overlayTarget) {
		render(CONTENT, new WLTexture[]{overlayTarget}, true, CONTENT_VERTS, WLRenderSystem.contentBounds());
	}

	/** Renders the popover pass into {@code overlayTarget}. */
	public static void flushPopoverContent(WLTexture overlayTarget) {
		render(POPOVER, new WLTexture[]{overlayTarget}, true, POPOVER_VERTS, WLRenderSystem.popoverContentBounds());
	}

	/** Renders the still-unflushed queue, including any unflushed slices, into the main target. Clears the queue. */
	public static void flush() {
		// Each addAll(0, ...) prepends, so the final order is popover, content, early, then the
		// rest of the queue. DEV and TOP are not merged here and wait for flushDev and flushTop.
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

	/** Renders the dev-overlay pass into the main target. */
	public static void flushDev() {
		render(DEV, new WLTexture[]{WLRenderSystem.mainTarget()}, true, DEV_VERTS, null);
	}

	/** Renders the top pass into the main target. */
	public static void flushTop() {
		render(TOP, new WLTexture[]{WLRenderSystem.mainTarget()}, true, TOP_VERTS, null);
	}

	/** GUI-scaled ortho projection over the logical screen size. */
	static WLUniformBuffer guiProjection() {
		if (projectionUbo == null) {
			projectionUbo = WLRenderSystem.uniformBuffer("walksylib text projection", 64);
		}
		// The Y axis is flipped (top 0, bottom logical height), so y grows downward. The depth
		// range 1000..21000 contains the -11000 model-view translation used in render.
		Matrix4f projection = PROJECTION.setOrtho(0.0F, DevicePixels.logicalWidth(), DevicePixels.logicalHeight(), 0.0F, 1000.0F, 21000.0F);
		try (WLMapping mapping = projectionUbo.map()) {
			mapping.writer().putMat4f(projection);
		}
		return projectionUbo;
	}

	/**
	 * Builds one slot's quads into a single MSDF quad buffer region, grouped by font and scissor, then
	 * issues a pass per target. {@code ownProjection} binds the GUI-scaled ortho instead of the default
	 * uniforms; {@code bounds} is passed on to the vertex builder (null = none).
	 */
	private static void render(List<Item> queue, WLTexture[] targets, boolean ownProjection, WLVertexBuffer vertexSlot, @Nullable OverlayBounds bounds) {
		if (queue.isEmpty()) {
			return;
		}

		// A LinkedHashMap keeps groups in the order their keys first appear. A later item with an
		// earlier key joins that earlier bucket, so draw order follows groups rather than strict
		// queue order.
		Map<GroupKey, List<Item>> byFont = new LinkedHashMap<>();
		GroupKey key = null;
		List<Item> bucket = null;
		for (Item item : queue) {
			// The cached key and bucket skip the map lookup while consecutive items share a font
			// (compared by identity) and an equal scissor.
			if (bucket == null || key.font() != item.font() || !Objects.equals(key.scissor(), item.scissor())) {
				key = new GroupKey(item.font(), item.scissor());
				bucket = byFont.computeIfAbsent(key, k -> new ArrayList<>());
			}
			bucket.add(item);
		}

		// This z offset places text inside the ortho depth range set in guiProjection.
		Matrix4f modelView = MODEL_VIEW.setTranslation(0.0F, 0.0F, -11000.0F);
		WLTransform transform = WLRenderSystem.transform(modelView);

		record Group(MsdfFont font, @Nullable WLRect scissor, List<Item> items, int totalGlyphs, int byteOffset, int byteLength) {
		}
		List<Group> groups = new ArrayList<>();
		int totalBytes = 0;
		for (Map.Entry<GroupKey, List<Item>> entry : byFont.entrySet()) {
			MsdfFont font = entry.getKey().font();
			List<Item> items = entry.getValue();
			int totalGlyphs = 0;
			for (Item item : items) {
				totalGlyphs += font.countRenderable(item.text());
			}
			// A group with no renderable glyphs gets no byte range and no draw.
			if (totalGlyphs == 0) {
				continue;
			}
			int byteLength = totalGlyphs * 4 * VERTEX_STRIDE;
			groups.add(new Group(font, entry.getKey().scissor(), items, totalGlyphs, totalBytes, byteLength));
			// Groups are packed back to back. For example, a 3-glyph group gets offset 0 and
			// length 288, and the next group starts at 288.
			totalBytes += byteLength;
		}
		// The queue is cleared even when nothing is drawn, so items are never carried into the
		// next flush.
		if (groups.isEmpty()) {
			queue.clear();
			return;
		}
		try (WLMapping map = vertexSlot.map(totalBytes)) {
			ByteBuffer buf = map.data();
			buf.order(ByteOrder.nativeOrder());
			for (Group group : groups) {
				// Each group is written from its own offset, matching the byteOffset that
				// drawQuads reads below.
				buf.position(group.byteOffset());
				for (Item item : group.items()) {
					group.font().buildVerticesRaw(buf, item.pose(), item.text(), item.size(), item.x(), item.y(), item.color(), bounds, item.stretch());
				}
			}
		}

		// Scissors are converted with the current target height. A null result means the scissor
		// yields no area, so that group is skipped.
		int targetHeightPx = WLRenderSystem.targetHeight();
		// The projection buffer is written once and shared by every target and group.
		WLUniformBuffer projection = ownProjection ? guiProjection() : null;
		for (WLTexture target : targets) {
			try (WLPass pass = WLRenderSystem.pass(PASS_LABEL, target)) {
				for (Group group : groups) {
					int[] rect = null;
					if (group.scissor() != null) {
						rect = DevicePixels.scissorToRenderPass(group.scissor(), targetHeightPx);
						if (rect == null) {
							continue;
						}
					}
					pass.pipeline(MsdfPipeline.get());
					if (ownProjection) {
						pass.uniform("Projection", projection);
					} else {
						pass.defaultUniforms();
					}
					pass.transforms(transform);
					pass.uniform("MsdfParams", group.font().getParamsUbo());
					pass.texture("Sampler0", WLRenderSystem.texture(group.font().getTexture()), WLFilter.LINEAR);
					if (rect != null) {
						pass.scissor(rect[0], rect[1], rect[2], rect[3]);
					} else {
						pass.noScissor();
					}
					// The vertex count is four per glyph and matches the bytes written for the
					// group.
					pass.drawQuads(vertexSlot, group.byteOffset(), group.byteLength(), group.totalGlyphs() * 4);
				}
			}
		}
		// The queue is emptied only after every target has been drawn.
		queue.clear();
	}
}
