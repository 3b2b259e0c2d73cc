package main.walksy.lib.core.gui.widget.options.types;

import main.walksy.lib.api.config.option.Option;
import main.walksy.lib.api.config.option.Warning;
import main.walksy.lib.core.gui.modal.ConfirmPopover;
import main.walksy.lib.core.gui.widget.options.OptionRowWidget;
import main.walksy.lib.core.gui.widget.options.RowContext;
import main.walksy.lib.core.gui.widget.options.control.ToggleControl;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.WLRenderSystem;
import main.walksy.lib.core.render.texture.Icons;
import main.walksy.lib.core.toast.ToastLevel;

import net.minecraft.client.input.MouseButtonEvent;

/// Row for [Boolean] values — a [ToggleControl] (switch), or for an option carrying a [Warning] being
/// turned on, a confirmation popover the user must agree to before the value is committed (turning off
/// is safe and commits directly). Logic only; the switch's visuals and metrics live in [ToggleControl].
public class BooleanOptionWidget extends OptionRowWidget<Boolean> {

    private static final long FADE_KEY_BASE = 0x600B00L;
    private static final String CONFIRM_LABEL = "Turn On";

    private final ToggleControl toggle;
    private boolean popoverActive;

    public BooleanOptionWidget(Option<Boolean> option, RowContext ctx, int x, int y, int width, int height) {
        super(option, ctx, x, y, width, height);
        this.toggle = new ToggleControl(
                () -> Boolean.TRUE.equals(this.option.getValue()),
                this.uiScale, FADE_KEY_BASE, this::requestToggle, null, option);
    }

    @Override
    protected void extractControl(WLGraphics2D graphics, int mouseX, int mouseY, float dt, float alpha, boolean available) {
        // A confirmation popover is showing: settle the switch instead of tracking the mouse.
        if (popoverActive) {
            toggle.settle();
            return;
        }
        // The control cursor is requested only over the switch when no overlay covers it.
        // Availability is passed separately.
        WLRenderSystem.cursors().requestControl(toggle.isOverControl(mouseX, mouseY) && !coveredByOverlay(mouseX, mouseY), available);
        toggle.setAvailability(availability());
        toggle.extract(graphics, dt, bandAlpha(), getX() + getWidth() - 8f * uiScale, getY(), rowLabelHeight());
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) { return !popoverActive && isInteractive() && toggle.mouseClicked(event); }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        // A drag only continues a press that began on the switch. If the row stops being
        // interactive mid-drag, the press is cancelled.
        if (!toggle.isPressed()) return false;
        if (!isInteractive()) { toggle.cancel(); return false; }
        return toggle.mouseDragged(event);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) { return toggle.mouseReleased(event); }

    /// Commits a switch change: turning a warning-carrying toggle ON opens a confirm-popover anchored at
    /// the switch; if the user agrees the value commits and the warning's `onYes` runs, if they cancel
    /// `onNo` runs and the value is left unchanged. Turning off, or any toggle without a warning, commits
    /// directly.
    protected void requestToggle(boolean next) {
        Warning warning = option.getWarning();
        if (next && warning != null) {
            // Cancelling runs onNo through onCancel and never writes the value.
            ConfirmPopover confirm = new ConfirmPopover(warning.message(), CONFIRM_LABEL,
                    () -> confirm(warning), () -> popoverActive = false, this::closePopover,
                    () -> toggle.originStyle(30), 30)
                    .title(warning.title())
                    .icon(Icons.WARNING, ToastLevel.WARNING.accent())
                    .onCancel(warning.onNo());
            // popoverActive follows openPopover's result, and is cleared only by the callback
            // handed to ConfirmPopover.
            popoverActive = openPopover(toggle.anchorRect(), confirm);
        } else {
            option.setValue(next);
        }
    }

    private void confirm(Warning warning) {
        // The value is committed before onYes runs, so the hook sees it already on.
        option.setValue(true);
        if (warning.onYes() != null) warning.onYes().run();
    }
}
