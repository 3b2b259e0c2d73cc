package main.walksy.lib.core.gui.widget.options.types;

import main.walksy.lib.api.config.option.Option;
import main.walksy.lib.core.gui.style.Theme;
import main.walksy.lib.core.gui.widget.options.OptionRowWidget;
import main.walksy.lib.core.gui.widget.options.RowContext;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.WLRenderSystem;
import main.walksy.lib.core.utils.ColorUtils;
import main.walksy.lib.core.utils.MathUtils;

import net.minecraft.client.input.MouseButtonEvent;

/// Row whose control is an invisible full-row hit area that runs the [Runnable] value. Only a hover card is
/// drawn: a rounded fill that eases in over the row when hovered. No pill or label is drawn here — the
/// action name renders as the normal row label.
public class ButtonOptionWidget extends OptionRowWidget<Runnable> {

    private static final float HOVER_SPEED = 14f;
    /// Corner radius as a fraction of the row height — the card's rounded ends.
    private static final float CORNER_RATIO = 0.28f;
    /// Max corner radius before UI scaling, so the card keeps rounded ends without going half-pill on tall rows.
    private static final float CARD_RADIUS = 6f;

    private float hoverAnim;

    /// Keeps the row's description at full strength.
    @Override
    protected boolean dimsDescription() {
        return false;
    }

    public ButtonOptionWidget(Option<Runnable> option, RowContext ctx, int x, int y, int width, int height) {
        super(option, ctx, x, y, width, height);
    }

    @Override
    protected void extractControl(WLGraphics2D graphics, int mouseX, int mouseY, float dt, float alpha, boolean available) {
        // The cursor is requested over the row even when the row is unavailable. The hover card
        // only eases in when it is available.
        boolean overRow = isOverRow(mouseX, mouseY) && !coveredByOverlay(mouseX, mouseY);
        boolean hovered = available && overRow;
        WLRenderSystem.cursors().requestControl(overRow, available);

        hoverAnim = MathUtils.approach(hoverAnim, hovered ? 1f : 0f, HOVER_SPEED, dt);
        // Drawing is skipped once the fade has effectively reached zero.
        if (hoverAnim <= 0.001f) return;

        float h = rowLabelHeight();
        int c = ColorUtils.withAlpha(Theme.get().hoverFillArgb(), alpha * hoverAnim);
        // For example, at uiScale 1 a row of height 20 gets radius 5.6, while height 30 is capped
        // at 6.
        float r = Math.min(h * CORNER_RATIO, CARD_RADIUS * uiScale);
        graphics.fillRoundedGradient(getX(), getY(), getX() + getWidth(), getY() + h, c, c, c, c, r);
    }

    /// Runs the action when the click lands on the row and the row is interactive.
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        // The value is run only for clicks inside the row while it is interactive.
        if (isInteractive() && isOverRow(event.x(), event.y())) option.getValue().run();
    }
}
