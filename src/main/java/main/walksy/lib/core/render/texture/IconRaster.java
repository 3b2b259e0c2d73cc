package main.walksy.lib.core.render.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.render.DevicePixels;
import main.walksy.lib.core.render.WLGraphics2D;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

/**
 * Draws {@link Icons.Icon}s from pre-scaled, pre-rotated raster copies registered as dynamic
 * textures, so axis-aligned draws at quarter-turn rotations sample a texture already at the
 * target pixel size.
 */
final class IconRaster {

	/**
	 * Decoded sources stay cached for the session and are never closed, so every icon drawn
	 * through this class keeps its image in memory.
	 */
	private static final Map<Identifier, NativeImage> SOURCES = new HashMap<>();
	/**
	 * An id that failed once is never read again, so a broken icon logs one error and then always
	 * falls back.
	 */
	private static final Set<Identifier> FAILED = new HashSet<>();
	/**
	 * Each distinct pixel size and rotation registers its own texture, and entries are never
	 * evicted.
	 */
	private static final Map<Key, Identifier> VARIANTS = new HashMap<>();
	// Variants are keyed by source, target pixel size and rotation
	private record Key(Identifier source, int widthPx, int heightPx, int quarterTurns) {}

	// A pose scale below this on either axis is left to the caller's fallback path.
	private static final float MIN_POSE_SCALE = 0.5f;

	private IconRaster() {}

	static boolean extract(Icons.Icon icon, WLGraphics2D graphics, float x, float y, float size, int color, int quarterTurns) {
		return extract(icon, graphics, x, y, size, color, quarterTurns, false);
	}

	/** Like {@link #extract}, but {@code (cx, cy)} is the icon's centre rather than its top-left
	 * corner. */
	static boolean extractCentered(Icons.Icon icon, WLGraphics2D graphics, float cx, float cy, float size, int color, int quarterTurns) {
		return extract(icon, graphics, cx, cy, size, color, quarterTurns, true);
	}

	private static boolean extract(Icons.Icon icon, WLGraphics2D graphics, float x, float y, float size, int color, int quarterTurns, boolean centred) {
		var pose = graphics.pose();
		// Raster copies only cover axis-aligned poses scaled at least 0.5 on both axes; returning
		// false sends the caller to the pose path.
		if (!DevicePixels.isAxisAligned(pose)
				|| Math.abs(pose.m00()) < MIN_POSE_SCALE
				|| Math.abs(pose.m11()) < MIN_POSE_SCALE)
			return false;

		NativeImage source = source(icon.id());
		if (source == null) return false;

		// Target size in framebuffer pixels: GUI units to device pixels times the pose's axis scale
		float poseAxisScaleX = DevicePixels.isAxisAligned(pose) && pose.m00() != 0f ? Math.abs(pose.m00()) : 1f;
		float poseAxisScaleY = DevicePixels.isAxisAligned(pose) && pose.m11() != 0f ? Math.abs(pose.m11()) : 1f;
		float scaleX = DevicePixels.perLogicalX() * poseAxisScaleX;
		float scaleY = DevicePixels.perLogicalY() * poseAxisScaleY;
		// Rounded and kept at 1 or more so the image is never zero-sized. For example, size 10.3
		// at a device scale of 1.5 gives 15.45, which rounds to 15.
		int widthPx = Math.max(1, Math.round(size * scaleX));
		int heightPx = Math.max(1, Math.round(size * scaleY));

		Identifier variant = VARIANTS.computeIfAbsent(
				new Key(icon.id(), widthPx, heightPx, quarterTurns),
				key -> build(source, key));
		if (variant == null) return false;

		// Resolve the pixel size back to GUI units and snap the corner to the pixel grid
		float drawW = widthPx / scaleX;
		float drawH = heightPx / scaleY;
		// Centring uses the rounded size, so the icon stays centred on (cx, cy) after rounding.
		float x0 = DevicePixels.snapX(centred ? x - drawW / 2f : x, pose);
		float y0 = DevicePixels.snapY(centred ? y - drawH / 2f : y, pose);
		// The variant is exactly widthPx by heightPx, so the full 0..1 UV range maps one texel to
		// one device pixel.
		graphics.blitUv(variant, x0, y0, drawW, drawH, 0f, 0f, 1f, 1f, color);
		return true;
	}

	private static NativeImage source(Identifier id) {
		if (FAILED.contains(id)) return null;
		NativeImage cached = SOURCES.get(id);
		if (cached != null) return cached;
		try {
			// The stream is closed here, but the decoded image is kept in SOURCES.
			try (InputStream stream = Minecraft.getInstance().getResourceManager().open(id)) {
				NativeImage image = NativeImage.read(stream);
				SOURCES.put(id, image);
				return image;
			}
		} catch (IOException | RuntimeException e) {
			FAILED.add(id);
			WalksyLib.getLogger().err("Could not read icon " + id + ": " + e.getMessage());
			return null;
		}
	}

	private static Identifier build(NativeImage source, Key key) {
		// Quarter turns swap the target axes, so resample at the pre-rotation size then rotate.
		boolean swapped = key.quarterTurns() == 1 || key.quarterTurns() == 3;
		int scaledW = swapped ? key.heightPx() : key.widthPx();
		int scaledH = swapped ? key.widthPx() : key.heightPx();
		NativeImage scaled = resample(source, scaledW, scaledH);
		NativeImage finalImage = rotate(scaled, key.quarterTurns());
		// rotate returns its input for zero turns; closing it then would free the image being
		// registered.
		if (finalImage != scaled) scaled.close();

		// Texture name derived from the source path, pixel size and rotation
		Identifier id = Identifier.fromNamespaceAndPath("walksylib",
				"icon_raster/" + key.source().getPath().replace('/', '_').replace(".png", "")
						+ "_" + key.widthPx() + "x" + key.heightPx() + "_r" + key.quarterTurns());
		// finalImage is not closed here; the registered texture holds it.
		Minecraft.getInstance().getTextureManager().register(id,
				new DynamicTexture(finalImage::toString, finalImage));
		return id;
	}

	/**
	 * Filters the source onto the target size: when both axes shrink, each target pixel averages
	 * the source area it covers; otherwise the source is sampled bilinearly. Colour is weighted by
	 * alpha.
	 */
	private static NativeImage resample(NativeImage source, int targetW, int targetH) {
		int srcW = source.getWidth();
		int srcH = source.getHeight();
		NativeImage out = new NativeImage(NativeImage.Format.RGBA, targetW, targetH, true);
		// Box averaging runs only when both axes strictly shrink. Otherwise bilinear filtering
		// handles both axes.
		if (targetW >= srcW || targetH >= srcH) {
			bilinear(source, out);
			return out;
		}
		// For example, 48 to 20 gives 2.4. Target pixel 0 covers [0, 2.4): columns 0 and 1 at full
		// weight and column 2 at 0.4.
		float scaleX = (float) srcW / targetW;
		float scaleY = (float) srcH / targetH;
		for (int dy = 0; dy < targetH; dy++) {
			float y0 = dy * scaleY;
			float y1 = y0 + scaleY;
			int sy0 = (int) Math.floor(y0);
			// Capped because float error can push the ceiling past the last row.
			int sy1 = Math.min(srcH, (int) Math.ceil(y1));
			for (int dx = 0; dx < targetW; dx++) {
				float x0 = dx * scaleX;
				float x1 = x0 + scaleX;
				int sx0 = (int) Math.floor(x0);
				int sx1 = Math.min(srcW, (int) Math.ceil(x1));
				double weightSum = 0;
				double alphaSum = 0;
				double rSum = 0;
				double gSum = 0;
				double bSum = 0;
				for (int sy = sy0; sy < sy1; sy++) {
					// Overlap of pixel row [sy, sy+1) with [y0, y1)
					double wy = Math.min(y1, sy + 1) - Math.max(y0, sy);
					if (wy <= 0) continue;
					for (int sx = sx0; sx < sx1; sx++) {
						double wx = Math.min(x1, sx + 1) - Math.max(x0, sx);
						if (wx <= 0) continue;
						double w = wx * wy;
						int argb = source.getPixel(sx, sy);
						int a = (argb >>> 24) & 0xFF;
						weightSum += w;
						alphaSum += w * a;
						// Colour is accumulated weighted by alpha and divided by alphaSum in pack,
						// so transparent texels add no colour at edges.
						rSum += w * a * ((argb >> 16) & 0xFF);
						gSum += w * a * ((argb >> 8) & 0xFF);
						bSum += w * a * (argb & 0xFF);
					}
				}
				out.setPixel(dx, dy, pack(weightSum, alphaSum, rSum, gSum, bSum));
			}
		}
		return out;
	}

	/**
	 * Resamples bilinearly at the target's pixel centres, so at identity size the source is
	 * reproduced exactly.
	 */
	private static void bilinear(NativeImage source, NativeImage out) {
		int srcW = source.getWidth();
		int srcH = source.getHeight();
		int targetW = out.getWidth();
		int targetH = out.getHeight();
		for (int dy = 0; dy < targetH; dy++) {
			// Map the target pixel centre back into source pixel-centre coordinates
			float fy = (dy + 0.5f) * srcH / targetH - 0.5f;
			int y0 = (int) Math.floor(fy);
			float ty = fy - y0;
			for (int dx = 0; dx < targetW; dx++) {
				float fx = (dx + 0.5f) * srcW / targetW - 0.5f;
				int x0 = (int) Math.floor(fx);
				float tx = fx - x0;
				double weightSum = 0;
				double alphaSum = 0;
				double rSum = 0;
				double gSum = 0;
				double bSum = 0;
				for (int oy = 0; oy <= 1; oy++) {
					// Out-of-range taps repeat the edge row or column.
					int sy = clamp(y0 + oy, srcH);
					double wy = oy == 0 ? 1f - ty : ty;
					for (int ox = 0; ox <= 1; ox++) {
						int sx = clamp(x0 + ox, srcW);
						double w = wy * (ox == 0 ? 1f - tx : tx);
						if (w <= 0) continue;
						int argb = source.getPixel(sx, sy);
						int a = (argb >>> 24) & 0xFF;
						weightSum += w;
						alphaSum += w * a;
						rSum += w * a * ((argb >> 16) & 0xFF);
						gSum += w * a * ((argb >> 8) & 0xFF);
						bSum += w * a * (argb & 0xFF);
					}
				}
				out.setPixel(dx, dy, pack(weightSum, alphaSum, rSum, gSum, bSum));
			}
		}
	}

	private static int pack(double weightSum, double alphaSum, double rSum, double gSum, double bSum) {
		// No coverage gives a fully transparent pixel.
		if (weightSum <= 0) return 0;
		int a = (int) Math.round(alphaSum / weightSum);
		int r, g, b;
		// When every sample is fully transparent, RGB is set to white and alpha is 0.
		if (alphaSum <= 0) {
			r = 255;
			g = 255;
			b = 255;
		} else {
			r = (int) Math.round(rSum / alphaSum);
			g = (int) Math.round(gSum / alphaSum);
			b = (int) Math.round(bSum / alphaSum);
		}
		return (clampByte(a) << 24) | (clampByte(r) << 16) | (clampByte(g) << 8) | clampByte(b);
	}

	/**
	 * Expects 0 to 3. Any other nonzero value takes the default branch, which is the three-turn
	 * case. Turns are clockwise on screen, with y pointing down.
	 */
	private static NativeImage rotate(NativeImage image, int quarterTurns) {
		if (quarterTurns == 0) return image;
		int w = image.getWidth();
		int h = image.getHeight();
		boolean swapped = quarterTurns == 1 || quarterTurns == 3;
		NativeImage out = new NativeImage(NativeImage.Format.RGBA, swapped ? h : w, swapped ? w : h, true);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int argb = image.getPixel(x, y);
				switch (quarterTurns) {
					// For one turn, the top-left pixel (0, 0) moves to the top-right corner (h-1,
					// 0).
					case 1 -> out.setPixel(h - 1 - y, x, argb);
					case 2 -> out.setPixel(w - 1 - x, h - 1 - y, argb);
					default -> out.setPixel(y, w - 1 - x, argb);
				}
			}
		}
		return out;
	}

	/**
	 * Clamps v to [0, size-1].
	 */
	private static int clamp(int v, int size) {
		return Math.max(0, Math.min(size - 1, v));
	}

	private static int clampByte(int v) {
		return Math.max(0, Math.min(255, v));
	}
}
