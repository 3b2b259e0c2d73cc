package main.walksy.lib.core.gui.widget.options.category;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.function.Supplier;

import main.walksy.lib.api.config.option.Category;
import main.walksy.lib.core.gui.WLScreen;
import main.walksy.lib.core.gui.WalksyLibPanelScreen;
import main.walksy.lib.core.gui.liquid.LiquidRect;
import main.walksy.lib.core.gui.modal.PopoverHost;
import main.walksy.lib.core.gui.style.Theme;
import main.walksy.lib.core.gui.widget.ScrollGlide;
import main.walksy.lib.core.gui.widget.WLWidget;
import main.walksy.lib.core.gui.widget.options.RowContext;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.WLRenderSystem;
import main.walksy.lib.core.render.glass.api.GlassStyle;
import main.walksy.lib.core.render.texture.Icons;
import main.walksy.lib.core.utils.ColorUtils;
import main.walksy.lib.core.utils.MathUtils;

import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.util.Mth;

/**
 * A compact circular trigger for the options categories. Positioned by the host, a click on it
 * opens a {@link CategoryListPopover} through the host's {@link RowContext.OpenAt}, centered on
 * the host panel and placed just right of its edge.
 */
public class CategoryOverflowButton extends WLWidget {
	/**
	 * Each button takes the next key from this shared atomic counter, so no two instances share a
	 * fade key, even across threads.
	 */
	private static final AtomicLong FADE_KEYS = new AtomicLong(6033392L);
	private static final float CHEVRON_RATIO = 0.42F;
	private static final float HOVER_SPEED = 14F;       // eased hover speed
	/** Rows one wheel notch pans the flyout; the glide smooths the travel. */
	private static final float SCROLL_ROWS = 2F;
	private static final float SCROLL_GLIDE_SPEED = 18F;
	/** Gap from the panel's right edge to the flyout, scaled by the UI scale. */
	private static final float PANEL_GAP = 10F;

	private final List<Category> categories;
	private final Consumer<Category> onSelect;
	private final Supplier<Category> selectedSupplier;
	private final RowContext.OpenAt openAt;
	private final Runnable closePopover;
	private final float panelRight;
	/** Tallest the flyout may grow (device px). */
	private final int maxListHeight;
	/** The host panel's vertical center, the anchor the flyout is centered on. */
	private final float panelCenterY;
	private final float uiScale;
	private final GlassStyle style;

	private float hoverAnim;
	private boolean popoverActive;

	public CategoryOverflowButton(List<Category> categories, Consumer<Category> onSelect,
	                              Supplier<Category> selectedSupplier, RowContext.OpenAt openAt,
	                              Runnable closePopover, float panelRight, int maxListHeight,
	                              float panelCenterY, int x, int y, int size) {
		super(x, y, size, size);
		this.categories = categories;
		this.onSelect = onSelect;
		this.selectedSupplier = selectedSupplier;
		this.openAt = openAt;
		this.closePopover = closePopover;
		this.panelRight = panelRight;
		// Clamped to at least 1. matches applies the same clamp, so its comparison agrees with
		// what was stored.
		this.maxListHeight = Math.max(1, maxListHeight);
		this.panelCenterY = panelCenterY;
		this.uiScale = WLScreen.uiScaleFactor();
		this.style = WalksyLibPanelScreen.floatingChromeStyle()
				.layer(19)
				.tint(WalksyLibPanelScreen.fieldTintColor(), WalksyLibPanelScreen.fieldTintAlpha())
				.fadeKey(FADE_KEYS.incrementAndGet());
	}

	/**
	 * Whether this instance already stands where the host would place it, so the host can keep it
	 * (and its animated state) instead of rebuilding it.
	 */
	public boolean matches(List<Category> categories, int maxListHeight, float panelCenterY,
	                       int x, int y, int size) {
		// Comparing the UI scale makes a scale change rebuild the button, since its sizes and
		// glass style were scaled at construction.
		return this.categories.equals(categories)
				&& this.maxListHeight == Math.max(1, maxListHeight)
				&& this.panelCenterY == panelCenterY
				&& this.getX() == x && this.getY() == y && this.getWidth() == size
				&& this.uiScale == WLScreen.uiScaleFactor();
	}

	@Override
	protected void extract(WLGraphics2D graphics, int mouseX, int mouseY, float a) {
		float alpha = Mth.clamp(this.getAlpha(), 0F, 1F);
		// The button is hidden while its flyout is open. Hover is reset so the button reappears
		// without a stale highlight.
		if (alpha <= 0.001F || this.popoverActive) {
			if (this.popoverActive) {
				this.hoverAnim = 0F;
			}
			return;
		}
		float dt = WLRenderSystem.frameDeltaSeconds();
		if (!Float.isFinite(dt) || dt < 0F) {
			dt = 0F;
		}
		boolean hovered = this.isMouseOver(mouseX, mouseY) && this.active;
		// The cursor request gets both hover and active, while the highlight eases only for an
		// active, hovered button.
		WLRenderSystem.cursors().requestControl(this.isMouseOver(mouseX, mouseY), this.active);
		this.hoverAnim = MathUtils.approach(this.hoverAnim, hovered ? 1F : 0F, HOVER_SPEED, dt);

		// Round glass pill whose highlight follows the eased hover.
		graphics.glass()
				.dimensions(this.getX(), this.getY(), this.getWidth(), this.getHeight())
				.cornerRadius(this.getWidth() / 2F)
				.style(this.style.scaled(this.uiScale).opacity(alpha))
				.hover(this.hoverAnim)
				.extract();

		float iconSize = this.getWidth() * CHEVRON_RATIO;
		Icons.CHEVRON.extract(graphics, this.getX() + (this.getWidth() - iconSize) / 2F,
				this.getY() + (this.getHeight() - iconSize) / 2F, iconSize,
				ColorUtils.withAlpha(Theme.get().label(), alpha));
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		// Only button 1 opens the flyout, and never while one is already open.
		if (event.button() == 1
				&& this.active && !this.popoverActive && this.isMouseOver(event.x(), event.y())) {
			if (this.openAt == null) {
				return false;
			}
			// Set before opening and cleared only by the popover's onClosed, which lets the button
			// show again.
			this.popoverActive = true;
			LiquidRect anchor = new LiquidRect(this.getX(), this.getY(),
					this.getWidth(), this.getHeight(), this.getWidth() / 2F);
			// A fresh popover per open, so each flyout starts scrolled to the top.
			CategoryListPopover content = new CategoryListPopover();
			// Centered vertically on the host panel, just right of its edge.
			float y = this.panelCenterY - content.preferredHeight() / 2F;
			this.openAt.accept(anchor, this.panelRight + PANEL_GAP * this.uiScale, y, content);
			return true;
		}
		return false;
	}

	/**
	 * The flyout content: the category list, sized to its content and capped to
	 * {@link #maxListHeight}. A wheel notch pans it by {@link #SCROLL_ROWS} rows on a
	 * {@link ScrollGlide}, the rows are clipped to the panel, and a scroll indicator paints while
	 * rows are hidden.
	 */
	private final class CategoryListPopover implements PopoverHost.PopoverContent {
		private final CategoryListView list = new CategoryListView(
				CategoryOverflowButton.this.categories, CategoryOverflowButton.this.selectedSupplier,
				CategoryOverflowButton.this.onSelect, CategoryOverflowButton.this.uiScale, true);
		private float scrollY;
		private float scrollTarget;
		private final ScrollGlide glide = new ScrollGlide();

		@Override
		public GlassStyle originStyle() {
			return WalksyLibPanelScreen.panelStyle().scaled(CategoryOverflowButton.this.uiScale).layer(30);
		}

		@Override
		public boolean keepsOriginStyle() {
			return true;
		}

		@Override
		public boolean bridged() {
			return false;
		}

		@Override
		public void onClosed() {
			CategoryOverflowButton.this.popoverActive = false;
		}

		@Override
		public int preferredWidth() {
			return Math.round(this.list.preferredWidth());
		}

		@Override
		public int preferredHeight() {
			// Capped to maxListHeight; the scrollable list then pans whatever is cut off.
			return Math.min(CategoryOverflowButton.this.maxListHeight, Math.round(this.list.preferredHeight()));
		}

		@Override
		public void extract(WLGraphics2D graphics, int panelX, int panelY, int panelW, int panelH,
		                    int mouseX, int mouseY, float delta, float reveal) {
			// Divides delta by 20, treating it as game ticks at Minecraft's 20 per second.
			float dtSeconds = delta / 20F;
			// Pull the targets into range before stepping so the glide never eases toward an
			// unreachable offset.
			float max = this.list.maxScroll(panelH);
			this.scrollTarget = Mth.clamp(this.scrollTarget, 0F, max);
			this.scrollY = Mth.clamp(this.glide.step(this.scrollY, this.scrollTarget,
					SCROLL_GLIDE_SPEED, dtSeconds), 0F, max);
			// Rows painted past the panel edges are clipped here; the scrollable list only culls
			// rows fully out of view.
			graphics.enableScissor(panelX, panelY, panelX + panelW, panelY + panelH);
			try {
				this.list.extract(graphics, panelX, panelY, panelW, panelH, mouseX, mouseY, dtSeconds,
						reveal, ScrollGlide.shown(this.scrollY));
				this.list.extractScrollIndicator(graphics, panelX, panelY, panelW, panelH, this.scrollY, reveal);
			} finally {
				graphics.disableScissor();
			}
		}

		@Override
		public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY,
		                             int panelX, int panelY, int panelW, int panelH) {
			// A list that fits its panel has no travel to bind the wheel, so the event falls through.
			float max = this.list.maxScroll(panelH);
			if (max <= 0F) {
				return false;
			}
			// Wheel up moves toward the top of the list.
			this.scrollTarget = Mth.clamp(this.scrollTarget - (float) scrollY * SCROLL_ROWS * this.list.rowHeight(), 0F, max);
			return true;
		}

		@Override
		public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick,
		                            int panelX, int panelY, int panelW, int panelH) {
			// Hit-tests with the offset from the last drawn frame, so the click matches what the
			// user saw.
			if (!this.list.click(event.y(), panelY, panelH, this.scrollY)) {
				return false;
			}
			// Selecting a category closes the flyout; a click that misses every row leaves it
			// open.
			if (CategoryOverflowButton.this.closePopover != null) {
				CategoryOverflowButton.this.closePopover.run();
			}
			return true;
		}
	}
}
