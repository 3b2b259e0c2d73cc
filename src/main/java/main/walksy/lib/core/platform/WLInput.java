/*
 * Static pass-throughs that hand mouse, drag, release, key and character events to an
 * AbstractWidget and return the widget's boolean result unchanged. One more call tells the
 * client's text input manager when something gains or loses text focus. Nothing is stored, so the
 * calls need no particular order.
 */
package main.walksy.lib.core.platform;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

/**
 * Forwards key/mouse input to {@code AbstractWidget} and reports text-input focus changes
 * to the client's text input manager.
 */
public final class WLInput {
    private WLInput() {}

    /**
     * The dbl flag is passed on as given; this method never decides whether a click counts as a
     * double click.
     */
    public static boolean mouseClicked(final AbstractWidget widget, final MouseButtonEvent event, final boolean dbl) {
        return widget.mouseClicked(event, dbl);
    }

    public static boolean mouseDragged(final AbstractWidget widget, final MouseButtonEvent event, final double dx, final double dy) {
        return widget.mouseDragged(event, dx, dy);
    }

    public static boolean mouseReleased(final AbstractWidget widget, final MouseButtonEvent event) {
        return widget.mouseReleased(event);
    }

    public static boolean keyPressed(final AbstractWidget widget, final KeyEvent event) {
        return widget.keyPressed(event);
    }

    public static boolean charTyped(final AbstractWidget widget, final CharacterEvent event) {
        return widget.charTyped(event);
    }

    /**
     * Takes any Object, not only widgets, and passes it to the manager as is, together with the
     * focus flag.
     */
    public static void textFocusChanged(final Object widget, final boolean focused) {
        Minecraft.getInstance().textInputManager().onTextInputFocusChange(widget, focused);
    }
}
