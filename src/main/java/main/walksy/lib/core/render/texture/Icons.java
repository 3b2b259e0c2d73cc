package main.walksy.lib.core.render.texture;

import main.walksy.lib.core.gui.style.UiStyle;
import main.walksy.lib.core.render.DevicePixels;
import main.walksy.lib.core.render.WLGraphics2D;

import net.minecraft.resources.Identifier;

/**
 * The library's icon set, addressed by role. Icons are tinted and scaled at draw time.
 */
public final class Icons {

	/** Side length in pixels of the pixel-art icon variants. */
	private static final int PIXEL_GRID = 12;

	/**
	 * pixelated() and pixelId() rely on this namespace and the "gui/icon/" prefix.
	 */
	private static Identifier id(String name) {
		return Identifier.fromNamespaceAndPath("walksylib", "gui/icon/" + name + ".png");
	}

	/** The magnifying-glass search icon. */
	public static final Icon SEARCH = new Icon(id("search"), 48);
	/** A chevron glyph. */
	public static final Icon CHEVRON = new Icon(id("chevron"), 48);
	/** A plus glyph. */
	public static final Icon PLUS = new Icon(id("plus"), 48);
	/** A minus glyph. */
	public static final Icon MINUS = new Icon(id("minus"), 48);
	/** A pulse glyph. */
	public static final Icon PULSE = new Icon(id("pulse"), 48);
	/** A copy glyph. */
	public static final Icon COPY = new Icon(id("copy"), 48);
	/** A paste glyph. */
	public static final Icon PASTE = new Icon(id("paste"), 48);
	/** A team glyph. */
	public static final Icon TEAM = new Icon(id("team"), 48);
	/** The appearance glyph. */
	public static final Icon APPEARANCE = new Icon(id("appearance"), 48);
	/** The HUD glyph. */
	public static final Icon HUD = new Icon(id("hud"), 48);
	/** The all-modules glyph. */
	public static final Icon ALL_MODS = new Icon(id("allmods"), 48);
	/** The keyboard icon. */
	public static final Icon KEYBOARD = new Icon(id("keyboard"), 48);
	/** The logs icon. */
	public static final Icon LOGS = new Icon(id("logs"), 48);
	/** The changelog glyph. */
	public static final Icon CHANGELOG = new Icon(id("changelog"), 48);
	/** The confirmation tick. */
	public static final Icon CHECK = new Icon(id("check"), 48);
	/** The information mark. */
	public static final Icon INFO = new Icon(id("info"), 48);
	/** The warning glyph. */
	public static final Icon WARNING = new Icon(id("warning"), 48);
	/** The error glyph. */
	public static final Icon ERROR = new Icon(id("error"), 48);
	/** The update glyph. */
	public static final Icon UPDATE = new Icon(id("update"), 48);
	/** The GitHub mark. */
	public static final Icon GITHUB = new Icon(id("github"), 48);
	/** The web glyph. */
	public static final Icon WEB = new Icon(id("web"), 48);
	/** A reset glyph. */
	public static final Icon RESET = new Icon(id("reset"), 48);
	/** A trash glyph. */
	public static final Icon TRASH = new Icon(id("trash"), 48);

	/** An icon texture and the square size of its source. */
	public record Icon(Identifier id, int texSize) {

		/** The pixel-art variant of this icon, under {@code gui/icon/minecraft/}. */
		private Identifier pixelId() {
			// replace substitutes every occurrence of "gui/icon/" in the path, not only the
			// prefix.
			return Identifier.fromNamespaceAndPath(id.getNamespace(),
					id.getPath().replace("gui/icon/", "gui/icon/minecraft/"));
		}

		/** Whether this icon is drawn from its pixel-art variant under the current UI style. */
		private boolean pixelated() {
			// Icons outside this namespace or prefix never use a pixel-art variant, whatever the
			// style.
			return UiStyle.minecraft() && id.getNamespace().equals("walksylib") && id.getPath().startsWith("gui/icon/");
		}

		/**
		 * Draws the pixel-art variant so each of its pixels covers a whole number of device pixels
		 * (at least one), centred in the requested box.
		 */
		private void extractPixel(WLGraphics2D graphics, float x, float y, float size, int color, float degrees) {
			float guiScale = DevicePixels.perLogicalY();
			// Device pixels per art pixel, at least 1. For example, size 10 at GUI scale 2 gives
			// 20 / 12 ≈ 1.67, which rounds to 2, so drawn = 12 * 2 / 2 = 12.
			int pixel = Math.max(1, Math.round(size * guiScale / PIXEL_GRID));
			float drawn = PIXEL_GRID * pixel / guiScale;
			// drawn can exceed size, as in the 12-in-10 example, so the offset may be negative.
			float px = DevicePixels.snapX(x + (size - drawn) / 2f, graphics.pose());
			float py = DevicePixels.snapY(y + (size - drawn) / 2f, graphics.pose());
			boolean rotated = degrees != 0;
			// Pixel-art icons rotate any angle through the pose; they never use raster copies.
			if (rotated) {
				float cx = px + drawn / 2f;
				float cy = py + drawn / 2f;
				// Every push here must be matched by the pop after the blit.
				graphics.pose().pushMatrix();
				graphics.pose().translate(cx, cy);
				graphics.pose().rotate((float) Math.toRadians(degrees));
				graphics.pose().translate(-cx, -cy);
			}
			graphics.blit(pixelId(), px, py, 0f, 0f, drawn, drawn,
					PIXEL_GRID, PIXEL_GRID, PIXEL_GRID, PIXEL_GRID, color);
			if (rotated) {
				graphics.pose().popMatrix();
			}
		}

		/** @see #extractRotated(WLGraphics2D, float, float, float, int, float) */
		public void extract(WLGraphics2D graphics, float x, float y, float size, int color) {
			extractRotated(graphics, x, y, size, color, 0f);
		}

		/**
		 * Draws the icon centred on {@code (cx, cy)}, rotated {@code degrees} about that centre.
		 */
		public void extractCentered(WLGraphics2D graphics, float cx, float cy, float size, int color, float degrees) {
			if (pixelated()) {
				extractPixel(graphics, cx - size / 2f, cy - size / 2f, size, color, degrees);
				return;
			}
			// Java's % keeps the sign, so -90 becomes 270 here.
			float normalized = ((degrees % 360f) + 360f) % 360f;
			// % 4 maps a rounded 360 back to 0. Angles within 0.01 degree of a quarter turn count
			// as that turn.
			int quarterTurns = Math.round(normalized / 90f) % 4;
			if (Math.abs(normalized - quarterTurns * 90f) > 0.01f
					|| !IconRaster.extractCentered(this, graphics, cx, cy, size, color, quarterTurns)) {
				// The fallback uses the requested size, not the rounded raster size, to find the
				// corner.
				extractViaPose(graphics, cx - size / 2f, cy - size / 2f, size, color, degrees);
			}
		}

		/**
		 * Draws at {@code (x, y)}, top-left, rotated {@code degrees} about the icon's centre.
		 *
		 * <p>Multiples of 90 degrees use a pre-scaled, pre-rotated raster copy where possible. Other
		 * angles rotate the pose around the centre and blit the unrotated source.
		 */
		public void extractRotated(WLGraphics2D graphics, float x, float y, float size, int color, float degrees) {
			if (pixelated()) {
				extractPixel(graphics, x, y, size, color, degrees);
				return;
			}
			float normalized = ((degrees % 360f) + 360f) % 360f;
			int quarterTurns = Math.round(normalized / 90f) % 4;
			if (Math.abs(normalized - quarterTurns * 90f) > 0.01f) {
				extractViaPose(graphics, x, y, size, color, degrees);
				return;
			}
			// Use the raster copy where it applies, otherwise fall back to the pose path
			if (!IconRaster.extract(this, graphics, x, y, size, color, quarterTurns)) {
				extractViaPose(graphics, x, y, size, color, degrees);
			}
		}

		private void extractViaPose(WLGraphics2D graphics, float x, float y, float size, int color, float degrees) {
			// Never draw smaller than the smallest snapped size
			float s = Math.max(size, DevicePixels.snapSizeY(0f));
			if (degrees != 0f) {
				// Rotation is about the centre of the possibly enlarged size s.
				float cx = x + s / 2f;
				float cy = y + s / 2f;
				graphics.pose().pushMatrix();
				graphics.pose().translate(cx, cy);
				graphics.pose().rotate((float) Math.toRadians(degrees));
				graphics.pose().translate(-cx, -cy);
				blitSource(graphics, x, y, s, color);
				graphics.pose().popMatrix();
			} else {
				blitSource(graphics, x, y, s, color);
			}
		}

		void blitSource(WLGraphics2D graphics, float x, float y, float size, int color) {
			// texSize is both the region and the texture size, so the whole source is stretched to
			// size. Only this path relies on texSize; raster copies read the real image size.
			graphics.blit(id, x, y, 0f, 0f, size, size, texSize, texSize, texSize, texSize, color);
		}
	}
}
