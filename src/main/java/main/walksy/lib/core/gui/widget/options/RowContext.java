package main.walksy.lib.core.gui.widget.options;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import main.walksy.lib.api.config.option.Option;
import main.walksy.lib.core.gui.liquid.LiquidRect;
import main.walksy.lib.core.gui.modal.PopoverHost;

/**
 * Callbacks shared by all option row widgets — everything they need from their host
 * screen without depending on the concrete dialog.
 */
public record RowContext(
    Consumer<Option<?>> onFocusDescription,
    BiConsumer<LiquidRect, PopoverHost.PopoverContent> onOpenPopover,
    BiConsumer<LiquidRect, PopoverHost.PopoverContent> onOpenCenteredPopover,
    OpenAt onOpenPopoverAt,
    Runnable onClosePopover
) {

    /**
     * Opens a popover for an anchor at explicit coordinates.
     */
    public interface OpenAt {

        /**
         * This places the popover at the given coordinates rather than positioning it from the
         * anchor rectangle alone. The anchor is still passed alongside them.
         */
        void accept(
            LiquidRect anchor,
            float x,
            float y,
            PopoverHost.PopoverContent popover);
    }
}
