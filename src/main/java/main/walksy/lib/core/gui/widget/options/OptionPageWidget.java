package main.walksy.lib.core.gui.widget.options;

import java.util.List;

import main.walksy.lib.api.config.option.Option;
import main.walksy.lib.core.gui.WLScreen;
import main.walksy.lib.core.gui.modal.PopoverHost;
import main.walksy.lib.core.gui.style.Theme;
import main.walksy.lib.core.gui.style.Type;
import main.walksy.lib.core.gui.widget.WLButton;
import main.walksy.lib.core.gui.widget.WLWidget;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.WLRenderSystem;
import main.walksy.lib.core.render.font.Fonts;
import main.walksy.lib.core.render.texture.Icons;
import main.walksy.lib.core.utils.ColorUtils;
import main.walksy.lib.core.utils.MathUtils;

import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.util.Mth;

/**
 * Cycles a string option through its pages with previous and next arrows, showing the current
 * value between them.
 */
public class OptionPageWidget extends WLWidget {
    private static final float LABEL_SIZE = Type.SUBHEADLINE.size();
    private static final float PADDING = 8.0F;
    // Speed of the fade when the option's availability changes.
    private static final float AVAIL_SPEED = 10.0F;
    // Arrow button size as a share of the widget height.
    private static final float BUTTON_RATIO = 0.72F;
    // Chevron size as a share of the arrow button size.
    private static final float ICON_RATIO = 0.42F;
    private static final float LABEL_GAP = 6.0F;

    private final Option<String> option;
    private final RowContext ctx;
    private final float uiScale;
    private final List<String> pageIds;
    private final Runnable onPageChanged;

    // Each arrow is an icon-mode WLButton, which supplies the hover, press and disabled
    // visuals and the click handling.
    private final WLButton prevButton;
    private final WLButton nextButton;

    private float availAnim = 1.0F;

    // Resolved from the current theme on each call.
    private static int LABEL_COLOR() {
        return Theme.get().label();
    }

    private static int LABEL_COLOR_DISABLED() {
        return Theme.get().tertiaryLabel();
    }

    public OptionPageWidget(Option<String> option, RowContext ctx, Runnable onPageChanged, int x, int y, int width, int height) {
        super(x, y, width, height);
        this.option = option;
        this.ctx = ctx;
        this.uiScale = WLScreen.uiScaleFactor();
        // The page order is fixed here from the key set's iteration order; pages added to the
        // option later are never offered.
        this.pageIds = List.copyOf(option.getPages().keySet());
        this.onPageChanged = onPageChanged;
        this.prevButton = WLButton.icon(0, 0, 1, 1, btn -> step(-1));
        this.nextButton = WLButton.icon(0, 0, 1, 1, btn -> step(1));
    }

    private void step(int delta) {
        // With fewer than two pages there is nothing to step to, so the value and the callback are
        // left alone.
        if (pageIds.size() < 2) return;
        // A value that is not among the pages counts as index 0; with three pages, a step of -1
        // then lands on index 2.
        int current = Math.max(0, pageIds.indexOf(option.getValue()));
        // floorMod wraps both ways: stepping back from 0 goes to the last page, and stepping past
        // the last goes to 0.
        int next = Math.floorMod(current + delta, pageIds.size());
        option.setValue(pageIds.get(next));
        if (onPageChanged != null) onPageChanged.run();
    }

    private boolean isInteractive() {
        return this.active && this.option.isAvailable();
    }

    @Override
    protected void extract(WLGraphics2D g, int mouseX, int mouseY, float partialTicks) {
        float dt = WLRenderSystem.frameDeltaSeconds();

        // Hover state is computed before the fade check, so it holds even while faded out.
        boolean hovered = this.isHovered()
            && this.active
            && !coveredByOverlay(mouseX, mouseY);

        // The cursor request is made even when the widget is fully faded.
        boolean available = this.option.isAvailable();
        WLRenderSystem.cursors().requestControl(this.isHovered() && this.active && !coveredByOverlay(mouseX, mouseY), available);

        // Fade toward 40% while the option is unavailable.
        float targetAvail = available ? 1.0F : 0.4F;
        // The step is scaled by the frame time, so the fade takes the same time at any frame rate.
        availAnim = MathUtils.approach(availAnim, targetAvail, AVAIL_SPEED, dt);

        if (hovered && ctx != null && ctx.onFocusDescription() != null) {
            ctx.onFocusDescription().accept(this.option);
        }

        // Widget alpha times the availability fade - affects all draws.
        float alpha = Mth.clamp(this.getAlpha(), 0.0F, 1.0F) * availAnim;

        // After fade-out, skip drawing.
        if (alpha <= 0.001F) return;

        float h = this.getHeight();
        // The arrows scale with the row height rather than the UI scale; e.g. a 30px row gives
        // 21.6px buttons.
        float btnSize = h * BUTTON_RATIO;

        float y = this.getY() + (h - btnSize) / 2.0F;
        float leftX = this.getX() + PADDING * uiScale;
        float rightX = this.getX() + this.getWidth() - (PADDING * uiScale) - btnSize;

        // While an overlay covers us, or the option is unavailable, the buttons are still
        // laid out and drawn but get the cursor pushed off-screen so they don't react.
        boolean hoverEnabled = available && !coveredByOverlay(mouseX, mouseY);
        extractArrow(g, prevButton, 180F, leftX, y, btnSize, mouseX, mouseY, dt, alpha, available, hoverEnabled);
        extractArrow(g, nextButton,   0F, rightX, y, btnSize, mouseX, mouseY, dt, alpha, available, hoverEnabled);

        // Current value label sits in the gap between the arrows, truncated to fit.
        String current = this.option.getValue();
        float labelLeft = leftX + btnSize + LABEL_GAP * uiScale;
        float labelRight = rightX - LABEL_GAP * uiScale;
        // The floor of 4 keeps the truncation width positive when the arrows leave almost no gap.
        float room = Math.max(4.0F, labelRight - labelLeft);
        // The label size is capped at 55% of the height so it still fits in short rows.
        float size = Math.min(LABEL_SIZE * uiScale, h * 0.55F);
        String label = Fonts.SFPRO_DISPLAY.truncate(current == null ? "" : current, size, room);
        float textWidth = Fonts.SFPRO_DISPLAY.width(label, size);
        // The truncated label is no wider than the room, so centering never moves it left of
        // labelLeft.
        float textX = labelLeft + (room - textWidth) / 2.0F;
        float baseline = this.getY() + h / 2.0F + size * 0.59043F * 0.5F;
        Fonts.SFPRO_DISPLAY.extract(g, label,
            textX, Fonts.SFPRO_DISPLAY.topForBaseline(baseline, size), size,
            ColorUtils.withAlpha(available ? LABEL_COLOR() : LABEL_COLOR_DISABLED(), alpha));
    }

    private void extractArrow(WLGraphics2D g, WLButton btn, float rotationDegrees, float x, float y,
                              float size, int mouseX, int mouseY, float dt, float alpha,
                              boolean available, boolean hoverEnabled) {
        btn.setX(Math.round(x));
        btn.setY(Math.round(y));
        btn.setWidth(Math.round(size));
        btn.setHeight(Math.round(size));
        btn.setCornerRadius(size / 2.0F);
        // The arrows go inactive when the option is unavailable or there is only one page.
        btn.active = available && pageIds.size() > 1;
        btn.setAlpha(alpha);

        // Sentinel coords when the button shouldn't react, so it draws as not hovered.
        int mx = hoverEnabled ? mouseX : -10000;
        int my = hoverEnabled ? mouseY : -10000;
        g.widget(btn, mx, my, dt);

        // The chevron is centered in the button at ICON_RATIO of its size, in the theme's
        // label color while the button is active.
        float iconSize = size * ICON_RATIO;
        int iconColor = btn.active ? Theme.get().label() : LABEL_COLOR_DISABLED();
        btn.stretchContent(() -> Icons.CHEVRON.extractRotated(g,
            btn.getX() + (btn.getWidth() - iconSize) / 2.0F,
            btn.getY() + (btn.getHeight() - iconSize) / 2.0F,
            iconSize, ColorUtils.withAlpha(iconColor, alpha), rotationDegrees));
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        // While inactive or unavailable, the arrows are still drawn but clicks are not passed on.
        if (!isInteractive()) return false;
        // Forward to whichever arrow the click lands on.
        if (prevButton.isMouseOver(click.x(), click.y())) {
            return prevButton.mouseClicked(click, doubled);
        }
        if (nextButton.isMouseOver(click.x(), click.y())) {
            return nextButton.mouseClicked(click, doubled);
        }
        return false;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        // Forward the release to both arrows so whichever was pressed gets cleared.
        boolean handled = false;
        // The non-short-circuit |= makes sure both arrows receive the release, even after one has
        // handled it.
        handled |= WLButton.release(prevButton, click);
        handled |= WLButton.release(nextButton, click);
        return handled;
    }

    private static boolean coveredByOverlay(double mx, double my) {
        return PopoverHost.anyPanelContains(mx, my);
    }
}
