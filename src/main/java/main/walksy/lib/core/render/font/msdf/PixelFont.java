package main.walksy.lib.core.render.font.msdf;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;

import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.gui.style.Type;
import main.walksy.lib.core.render.DevicePixels;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/** The vanilla 16x16 ASCII bitmap atlas, cut into pixel-aligned glyph cells for the Minecraft UI style. */
final class PixelFont {
	private static final Identifier SOURCE = Identifier.withDefaultNamespace("textures/font/ascii.png");
	private static final Identifier ATLAS = Identifier.fromNamespaceAndPath("walksylib", "pixel_font/ascii");
	private static final int GRID = 16;
	private static final int BASE_CELL = 8;
	private static final int ASCENT = 7;
	private static final int LINE = 9;
	private static final int FIRST = 32;
	private static final int LAST = 126;
	private static final int SPACE_WIDTH = 3;
	private static final float BODY_SIZE = Type.CAPTION1.size();
	private static final float HEADING_SIZE = Type.HEADLINE.size();

	@Nullable
	private static BitmapFontAtlas atlas;
	@Nullable
	private static DynamicTexture texture;
	private static int textureWidth;
	private static int textureHeight;
	private static int[] widths;
	private static int cell = BASE_CELL;
	private static boolean failed;

	private PixelFont() {
	}

	/**
	 * The integer device scale for a point size: one scale-unit is one rendered pixel. From the heading
	 * size up the scale is at least one step above the body size's scale.
	 */
	private static float pixelScale(float size) {
		// One scale-unit is one rendered pixel per 12 points. For example, with 2 device pixels
		// per logical pixel, size 12 gives scale 2. The scale is never below 1.
		float perPixel = DevicePixels.perLogicalY() / 12.0F;
		int scale = Math.max(1, Math.round(size * perPixel));
		if (size < HEADING_SIZE) {
			return scale;
		}
		// Headings are forced at least one step above the body. For example, if the body rounds to
		// scale 1, a heading gets at least 2.
		return Math.max(scale, Math.max(1, Math.round(BODY_SIZE * perPixel)) + 1);
	}

	/**
	 * The cached atlas, or null when the vanilla glyph texture couldn't be loaded. Loading builds the
	 * padded atlas once (one transparent pixel on each side of every cell) and registers it as a texture.
	 */
	@Nullable
	static BitmapFontAtlas atlas() {
		if (!load()) {
			return null;
		}
		if (atlas == null) {
			// Cells are spaced cell + 2 apart for the padding, and the ascent scales with the
			// cell. A 16-pixel cell gives an ascent of 14.
			atlas = BitmapFontAtlas.pixel(texture, textureWidth, textureHeight, widths, cell, cell + 2, ASCENT * cell / BASE_CELL);
		}
		return atlas;
	}

	/** Layout units per source pixel. */
	static float layoutScale(float size) {
		// This cancels a high-resolution atlas. With a 16-pixel cell, each source pixel counts as
		// half a base pixel.
		return pixelScale(size) * BASE_CELL / cell;
	}

	/** Laid-out width of {@code text}, with the ellipsis as three dots. */
	static float width(BitmapFontAtlas atlas, String text, float size) {
		return atlas.width(normalize(text)) * layoutScale(size);
	}

	/** One scale-unit in logical pixels. */
	static float unit(float size) {
		return pixelScale(size) / DevicePixels.perLogicalY();
	}

	static float height(float size) {
		return LINE * unit(size);
	}

	static float ascent(float size) {
		return ASCENT * unit(size);
	}

	/** The drop shadow offset in logical pixels, a whole number of device pixels. */
	static float shadowOffset(float size) {
		return Math.max(1, Math.round(size * DevicePixels.perLogicalY() / 12.0F)) / DevicePixels.perLogicalY();
	}

	/** The drop shadow's color: the same alpha with the RGB at a quarter brightness. */
	static int shadowColor(int color) {
		// The shift quarters each channel. The 0x3F mask drops bits shifted in from the
		// neighbouring channel and from alpha, so 0xFFFFFFFF becomes 0xFF3F3F3F.
		return (color & 0xff000000) | ((color >> 2) & 0x3F3F3F);
	}

	/** Spells the ellipsis (U+2026) as three dots, which the font has. */
	static String normalize(String text) {
		return text.indexOf('…') < 0 ? text : text.replace("…", "...");
	}

	private static boolean load() {
		// The texture is set only after a successful load. The failed flag stops retries and
		// repeated error logs.
		if (texture != null) {
			return true;
		}
		if (failed) {
			return false;
		}
		try {
			try (InputStream stream = Minecraft.getInstance().getResourceManager().open(SOURCE)) {
				NativeImage source = NativeImage.read(stream);
				int w = source.getWidth();
				int h = source.getHeight();
				// The cell size follows the source width, so a 128-pixel image gives 8 and a
				// 256-pixel image gives 16.
				cell = Math.max(1, w / GRID);
				int stride = cell + 2;
				int rows = h / cell;
				NativeImage out = new NativeImage(NativeImage.Format.RGBA, GRID * stride, rows * stride, true);
				for (int y = 0; y < rows * cell; y++) {
					for (int x = 0; x < GRID * cell; x++) {
						int alpha = source.getPixel(x, y) >>> 24 & 0xFF;
						// copy each cell into its padded slot, the source alpha as an opaque grey value
						out.setPixel(x / cell * stride + 1 + x % cell, y / cell * stride + 1 + y % cell, 0xFF000000 | alpha << 16 | alpha << 8 | alpha);
					}
				}
				int[] measured = new int[LAST + 1];
				for (int code = 0; code <= LAST; code++) {
					// Codes below 32 get -1. Space has a fixed width scaled to the cell, so a
					// 16-pixel cell gives 6.
					measured[code] = code < FIRST ? -1 : code == ' ' ? SPACE_WIDTH * cell / BASE_CELL : columnWidth(source, code, w, h);
				}
				source.close();
				textureWidth = out.getWidth();
				textureHeight = out.getHeight();
				widths = measured;
				texture = new DynamicTexture(out::toString, out);
				Minecraft.getInstance().getTextureManager().register(ATLAS, texture);
				return true;
			}
		} catch (Exception e) {
			failed = true;
			WalksyLib.getLogger().err("Could not load the Minecraft font for the Minecraft UI style: " + e.getMessage());
			return false;
		}
	}

	/** Advance width: last opaque column + 1, 0 for an empty cell, -1 when the cell lies outside the image. */
	private static int columnWidth(NativeImage source, int code, int w, int h) {
		int cellX = code % GRID * cell;
		int cellY = code / GRID * cell;
		// An atlas too short for this code gives -1 instead of reading past the image.
		if (cellX + cell > w || cellY + cell > h) {
			return -1;
		}
		for (int col = cell - 1; col >= 0; col--) {
			for (int row = 0; row < cell; row++) {
				if ((source.getPixel(cellX + col, cellY + row) >>> 24 & 0xFF) != 0) {
					return col + 1;
				}
			}
		}
		return 0;
	}
}
