package main.walksy.lib.core.gui.widget.options.control;

import java.util.function.Consumer;
import java.util.function.Supplier;

import main.walksy.lib.core.gui.style.Theme;
import main.walksy.lib.core.gui.widget.AbstractTextEditWidget;
import main.walksy.lib.core.gui.widget.options.OptionRowWidget;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.WLRenderSystem;
import main.walksy.lib.core.render.font.Fonts;
import main.walksy.lib.core.render.glass.api.GlassStyle;
import main.walksy.lib.core.utils.ColorUtils;

import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.util.Mth;

/**
 * Glass text-field control for option rows. {@link #extract} positions the inner field in the
 * row and paints it; the panel forwards clicks, drags, keys and characters to it.
 */
public final class TextFieldControl {
    /** Height ratio of the field within an option row. */
    public static final float ROW_HEIGHT_RATIO = 0.72f;

    private static final float TEXT_INSET = 5f;
    private static final float TEXT_SIZE_RATIO = 0.55f;
    private static final float FIELD_CAP_HEIGHT = 0.7f;

    /** Mouse coordinate passed to the field when hover is disabled, so it never sees the pointer. */
    public static final int CURSOR_AWAY = -10_000;

    private final Consumer<String> onChange;
    private final Supplier<String> placeholder;
    private final GlassStyle style;
    private final float uiScale;
    private final Field field = new Field();

    /** {@code placeholder} is shown while the field is empty and unfocused. */
    public TextFieldControl(String initial, Consumer<String> onChange, String placeholder,
                            GlassStyle style, float uiScale) {
        // A null placeholder stays null so the paint-time check skips the hint; a string is
        // captured in a constant supplier.
        this(initial, onChange, placeholder == null ? null : () -> placeholder, style, uiScale);
    }

    /** Placeholder supplier, resolved on each paint. */
    public TextFieldControl(String initial, Consumer<String> onChange, Supplier<String> placeholder,
                            GlassStyle style, float uiScale) {
        this.onChange = onChange;
        this.placeholder = placeholder;
        this.style = style;
        this.uiScale = uiScale;
        // Null initial text is stored as empty, matching how syncText treats null.
        field.setValue(initial == null ? "" : initial);
    }

    public String getText() {
        return field.getValue();
    }

    /**
     * Adopts externally written {@code text} when the field is not focused and holds different
     * text. Focused fields are left alone.
     */
    public void syncText(String text) {
        String incoming = text == null ? "" : text;
        // Focused fields keep the user's edits in progress, and equal text is skipped so no
        // redundant setValue happens.
        if (!field.isFocused() && !field.getValue().equals(incoming)) {
            field.setValue(incoming);
        }
    }

    /** Inserts {@code text} at the caret. No-op for null or empty text. */
    public void insertAtCaret(String text) {
        if (text != null && !text.isEmpty()) {
            field.insert(text);
        }
    }

    /** Sets the glass layer of the field. */
    public void setLayer(int layer) {
        style.layer(layer);
    }

    /** Limits the field to {@code maxLength} characters. */
    public void setMaxLength(int maxLength) {
        field.setMaxLength(maxLength);
    }

    /**
     * Positions the field in the given bounds and paints it. {@code alpha} fades the whole field;
     * {@code available} sets whether the field is active. Without {@code hoverEnabled} the pointer
     * is reported as {@link #CURSOR_AWAY}.
     */
    public void extract(WLGraphics2D graphics, float x, float y, float w, float h,
                        int mouseX, int mouseY, float delta, float alpha, boolean available,
                        boolean hoverEnabled) {
        // Bounds are rounded to whole pixels, and width and height are kept at least 1 so a
        // collapsed row never gives the field a zero or negative size. isOver tests against these
        // same rounded bounds.
        field.setX(Math.round(x));
        field.setY(Math.round(y));
        field.setWidth(Math.max(1, Math.round(w)));
        field.setHeight(Math.max(1, Math.round(h)));
        field.active = available;
        field.setAlpha(alpha);
        // With hover off, the far-off coordinate keeps the field from ever seeing the pointer over
        // it.
        int mx = hoverEnabled ? mouseX : CURSOR_AWAY;
        int my = hoverEnabled ? mouseY : CURSOR_AWAY;
        graphics.widget(field, mx, my, delta);
    }

    /** Whether the point lies within the field's bounds. */
    public boolean isOver(double mouseX, double mouseY) {
        // Half-open bounds: the right and bottom edges are excluded, so adjacent controls never
        // both claim a shared edge.
        return mouseX >= field.getX() && mouseX < field.getX() + field.getWidth()
                && mouseY >= field.getY() && mouseY < field.getY() + field.getHeight();
    }

    public boolean isFocused() {
        return field.isFocused();
    }

    public void setFocused(boolean focused) {
        field.setFocused(focused);
    }

    public void clicked(MouseButtonEvent event, boolean doubleClick) {
        field.onClick(event, doubleClick);
    }

    /** Forwards a drag to the inner field. */
    public boolean dragged(MouseButtonEvent event, double dragX, double dragY) {
        return field.mouseDragged(event, dragX, dragY);
    }

    public boolean keyPressed(KeyEvent event) {
        return field.keyPressed(event);
    }

    public boolean charTyped(CharacterEvent event) {
        return field.charTyped(event);
    }

    /** The inner edit widget: paints the field glass, the text or placeholder, and the caret. */
    private final class Field extends AbstractTextEditWidget {
        Field() {
            // These 1x1 bounds only hold until extract sets the real bounds before each paint.
            super(0, 0, 1, 1);
        }

        /** Inserts {@code text} at the caret. */
        void insert(String text) {
            insertText(text);
        }

        @Override
        protected void onTextChanged() {
            if (onChange != null) {
                onChange.accept(getValue());
            }
        }

        @Override
        protected void extract(WLGraphics2D graphics, int mouseX, int mouseY, float baseAlpha) {
            // At near-zero alpha nothing is painted, not even the caret.
            float alpha = Mth.clamp(getAlpha(), 0f, 1f);
            if (alpha <= 0.001f) {
                return;
            }
            float dt = WLRenderSystem.frameDeltaSeconds();
            // Inactive fields draw with the inactive glass variant.
            GlassStyle base = active ? style : GlassStyle.inactive(style);
            extractFieldGlass(graphics, base, alpha, uiScale, dt);
            float inset = TEXT_INSET * uiScale;
            float textStartX = getX() + inset;
            // The 4px floor keeps the text width positive when the field is narrower than two
            // insets.
            float innerWidth = Math.max(4f, getWidth() - inset * 2f);
            // The text size is the smaller of the scaled label size and 55% of the field height; a
            // 16px field caps it at 8.8.
            float size = Math.min(OptionRowWidget.LABEL_SIZE * uiScale, getHeight() * TEXT_SIZE_RATIO);
            String visible = layoutText(textStartX, innerWidth, size);
            // The baseline sits below the vertical center by half the cap height. For h=20 and
            // size 10 it is y + 10 + 3.5.
            float baseline = getY() + getHeight() / 2f + size * FIELD_CAP_HEIGHT * 0.5f;
            float textTop = Fonts.SFPRO_DISPLAY.topForBaseline(baseline, size);
            if (!visible.isEmpty()) {
                Fonts.SFPRO_DISPLAY.extract(graphics, visible, textStartX, textTop, size,
                        ColorUtils.withAlpha(Theme.get().label(), alpha));
            } else if (placeholder != null && !isFocused()) {
                // Resolved at paint time so the hint stays current.
                String hint = placeholder.get();
                if (hint != null && !hint.isEmpty()) {
                    Fonts.SFPRO_DISPLAY.extract(graphics, hint, textStartX, textTop, size,
                            ColorUtils.withAlpha(Theme.get().tertiaryLabel(), alpha));
                }
            }
            // Runs even with no text, so a focused empty field still shows its caret.
            extractCaretAndSelection(graphics, "", textStartX, size, alpha, uiScale);
        }

        @Override
        public boolean keyPressed(KeyEvent event) {
            // Common keys are tried before the focus and active gate.
            if (handleCommonKeyPress(event)) {
                return true;
            }
            // Unfocused or inactive fields return false so the key can reach other handlers.
            if (!isFocused() || !active) {
                return false;
            }
            return switch (event.key()) {
                case 40, 41, 88 -> {
                    // These keys drop focus from the field.
                    setFocused(false);
                    yield true;
                }
                default -> false;
            };
        }
    }
}
