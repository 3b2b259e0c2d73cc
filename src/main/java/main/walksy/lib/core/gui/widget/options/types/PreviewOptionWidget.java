/*
 * Draws an option row whose body is a fixed-height rounded canvas under the header, into which the
 * option's Preview value renders each frame. Each frame a new PreviewCanvas is built from the
 * elapsed time, yaw and pitch. Yaw advances by itself except during a drag, and dragging with
 * button 1 over the canvas turns yaw and a clamped pitch. After drawing, the toggles the canvas
 * reports become ResetButtons placed at the toggle positions. Mouse events go to those buttons
 * first and only then to the drag logic.
 */
package main.walksy.lib.core.gui.widget.options.types;

import java.util.ArrayList;
import java.util.List;

import main.walksy.lib.api.config.option.Option;
import main.walksy.lib.api.config.value.Preview;
import main.walksy.lib.api.render.PreviewCanvas;
import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.gui.style.Theme;
import main.walksy.lib.core.gui.widget.ResetButton;
import main.walksy.lib.core.gui.widget.ScrollPanel;
import main.walksy.lib.core.gui.widget.options.OptionRowWidget;
import main.walksy.lib.core.gui.widget.options.RowContext;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.utils.ColorUtils;

import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.util.Mth;

public class PreviewOptionWidget extends OptionRowWidget<Preview> implements ScrollPanel.ExtendedPaint {

    private static final float CANVAS_HEIGHT = 150;
    private static final float BOTTOM_PADDING = 6;
    private static final float CORNER_RADIUS = 10;
    private static final float BACKGROUND_ALPHA = 0.05f;

    private static final float START_YAW = 0.6f;
    private static final float START_PITCH = 0.35f;
    private static final float SPIN_SPEED = 0.5f;
    private static final float DRAG_SENSITIVITY = 0.012f;
    private static final float MAX_PITCH = 1.4f;

    private final List<ResetButton> buttons = new ArrayList<>();
    private List<PreviewCanvas.Toggle> toggles = List.of();

    private float yaw = START_YAW;
    private float pitch = START_PITCH;
    private float time;
    private float headerAlpha = 1f;
    private boolean dragging;

    public PreviewOptionWidget(Option<Preview> option, RowContext ctx, int x, int y, int width, int rowHeight) {
        super(option, ctx, x, y, width, rowHeight);
        // The row is as tall as header plus canvas plus bottom padding, all scaled; at uiScale 1
        // that is 22 + 150 + 6 = 178.
        setHeight(Math.round(headerHeight() + canvasHeight() + BOTTOM_PADDING * uiScale));
    }

    private float headerHeight() {
        return 22 * uiScale;
    }

    private float canvasHeight() {
        return CANVAS_HEIGHT * uiScale;
    }

    private float canvasX() {
        return getX() + 8 * uiScale;
    }

    private float canvasY() {
        return getY() + headerHeight();
    }

    private float canvasWidth() {
        // The canvas is inset by 8 scaled units on each side, so its width loses 16 units at scale
        // 1.
        return getWidth() - 8 * uiScale * 2;
    }

    private boolean isOverCanvas(double mouseX, double mouseY) {
        // Bounds are half-open, so a point exactly on the right or bottom edge is outside.
        return mouseX >= canvasX() && mouseX < canvasX() + canvasWidth()
                && mouseY >= canvasY() && mouseY < canvasY() + canvasHeight();
    }

    @Override
    public float paintBottom() {
        return getY() + getHeight();
    }

    @Override
    public void setHeaderAlpha(float alpha) {
        // Out-of-range values are clamped, so a caller passing 1.3 gets a fully opaque header.
        this.headerAlpha = Mth.clamp(alpha, 0f, 1f);
    }

    @Override
    public void setDissolveBand(float top, float height) {
    }

    @Override
    protected float labelAlpha(float alpha) {
        // The label fades by both the row alpha and the header alpha the scroll panel sets.
        return alpha * headerAlpha;
    }

    @Override
    protected void extractControl(WLGraphics2D graphics, int mouseX, int mouseY, float dt, float alpha, boolean available) {
        time += dt;
        // A drag ends on the next frame once the left button is no longer held, even if no release
        // event reached this widget.
        if (dragging && !WalksyLib.getInstance().getMouseHandler().isLeftDown()) {
            dragging = false;
        }
        if (!dragging) {
            // Auto-spin scales with frame time; dt 0.1 adds 0.05 to yaw.
            yaw += SPIN_SPEED * dt;
        }

        float x = canvasX();
        float y = canvasY();
        float w = canvasWidth();
        float h = canvasHeight();
        // The background is the theme label colour given BACKGROUND_ALPHA, then given the row
        // alpha.
        int background = ColorUtils.withAlpha(ColorUtils.withAlpha(Theme.get().label(), BACKGROUND_ALPHA), alpha);
        graphics.fillRoundedGradient(x, y, x + w, y + h, background, background, background, background, CORNER_RADIUS * uiScale);

        // A new canvas is built every frame, carrying the current time and camera angles to the
        // preview.
        PreviewCanvas canvas = new PreviewCanvas(graphics, x, y, w, h, alpha, uiScale, time, yaw, pitch);
        try {
            option.getValue().render(canvas);
            canvas.flush();
            // Toggles are replaced only after a successful draw, so a failing preview keeps the
            // previous frame's buttons.
            toggles = canvas.toggles();
        } catch (RuntimeException broken) {
            // The failure is logged and swallowed, so the row and its existing buttons still draw.
            WalksyLib.getLogger().err("Preview '" + option.getName() + "' failed to draw: " + broken);
        }
        extractButtons(graphics, mouseX, mouseY, alpha);
    }

    private void extractButtons(WLGraphics2D graphics, int mouseX, int mouseY, float alpha) {
        // Buttons are created lazily and never removed, and each one's size comes from its toggle
        // at creation time only.
        while (buttons.size() < toggles.size()) {
            int index = buttons.size();
            int size = Math.round(toggles.get(index).size());
            // Each button captures only its index, so a click runs whichever toggle currently sits
            // at that index.
            buttons.add(new ResetButton(0, 0, size, size, "", () -> runToggle(index), 12));
        }
        for (int i = 0; i < toggles.size(); i++) {
            PreviewCanvas.Toggle toggle = toggles.get(i);
            ResetButton button = buttons.get(i);
            button.setX(Math.round(toggle.x()));
            button.setY(Math.round(toggle.y()));
            button.icon(toggle.itemId(), !toggle.on());
            button.setAlpha(alpha);
            graphics.widget(button, mouseX, mouseY, 0f);
        }
    }

    private void runToggle(int index) {
        // The toggle list can shrink between frames, so a stale index does nothing.
        if (index < toggles.size()) {
            toggles.get(index).action().run();
        }
    }

    private List<ResetButton> visibleButtons() {
        // Buttons past the current toggle count stay allocated but get no input.
        return buttons.subList(0, Math.min(buttons.size(), toggles.size()));
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (ResetButton button : visibleButtons()) {
            if (button.mouseClicked(event, doubleClick)) {
                return true;
            }
        }
        // The canvas drag starts only when no visible button took the click and the press is
        // button 1 inside the canvas.
        if (event.button() == 1 && isOverCanvas(event.x(), event.y())) {
            dragging = true;
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        for (ResetButton button : visibleButtons()) {
            if (button.mouseDragged(event, dragX, dragY)) {
                return true;
            }
        }
        if (!dragging) {
            return false;
        }
        yaw += (float) dragX * DRAG_SENSITIVITY;
        // Pitch is kept within ±1.4; a dragY of 50 adds 0.6.
        pitch = Mth.clamp(pitch + (float) dragY * DRAG_SENSITIVITY, -MAX_PITCH, MAX_PITCH);
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        for (ResetButton button : visibleButtons()) {
            if (button.mouseReleased(event)) {
                return true;
            }
        }
        // Returns true only when this release ended a canvas drag.
        boolean was = dragging;
        dragging = false;
        return was;
    }
}
