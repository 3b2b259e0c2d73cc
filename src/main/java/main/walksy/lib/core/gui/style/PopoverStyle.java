package main.walksy.lib.core.gui.style;

import main.walksy.lib.core.utils.ColorUtils;

/**
 * Colours a popover's self-rendered glyphs. Popovers resolve their colours through this, so a host can theme
 * a popover without rebuilding it.
 *
 * <p>Every slot defaults to the current {@link Theme}'s value; a custom style overrides only the slots it
 * changes.</p>
 */
public interface PopoverStyle {
    /** Delegates every slot to {@link Theme}. */
    PopoverStyle DEFAULT = new PopoverStyle() {};

    /** The process-wide default popover style: {@link #DEFAULT} until {@link #setDefault} replaces it. */
    static PopoverStyle getDefault() {
        // Never null, because setDefault maps null to DEFAULT.
        return Holder.current;
    }

    /** Replaces the process-wide default; {@code null} restores {@link #DEFAULT}. */
    static void setDefault(PopoverStyle style) {
        // The default slots read Theme.get() on every call, so theme changes reach popovers
        // without replacing this style.
        Holder.current = style == null ? DEFAULT : style;
    }

    /** Title text. */
    default int title() { return Theme.get().label(); }

    /** Primary text. */
    default int label() { return Theme.get().label(); }

    /** Secondary text. */
    default int secondaryLabel() { return Theme.get().secondaryLabel(); }

    /** Tertiary text. */
    default int tertiaryLabel() { return Theme.get().tertiaryLabel(); }

    /** Accent colour. */
    default int accent() { return Theme.get().accent(); }

    /** The selected row's label, the accent unless a style splits the two. */
    default int selectedLabel() { return accent(); }

    /** Destructive colour. */
    default int destructive() { return Theme.get().destructive(); }

    /** An empty-state message. */
    default int emptyMessage() { return tertiaryLabel(); }

    /** The selected row's highlight fill: the accent at a reduced alpha. */
    default int selectedRowFill() { return ColorUtils.withAlpha(accent(), 0.22f); }

    /** A hovered row's fill. */
    default int rowHoverFill() { return ColorUtils.withAlpha(Theme.get().shadowColor(), 0.14f); }

    /** Separator hairlines. */
    default int separator() { return Theme.get().separator(); }

    /** A popover's scrollbar, stronger while dragged. */
    default int scrollbar(boolean dragging) {
        // The label colour at 30% alpha, raised to 55% while dragging.
        return ColorUtils.withAlpha(Theme.get().label(), dragging ? 0.55f : 0.30f);
    }

    /**
     * Holds the mutable default, since fields declared directly in an interface are implicitly
     * static and final.
     */
    final class Holder {
        private static PopoverStyle current = PopoverStyle.DEFAULT;
        private Holder() {}
    }
}
