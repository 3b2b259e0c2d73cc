package main.walksy.lib.core.gui.widget.options.category;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import main.walksy.lib.api.config.option.Category;
import main.walksy.lib.core.gui.style.Theme;
import main.walksy.lib.core.gui.widget.options.OptionRowWidget;
import main.walksy.lib.core.render.Cursors;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.WLRenderSystem;
import main.walksy.lib.core.render.font.Fonts;
import main.walksy.lib.core.render.font.msdf.MsdfFont;
import main.walksy.lib.core.utils.ColorUtils;
import main.walksy.lib.core.utils.MathUtils;

/**
 * A vertical list of categories. An inline column truncates to its bounds and collapses the
 * remainder into an "N more" notice; a scrollable column ({@code scrollable == true}, as used by
 * {@link CategoryOverflowButton}'s popover) paints every row and leaves panning and clipping to
 * the caller.
 */
final class CategoryListView {
	static final float ROW_HEIGHT = 22F;
	static final float TEXT_INSET = 10F;
	static final float PADDING_Y = 5F;
	private static final float HOVER_SPEED = 16F;
	private static final String WIDTH_REFERENCE = "Colors & Assets";
	/** Seconds per marquee step for names wider than the column. */
	private static final float MARQUEE_STEP = 0.22F;
	/** Steps the marquee dwells at the string's start and end before sliding to the other. */
	private static final int MARQUEE_DWELL = 5;
	private static final float SCROLL_BAR_W = 1.5F;
	private static final float SCROLL_BAR_INSET = 1.5F;
	/** Gap kept from the column's top and bottom so the bar reads as hovering inside, not clipped. */
	private static final float SCROLL_BAR_END_INSET = 12F;
	/** Idle alpha for a row that neither hovers nor owns the selection, so the active row pops. */
	private static final float DIM_ALPHA = 0.72F;
	/** Horizontal inset of a row's highlight pill from the column edges, leaving a rounded look. */
	private static final float ROW_INSET = 4F;
	/** Corner radius of the row pill as a fraction of the row height. */
	private static final float ROW_CORNER_RATIO = 0.28F;

	private final List<Category> categories;
	private final Supplier<Category> selectedSupplier;
	private final Consumer<Category> onSelect;
	private final float uiScale;
	/** Per-row eased hover progress 0..1, indexed parallel to {@link #categories}. */
	private final float[] hoverAnim;
	/**
	 * Whether every row is painted regardless of the height passed to {@link #extract}, leaving
	 * vertical panning and clipping to the caller; otherwise the column truncates to its bounds.
	 */
	private final boolean scrollable;
	/** Time accumulated for the long-label marquee. */
	private float marqueeClock;

	CategoryListView(List<Category> categories, Supplier<Category> selectedSupplier,
	                 Consumer<Category> onSelect, float uiScale) {
		this(categories, selectedSupplier, onSelect, uiScale, false);
	}

	CategoryListView(List<Category> categories, Supplier<Category> selectedSupplier,
	                 Consumer<Category> onSelect, float uiScale, boolean scrollable) {
		this.categories = categories;
		this.selectedSupplier = selectedSupplier;
		this.onSelect = onSelect;
		this.uiScale = uiScale;
		this.scrollable = scrollable;
		// Sized once to the list, so the categories must not grow after construction or the hover
		// index runs past the array.
		this.hoverAnim = new float[categories.size()];
	}

	/** Row height in device pixels, used by callers computing popover heights. */
	float rowHeight() {
		return ROW_HEIGHT * this.uiScale;
	}

	float textSize() {
		return OptionRowWidget.LABEL_SIZE * this.uiScale;
	}

	/**
	 * Natural content width: the widest row label, capped so one very long name cannot flatten the
	 * flyout (the rest of that name reads via the marquee), plus text inset on both sides.
	 */
	float preferredWidth() {
		float widest = 0F;
		for (Category category : this.categories) {
			widest = Math.max(widest, Fonts.SFPRO_DISPLAY.width(category.name(), textSize()));
		}
		return Math.min(widest, Fonts.SFPRO_DISPLAY.width(WIDTH_REFERENCE, textSize()))
				+ TEXT_INSET * this.uiScale * 2F;
	}

	float preferredHeight() {
		return rowHeight() * this.categories.size() + PADDING_Y * this.uiScale * 2F;
	}

	/** Vertical travel a scrollable column allows when extracted into {@code boxHeight}. */
	float maxScroll(float boxHeight) {
		return Math.max(0F, preferredHeight() - boxHeight);
	}

	/**
	 * Draws the rows stacked from the column top: a themed pill under the hovered and the selected
	 * row, then the name. The selected row gets a filled pill and a medium-weight name; names wider
	 * than the column marquee through their remainder. Hovering a row requests the pointer cursor.
	 */
	void extract(WLGraphics2D graphics, float x, float y, float w, int mouseX, int mouseY,
	             float dtSeconds, float reveal) {
		extract(graphics, x, y, w, preferredHeight(), mouseX, mouseY, dtSeconds, reveal, 0F);
	}

	/** Draws into an explicit column height, truncating an oversized inline column. */
	void extract(WLGraphics2D graphics, float x, float y, float w, float h, int mouseX, int mouseY,
	             float dtSeconds, float reveal) {
		extract(graphics, x, y, w, h, mouseX, mouseY, dtSeconds, reveal, 0F);
	}

	/**
	 * Draws rows shifted up by {@code scrollY} while {@code y} stays the column's top. A scrollable
	 * column skips rows panned fully out of {@code [y, y + h]} and shows no truncation notice; the
	 * caller clips the rest.
	 */
	void extract(WLGraphics2D graphics, float x, float y, float w, float h, int mouseX, int mouseY,
	             float dtSeconds, float reveal, float scrollY) {
		// Advance the marquee from the caller's per-frame seconds.
		if (dtSeconds > 0F && Float.isFinite(dtSeconds)) {
			this.marqueeClock += dtSeconds;
		}
		float limit = y + h - PADDING_Y * this.uiScale;
		float rowH = rowHeight();
		float size = textSize();
		// Baselines sit half this height below the row center, which centers capitals vertically
		// in the row.
		float capHeight = size * 0.59043F;
		Category selected = this.selectedSupplier == null ? null : this.selectedSupplier.get();
		float top = y + PADDING_Y * this.uiScale;
		float inset = ROW_INSET * this.uiScale;

		// When an inline column cannot fit every row, paint one fewer row and collapse the
		// remainder into an "N more" notice line. A scrollable column paints every row and lets
		// the clip plus its pan decide what shows.
		int fits = (int) Math.floor((h - PADDING_Y * this.uiScale * 2F) / rowH);
		boolean truncated = !this.scrollable && fits < this.categories.size();
		int shown = truncated ? Math.max(0, fits - 1)
				: (this.scrollable ? this.categories.size() : Math.min(fits, this.categories.size()));

		// Applied after the fit test, so panning shifts rows but never changes how many count as
		// fitting.
		top -= scrollY;
		if (this.scrollable) {
			// The fit test no longer trims rows; per-row culling below and the caller's scissor do.
			limit = Float.MAX_VALUE;
		}
		for (int i = 0; i < shown; i++) {
			Category category = this.categories.get(i);
			float ry0 = top + i * rowH;
			// Inline columns stop at the first row that would cross the bottom padding. Scrollable
			// columns never stop here, since limit was lifted.
			if (ry0 + rowH > limit) {
				break;
			}
			// A fully panned-off row paints nothing visible; skip it before its hover state advances.
			if (this.scrollable && (ry0 + rowH < y || ry0 > y + h)) {
				continue;
			}

			boolean hovered = mouseX >= x && mouseX < x + w && mouseY >= ry0 && mouseY < ry0 + rowH;
			WLRenderSystem.cursors().requestIf(hovered, Cursors.Cursor.POINTER);
			this.hoverAnim[i] = MathUtils.approach(this.hoverAnim[i], hovered ? 1F : 0F, HOVER_SPEED,
					dtSeconds);
			// With no selection supplier, selected is null and no row is current.
			boolean current = category.equals(selected);
			float fillStrength = current ? 1F : this.hoverAnim[i];
			if (fillStrength > 0.001F) {
				int base = current ? Theme.get().selectedRowArgb() : Theme.get().hoverFillArgb();
				int fill = ColorUtils.withAlpha(base, reveal * fillStrength);
				graphics.fillRoundedGradient(x + inset, ry0, x + w - inset, ry0 + rowH, fill, fill, fill,
						fill, rowH * ROW_CORNER_RATIO);
			}

			float baseline = ry0 + rowH / 2F + capHeight * 0.5F;
			// The name brightens with hover; the selected row stays fully bright.
			float brightness = Math.max(this.hoverAnim[i], current ? 1F : 0F);
			float colorAlpha = DIM_ALPHA + (1F - DIM_ALPHA) * brightness;
			// The active row reads as selected through weight (Medium vs Regular).
			MsdfFont font = current ? Fonts.SFPRO_DISPLAY_MEDIUM : Fonts.SFPRO_DISPLAY;
			String label = marquee(category.name(), w - TEXT_INSET * this.uiScale * 2F, font, size);
			font.extract(graphics, label, x + TEXT_INSET * this.uiScale,
					font.topForBaseline(baseline, size), size,
					ColorUtils.withAlpha(Theme.get().label(), reveal * colorAlpha));
		}

		if (truncated) {
			int hidden = this.categories.size() - shown;
			float ry0 = top + shown * rowH;
			float noticeSize = textSize() * 0.9F;
			String text = hidden + " more";
			float baseline = ry0 + rowH / 2F + noticeSize * 0.59043F * 0.5F;
			Fonts.SFPRO_DISPLAY.extract(graphics, text, x + TEXT_INSET * this.uiScale,
					Fonts.SFPRO_DISPLAY.topForBaseline(baseline, noticeSize), noticeSize,
					ColorUtils.withAlpha(Theme.get().tertiaryLabel(), reveal));
		}
	}

	/** The slice of {@code text} that currently fits {@code maxWidth}, marqueeing through overflow. */
	private String marquee(String text, float maxWidth, MsdfFont font, float size) {
		// Null, empty and fitting names are returned as they are.
		if (text == null || text.isEmpty() || font.width(text, size) <= maxWidth) {
			return text;
		}
		// The largest prefix the column can hold sets the window length.
		int fit = 0;
		// Measures every growing prefix on each frame, so long names cost one width call per
		// character.
		for (int i = 1; i <= text.length(); i++) {
			if (font.width(text.substring(0, i), size) > maxWidth) {
				break;
			}
			fit = i;
		}
		// Even the first character overflows, yet it is still shown alone so the row is not blank.
		if (fit <= 0) {
			return text.substring(0, 1);
		}
		// Example: 20 characters with 12 fitting gives 9 start positions and a span of 8. That
		// makes a cycle of 2 * (8 + 5) = 26 ticks, 5.72 s at 0.22 s per step.
		int steps = text.length() - fit + 1;   // visible start positions, including the two extremes
		if (steps <= 1) {
			return text;
		}
		// Dwell at the start, slide to the end, dwell there, slide back.
		int span = steps - 1;
		int cycle = 2 * (span + MARQUEE_DWELL);
		// Every row reads the same clock, so all overflowing names move in step.
		int tick = (int) (this.marqueeClock / MARQUEE_STEP) % cycle;
		int pos;
		if (tick < MARQUEE_DWELL) {
			pos = 0;
		} else if (tick < MARQUEE_DWELL + span) {
			pos = tick - MARQUEE_DWELL;
		} else if (tick < 2 * MARQUEE_DWELL + span) {
			pos = span;
		} else {
			pos = span - (tick - (2 * MARQUEE_DWELL + span));
		}
		pos = Math.max(0, Math.min(span, pos));
		return text.substring(pos, pos + fit);
	}

	/**
	 * A pill scroll thumb sized to the hidden fraction of a {@code h}-tall viewport, drawn at the
	 * column's right edge. The travel is inset from the top and bottom, and no thumb paints when
	 * nothing is hidden.
	 */
	void extractScrollIndicator(WLGraphics2D graphics, float x, float y, float w, float h,
	                            float scrollY, float alpha) {
		float max = maxScroll(h);
		if (max <= 0F || alpha <= 0.01F) {
			return;
		}
		float trackTop = y + SCROLL_BAR_END_INSET * this.uiScale;
		float trackH = h - SCROLL_BAR_END_INSET * this.uiScale * 2F;
		if (trackH <= 0F) {
			return;
		}
		// Thumb size is the visible share of the track, but never under half a row. With an 76 px
		// track and 50 px of travel, the thumb is 76 * 76 / 126, about 45.8 px.
		float thumbH = Math.max(ROW_HEIGHT * this.uiScale * 0.5F,
				trackH * (trackH / (trackH + max)));
		// Maps the scroll offset to 0..1 along the travel; overscroll pins the thumb to an end.
		float t = Math.max(0F, Math.min(1F, scrollY / max));
		float thumbY = trackTop + (trackH - thumbH) * t;
		float barW = SCROLL_BAR_W * this.uiScale;
		float x0 = x + w - SCROLL_BAR_INSET * this.uiScale - barW;
		int color = ColorUtils.withAlpha(Theme.get().label(), 0.28F * alpha);
		graphics.fillRoundedGradient(x0, thumbY, x0 + barW, thumbY + thumbH, color, color, color,
				color, barW / 2F);
	}

	/** Commits the row under the click; returns whether the click landed on a row. */
	boolean click(double mouseY, float y) {
		return click(mouseY, y, preferredHeight());
	}

	boolean click(double mouseY, float y, float h) {
		return click(mouseY, y, h, 0F);
	}

	/** Commits the row under a click on a column panned by {@code scrollY}. For a scrollable
	 * column, a pointer outside {@code [y, y + h)} never commits, so panned-off rows cannot be
	 * selected. */
	boolean click(double mouseY, float y, float h, float scrollY) {
		int row = (int) ((mouseY + scrollY - (y + PADDING_Y * this.uiScale)) / rowHeight());
		int fits = (int) Math.floor((h - PADDING_Y * this.uiScale * 2F) / rowHeight());
		// The "N more" notice line is not a row, so clicking it must not commit a selection.
		int shown = this.scrollable ? this.categories.size()
				: (fits < this.categories.size() ? Math.max(0, fits - 1) : this.categories.size());
		if (row >= 0 && row < shown) {
			// Also stops a click outside the viewport from selecting a row panned under the
			// pointer.
			if (this.scrollable && (mouseY < y || mouseY >= y + h)) {
				return false;
			}
			if (this.onSelect != null) {
				this.onSelect.accept(this.categories.get(row));
			}
			return true;
		}
		return false;
	}
}
