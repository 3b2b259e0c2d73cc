/*
 * Shows an enum option as a pill selector offering every constant of the value's enum type, each
 * labelled through EnumNames::pretty. The constructor wires the selector to the option's getter
 * and setter and to the row context's popover open and close callbacks. Each frame, extractControl
 * draws the pill at the row's right edge, and a click on the pill opens the choice list.
 */
package main.walksy.lib.core.gui.widget.options.types;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

import main.walksy.lib.api.config.option.Option;
import main.walksy.lib.core.gui.widget.options.OptionRowWidget;
import main.walksy.lib.core.gui.widget.options.RowContext;
import main.walksy.lib.core.gui.widget.options.control.PillSelectorWidget;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.glass.api.GlassStyle;
import main.walksy.lib.core.utils.EnumNames;

import net.minecraft.client.input.MouseButtonEvent;

/// Row for any enum-backed value — a pill selector over the constants of the value's enum class.
/// Delegates to [PillSelectorWidget] for control logic.
public class EnumOptionWidget extends OptionRowWidget<Enum> {

    /**
     * Shared by all rows; each new row takes the next value, so every pill style gets its own fade
     * key.
     */
    private static final AtomicLong FADE_KEYS = new AtomicLong(0xE4E4E4L);

    private final PillSelectorWidget<Enum> pill;

    public EnumOptionWidget(Option<Enum> option, RowContext ctx, int x, int y, int width, int height) {
        super(option, ctx, x, y, width, height);
        // Requires a non-null current value, because the enum type is read from that value.
        GlassStyle pillStyle = PillSelectorWidget.defaultStyle().fadeKey(FADE_KEYS.incrementAndGet());
        // Constants of the enum's declaring class (not `getClass()`), so constants with their own bodies
        // still resolve to the full list.
        Enum[] constants = (Enum[]) option.getValue().getDeclaringClass().getEnumConstants();
        // When there is no row context, both popover callbacks are null, and mouseClicked then
        // never opens the pill.
        this.pill = new PillSelectorWidget<>(option::getValue, option::setValue, Arrays.asList(constants),
                EnumNames::pretty, pillStyle, uiScale, 30,
                this.ctx == null ? null : this.ctx.onOpenPopoverAt(), this.ctx == null ? null : this.ctx.onClosePopover());
    }

    @Override
    protected void extractControl(WLGraphics2D graphics, int mouseX, int mouseY, float dt, float alpha, boolean available) {
        pill.extract(graphics, alpha, getX() + getWidth() - 8f * uiScale, getY(), rowLabelHeight(), mouseX, mouseY, dt * 20f);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Opening needs all of the following: an interactive row, a closed pill, no overlay at the
        // click point, a hit on the pill itself, and a popover opener from the context.
        if (isInteractive() && !pill.isOpen() && !coveredByOverlay(event.x(), event.y()) && pill.isOverPill(event.x(), event.y())
                && ctx != null && ctx.onOpenPopoverAt() != null) {
            pill.open();
            return true;
        }
        return false;
    }
}
