/*
 * Lays out a suggested mod as a wrapped summary, a status line and, for an available suggestion, a
 * Download button, drawn top to bottom. The constructor fixes the widget's height from the same
 * spacing constants that extract steps through, so the two must change together. Install progress
 * is read on every draw from WalksyLib's shared SuggestedMods, which drives both the status text
 * and whether the button is enabled. Mouse events reach the button only when it exists.
 */
package main.walksy.lib.core.gui.widget.options;

import java.util.List;

import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.gui.WLScreen;
import main.walksy.lib.core.gui.style.Theme;
import main.walksy.lib.core.gui.style.Type;
import main.walksy.lib.core.gui.widget.WLButton;
import main.walksy.lib.core.gui.widget.WLWidget;
import main.walksy.lib.core.mods.remote.ModSuggestion;
import main.walksy.lib.core.mods.remote.ModrinthApi;
import main.walksy.lib.core.mods.remote.SuggestedMods;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.font.Fonts;
import main.walksy.lib.core.utils.ColorUtils;

import net.minecraft.client.input.MouseButtonEvent;

/** Shows a suggested mod's summary, its install status line, and a Download button when available. */
public final class SuggestionPaneWidget extends WLWidget {
	private static final float BODY_SIZE = Type.SUBHEADLINE.size();
	private static final float TOP_INSET = 0F;          // gap above the summary
	private static final float BLOCK_GAP = 14F;         // space between text blocks and the button
	private static final float BUTTON_H = 24F;
	private static final float BUTTON_W = 150F;

	private final ModSuggestion suggestion;
	private final float uiScale;
	private final List<String> summaryLines;
	private final WLButton downloadButton;

	public SuggestionPaneWidget(ModSuggestion suggestion, int x, int y, int width) {
		super(x, y, width, 1);
		this.suggestion = suggestion;
		this.uiScale = WLScreen.uiScaleFactor();

		// The summary is wrapped once, using the widget width and the UI scale read at
		// construction, so a later resize or scale change does not rewrap it.
		this.summaryLines = Fonts.SFPRO_DISPLAY.wrap(suggestion.summary(), BODY_SIZE * this.uiScale, width);
		// Only an available suggestion gets a Download button; its bounds are set while drawing.
		this.downloadButton = suggestion.isAvailable()
				? new WLButton(0, 0, 1, 1, "Download " + suggestion.versionNumber(),
						b -> WalksyLib.getInstance().getSuggestedMods().install(suggestion))
				: null;
		if (this.downloadButton != null) {
			this.downloadButton.style().layer(12);
		}

		// With two summary lines at scale 1 and line height L, the height is 0 + 2L + 14 + L + (14
		// + 24) + 14 = 3L + 66, or 3L + 28 without a button.
		setHeight(Math.round(TOP_INSET * this.uiScale
				+ summaryLines.size() * lineHeight()
				+ BLOCK_GAP * this.uiScale          // gap before the status line
				+ lineHeight()                      // status line
				+ (this.downloadButton != null ? BLOCK_GAP * this.uiScale + BUTTON_H * this.uiScale : 0F)
				+ BLOCK_GAP * this.uiScale));
	}

	private float lineHeight() {
		return Type.SUBHEADLINE.lineHeight() * this.uiScale;
	}

	@Override
	protected void extract(WLGraphics2D graphics, int mouseX, int mouseY, float delta) {
		// A fully transparent widget returns here before positioning the button, so the button is
		// not drawn either.
		float alpha = Math.max(0F, Math.min(1F, this.getAlpha()));
		if (alpha <= 0.001F) {
			return;
		}
		float body = BODY_SIZE * this.uiScale;

		// Summary text.
		float y = this.getY() + TOP_INSET * this.uiScale;
		for (String line : this.summaryLines) {
			// The baseline sits one body size below the running y, and topForBaseline turns it
			// into the top edge the font draws from.
			Fonts.SFPRO_DISPLAY.extract(graphics, line, this.getX(),
					Fonts.SFPRO_DISPLAY.topForBaseline(y + body, body), body,
					ColorUtils.withAlpha(Theme.get().secondaryLabel(), alpha));
			y += lineHeight();
		}

		// Status line (or the unavailable reason), then the download button if there is one.
		y += BLOCK_GAP * this.uiScale;
		String status = this.statusLine();
		Fonts.SFPRO_DISPLAY.extract(graphics, status, this.getX(),
				Fonts.SFPRO_DISPLAY.topForBaseline(y + body, body), body,
				ColorUtils.withAlpha(Theme.get().label(), alpha));
		y += lineHeight();
		if (this.downloadButton == null) {
			return;
		}
		// The button's bounds are set only during drawing, so a click is hit-tested against the
		// last frame's layout. Before the first draw, the button sits at 0,0 with size 1.
		y += BLOCK_GAP * this.uiScale;
		float buttonH = BUTTON_H * this.uiScale;

		this.downloadButton.setX(this.getX());
		this.downloadButton.setY(Math.round(y));
		this.downloadButton.setWidth(Math.round(BUTTON_W * this.uiScale));
		this.downloadButton.setHeight(Math.round(buttonH));
		this.downloadButton.setCornerRadius(buttonH / 2F);
		this.downloadButton.setAlpha(alpha);
		// The button is enabled only in NONE or FAILED. This blocks a second install while one is
		// downloading or after it is installed, but allows a retry after a failure.
		this.downloadButton.active = WalksyLib.getInstance().getSuggestedMods().installState(this.suggestion) == SuggestedMods.Install.NONE
				|| WalksyLib.getInstance().getSuggestedMods().installState(this.suggestion) == SuggestedMods.Install.FAILED;
		graphics.widget(this.downloadButton, mouseX, mouseY, delta);
	}

	private String statusLine() {
		if (!this.suggestion.isAvailable()) {
			// An unavailable suggestion shows its reason and never looks up its install state.
			return this.suggestion.reason();
		}
		return switch (WalksyLib.getInstance().getSuggestedMods().installState(this.suggestion)) {
			case NONE -> "Version " + this.suggestion.versionNumber() + " is available for Minecraft " + ModrinthApi.gameVersion() + ".";
			case DOWNLOADING -> "Downloading...";
			case INSTALLED -> "Installed. Restart Minecraft to load it.";
			case FAILED -> "Download failed: " + WalksyLib.getInstance().getSuggestedMods().installError(this.suggestion);
		};
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		if (this.downloadButton != null && this.downloadButton.isMouseOver(event.x(), event.y())) {
			return this.downloadButton.mouseClicked(event, doubleClick);
		}
		return false;
	}

	@Override
	public boolean mouseReleased(MouseButtonEvent event) {
		// The release goes to the button without a position check, so a press that drags off the
		// button still receives its release.
		return this.downloadButton != null && this.downloadButton.mouseReleased(event);
	}
}
