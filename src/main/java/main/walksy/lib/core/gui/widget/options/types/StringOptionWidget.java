/*
 * Edits a string option through a single-line text field in the row's control area. The field
 * shows the option value, is re-synced from it every frame, and writes back through the option's
 * setter. A press with button 1 on the field focuses it and a press elsewhere unfocuses it. Drag,
 * key and character input reach the field only while it is focused.
 */
package main.walksy.lib.core.gui.widget.options.types;

import java.util.concurrent.atomic.AtomicLong;

import main.walksy.lib.api.config.option.Option;
import main.walksy.lib.core.gui.widget.SearchBar;
import main.walksy.lib.core.gui.widget.options.OptionRowWidget;
import main.walksy.lib.core.gui.widget.options.RowContext;
import main.walksy.lib.core.gui.widget.options.control.TextFieldControl;
import main.walksy.lib.core.render.WLGraphics2D;

import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

public class StringOptionWidget extends OptionRowWidget<String> {

    /**
     * A shared counter gives each string row its own fade key.
     */
    private static final AtomicLong FADE_KEYS = new AtomicLong(5743536L);

    private final TextFieldControl field;

    public StringOptionWidget(Option<String> option, RowContext ctx, int x, int y, int width, int height) {
        super(option, ctx, x, y, width, height);
        this.field = new TextFieldControl(option.getValue(), option::setValue, (String) null, SearchBar.defaultStyle().fadeKey(FADE_KEYS.incrementAndGet()), uiScale);
    }

    @Override
    protected void extractControl(WLGraphics2D graphics, int mouseX, int mouseY, float dt, float alpha, boolean available) {
        // Syncing every frame makes changes to the option from elsewhere show in the field.
        field.syncText(option.getValue());
        // The field is 72% of the label height and centred vertically; a 20-unit label gives a
        // 14.4 field offset by 2.8.
        float h = rowLabelHeight() * 0.72f;
        float y = getY() + (rowLabelHeight() - h) / 2f;
        float x0 = controlAreaX();
        float x1 = getX() + getWidth() - 8 * uiScale;
        // Hover reacts only when the row is available and no overlay covers the pointer.
        field.extract(graphics, x0, y, x1 - x0, h, mouseX, mouseY, dt, alpha, available, available && !coveredByOverlay(mouseX, mouseY));
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Other buttons and non-interactive rows are ignored without changing focus.
        if (event.button() != 1 || !isInteractive()) {
            return false;
        }
        if (!field.isOver(event.x(), event.y())) {
            // A press outside the field drops focus but returns false so another widget can take
            // the click.
            field.setFocused(false);
            return false;
        }
        field.setFocused(true);
        field.clicked(event, doubleClick);
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        return field.isFocused() && field.dragged(event, dragX, dragY);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        return field.isFocused() && field.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        return field.isFocused() && field.charTyped(event);
    }

    @Override
    public void setFocused(boolean focused) {
        super.setFocused(focused);
        // Losing row focus also unfocuses the field; gaining it leaves the field unfocused until
        // it is clicked.
        if (!focused) {
            field.setFocused(false);
        }
    }
}
