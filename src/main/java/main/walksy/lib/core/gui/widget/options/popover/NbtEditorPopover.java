/*
 * Edits an item option's value as SNBT text inside a popover. The constructor snapshots the
 * current SNBT into a multiline editor. extract then draws three staggered sections: a title with
 * the item's display name, the editor, and a status line with Revert and Apply buttons. Input
 * events are routed to the buttons or passed to the editor. Apply first parses the text into a
 * copy of the spec and only pushes the change through the edit callback when the copy reports no
 * error, then asks the host to close. The status fields are shared by apply, the Revert action and
 * the status drawing, and every layout helper derives its positions from the same panel rectangle
 * and UI scale.
 */
package main.walksy.lib.core.gui.widget.options.popover;

import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import main.walksy.lib.api.config.value.ItemSpec;
import main.walksy.lib.core.gui.animation.Materialize;
import main.walksy.lib.core.gui.modal.PopoverHost;
import main.walksy.lib.core.gui.style.PopoverStyle;
import main.walksy.lib.core.gui.style.Type;
import main.walksy.lib.core.gui.widget.MultilineTextEditor;
import main.walksy.lib.core.gui.widget.WLButton;
import main.walksy.lib.core.gui.widget.options.OptionRowWidget;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.font.Fonts;
import main.walksy.lib.core.render.glass.api.GlassStyle;
import main.walksy.lib.core.utils.ColorUtils;

import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

import org.joml.Matrix3x2fStack;

/// NBT editor for an item option: shows the item's display name and its SNBT in a text editor, lets the
/// user edit the NBT as SNBT text, and validates it on apply, leaving the value untouched on any error.
public final class NbtEditorPopover implements PopoverHost.PopoverContent {

    /// The nominal popover size before UI scaling is applied.
    public static final float WIDTH = 300f, HEIGHT = 260f;
    /**
     * Layout metrics in unscaled units; every use multiplies them by scale(), so a uiScale of 2
     * turns PAD into 28 and BUTTON_H into 32.
     */
    private static final float PAD = 14f, BUTTON_H = 16f, BUTTON_GAP = 6f, STATUS_H = 22f, TITLE_GAP = 8f;
    private static final float TEXT_SIZE = 7.5f;
    /**
     * Number of staggered reveal steps in extract: the header is step 0, the editor step 1, and
     * the status line with the buttons step 2.
     */
    private static final int SECTIONS = 3;

    /**
     * Read on every apply and every frame rather than once, so the popover always works against
     * the slot's current spec, which may be null.
     */
    private final Supplier<ItemSpec> spec;
    /**
     * Receives a mutator for the stored spec; apply passes it a function that applies the editor
     * text, so the real write goes through the owner and not through the copy used for validation.
     */
    private final Consumer<Consumer<ItemSpec>> edit;
    private final Runnable requestClose;
    private final Supplier<GlassStyle> originStyle;
    private final float uiScale;
    private final int panelLayer;
    private final MultilineTextEditor editor;
    private final WLButton applyButton, resetButton;
    /**
     * Message for the status line; null shows the idle hint instead. statusIsError picks the
     * destructive colour over the accent colour.
     */
    private String status;
    private boolean statusIsError;
    /**
     * SNBT captured at construction, or an empty string when no spec or SNBT was available; Revert
     * restores it, and the Revert button is active only while the editor text differs from it.
     */
    private final String original;
    /**
     * Optional drawer set through withTriggerHandoff; while it is null, hasTriggerHandoff reports
     * false and nothing is painted into the trigger slot.
     */
    private BiConsumer<WLGraphics2D, Float> triggerHandoff;
    private PopoverStyle style;

    public NbtEditorPopover(Supplier<ItemSpec> spec, Consumer<Consumer<ItemSpec>> edit, Runnable requestClose,
                            Supplier<GlassStyle> originStyle, float uiScale, int panelLayer, long fadeKeyBase) {
        this.spec = spec;
        this.edit = edit;
        this.requestClose = requestClose;
        this.originStyle = originStyle;
        this.uiScale = uiScale;
        this.panelLayer = panelLayer;

        // raw stays null both when the slot is empty and when toSnbt returns null; either case
        // shows the unavailable message below with an empty editor.
        String raw = spec.get() == null ? null : spec.get().toSnbt();
        this.original = raw == null ? "" : raw;
        this.editor = new MultilineTextEditor(original);
        // The editor starts focused so typing goes to it at once; onClosed and clicks outside the
        // editor clear the focus.
        this.editor.setFocused(true);
        if (raw == null) {
            this.status = "NBT editing is unavailable right now";
            this.statusIsError = true;
        }

        // The 0, 0, 1, 1 bounds are overwritten by layout on every frame before the buttons are
        // drawn.
        this.applyButton = new WLButton(0, 0, 1, 1, "Apply", b -> apply());
        // Revert restores the snapshot and clears any error, so the status line falls back to the
        // idle hint.
        this.resetButton = new WLButton(0, 0, 1, 1, "Revert", b -> {
            editor.setText(original);
            status = null;
            statusIsError = false;
        });
        // Each button gets its own fade key, fadeKeyBase for Apply and fadeKeyBase + 1 for Revert,
        // and both sit two layers above the panel.
        int i = 0;
        for (WLButton button : new WLButton[]{applyButton, resetButton}) {
            button.style().layer(panelLayer + 2).fadeKey(fadeKeyBase + i++).refractionThickness(4f);
        }
    }

    /// Adds a hook that paints into the *trigger* slot for the handoff's duration.
    public NbtEditorPopover withTriggerHandoff(BiConsumer<WLGraphics2D, Float> drawer) {
        this.triggerHandoff = drawer;
        return this;
    }

    @Override
    public boolean hasTriggerHandoff() {
        return triggerHandoff != null;
    }

    @Override
    public void extractTriggerHandoff(WLGraphics2D graphics, float handoff) {
        if (triggerHandoff != null) {
            triggerHandoff.accept(graphics, handoff);
        }
    }

    /// Parses the editor text into a copy and validates it; on success writes it back to the slot and
    /// closes, on failure shows the reason and leaves the slot untouched, so a typo can never corrupt the
    /// value.
    private void apply() {
        // Checked again at apply time because the slot can be empty even though the popover is
        // already open.
        ItemSpec current = spec.get();
        if (current == null) {
            status = "The slot is empty";
            statusIsError = true;
            return;
        }
        // Validation runs on a copy: applySnbt returns an error message, or null on success, so
        // any partial change from bad text stays on the discarded copy.
        ItemSpec probe = current.copy();
        String error = probe.applySnbt(editor.getText());
        if (error != null) {
            status = error;
            statusIsError = true;
            return;
        }
        // Reached only after the probe succeeded; the same text is applied again through edit,
        // this time to the stored spec.
        edit.accept(item -> item.applySnbt(editor.getText()));
        status = null;
        // When requestClose is null the popover stays open with the status cleared.
        if (requestClose != null) {
            requestClose.run();
        }
    }

    private float scale() {
        return uiScale;
    }

    @Override
    public int preferredWidth() {
        // For example, a uiScale of 1.5 gives a preferred size of 450 by 390.
        return Math.round(WIDTH * scale());
    }

    @Override
    public int preferredHeight() {
        return Math.round(HEIGHT * scale());
    }

    /// Sets a colour override for this popover, bypassing the default `PopoverStyle.getDefault()`.
    public NbtEditorPopover style(PopoverStyle style) {
        this.style = style;
        return this;
    }

    @Override
    public PopoverStyle style() {
        return style != null ? style : PopoverStyle.getDefault();
    }

    @Override
    public GlassStyle originStyle() {
        // Null when no origin style supplier was given; otherwise the supplier is read again on
        // every call.
        return originStyle == null ? null : originStyle.get();
    }

    @Override
    public boolean bridged() {
        return false;
    }

    /// Gives the keyboard back: the editor holds text input from the moment it opens.
    @Override
    public void onClosed() {
        editor.setFocused(false);
    }

    @Override
    public float lensScale() {
        return 0.6f;
    }

    /**
     * Places the title baseline a fixed fraction of the title size below the padded panel top,
     * then asks the font for the top edge that produces that baseline.
     */
    private float titleTop(int panelY) {
        float titleSize = OptionRowWidget.LABEL_SIZE * scale();
        float top = panelY + PAD * scale();
        return Fonts.SFPRO_DISPLAY.topForBaseline(top + titleSize * 0.59043f, titleSize);
    }

    private float editorTop(int panelY) {
        // The editor starts one title height plus TITLE_GAP below the title top.
        return titleTop(panelY) + OptionRowWidget.LABEL_SIZE * scale() + TITLE_GAP * scale();
    }

    /// The bottom edge of the editor body, leaving room below it for the status line and the buttons.
    private float editorBottom(int panelY, int panelH) {
        // For example, at scale 1 with a 260 high panel at y 0, the editor ends at 260 - 14 - 16 -
        // 6 - 22 = 202.
        return panelY + panelH - PAD * scale() - BUTTON_H * scale() - BUTTON_GAP * scale() - STATUS_H * scale();
    }

    private float statusTop(int panelY, int panelH) {
        // The status text starts 4 scaled units under the editor, inside the STATUS_H band that
        // editorBottom reserves.
        return editorBottom(panelY, panelH) + 4f * scale();
    }

    private float buttonsTop(int panelY, int panelH) {
        // The buttons sit on the bottom padding: at scale 1 with a 260 high panel at y 0 they
        // start at 230, which leaves the 6 unit gap after the status band that ends at 224.
        return panelY + panelH - PAD * scale() - BUTTON_H * scale();
    }

    @Override
    public void extract(WLGraphics2D graphics, int panelX, int panelY, int panelW, int panelH,
                        int mouseX, int mouseY, float delta, float reveal) {
        float scale = scale();
        Matrix3x2fStack pose = graphics.pose();
        float cx = panelX + panelW / 2f;
        // x0 and x1 are the padded content edges shared by the title, subtitle, editor, status
        // line and buttons.
        float x0 = panelX + PAD * scale, x1 = panelX + panelW - PAD * scale;

        // Header.
        float titleSize = OptionRowWidget.LABEL_SIZE * scale;
        float titleTop = titleTop(panelY);
        // Each section is wrapped in a Materialize enter and exit pair on the pose stack, with its
        // stagger index giving its place in the reveal; the returned value is used as that
        // section's alpha.
        float a = Materialize.enter(pose, Materialize.stagger(reveal, 0, SECTIONS), cx, titleTop + titleSize / 2f, scale);
        Fonts.SFPRO_DISPLAY_BOLD.extract(graphics, "NBT", x0, titleTop, titleSize,
                ColorUtils.withAlpha(OptionRowWidget.LABEL_COLOR(), a));
        // The subtitle is right-aligned to x1 and skipped entirely while the slot is empty.
        ItemSpec current = spec.get();
        if (current != null) {
            String subtitle = current.itemDisplayName();
            float subSize = Type.FOOTNOTE.size() * scale;
            float subW = Fonts.SFPRO_DISPLAY.width(subtitle, subSize);
            Fonts.SFPRO_DISPLAY.extract(graphics, subtitle, x1 - subW,
                    Fonts.SFPRO_DISPLAY.topForBaseline(titleTop + titleSize * 0.8f, subSize), subSize,
                    ColorUtils.withAlpha(style().tertiaryLabel(), a));
        }
        Materialize.exit(pose);

        // Editor body.
        float edTop = editorTop(panelY), edBottom = editorBottom(panelY, panelH);
        float b = Materialize.enter(pose, Materialize.stagger(reveal, 1, SECTIONS), cx, (edTop + edBottom) / 2f, scale);
        // The editor height is clamped to at least 10 so a very short panel still yields a
        // positive box; the editor gets delta divided by 20, while the buttons get it unchanged.
        editor.extract(graphics, x0, edTop, x1 - x0, Math.max(10f, edBottom - edTop), mouseX, mouseY,
                delta / 20f, b, TEXT_SIZE * scale, scale);
        Materialize.exit(pose);

        // Status line (validation result) and the buttons.
        float c = Materialize.enter(pose, Materialize.stagger(reveal, 2, SECTIONS), cx,
                buttonsTop(panelY, panelH) + BUTTON_H * scale / 2f, scale);
        // The status line and buttons share the third stagger step and its alpha c, centred on the
        // button row.
        extractStatus(graphics, x0, x1, statusTop(panelY, panelH), c);
        extractButtons(graphics, x0, x1, buttonsTop(panelY, panelH), mouseX, mouseY, delta, c);
        Materialize.exit(pose);
    }

    private void extractStatus(WLGraphics2D graphics, float x0, float x1, float y, float alpha) {
        float scale = scale();
        float size = Type.FOOTNOTE.size() * scale;
        // With no status the idle hint shows in the tertiary colour; an error uses the destructive
        // colour and any other message uses the accent colour.
        String shown = status != null ? status : "Edit and press Apply.";
        int color = status == null ? style().tertiaryLabel()
                : statusIsError ? style().destructive() : style().accent();
        int line = 0;
        float lineHeight = size * 1.25f;
        // Text is wrapped to the content width and capped at two lines, so the rest of a long
        // parser error is dropped.
        for (String wrapped : Fonts.SFPRO_DISPLAY.wrap(shown, size, x1 - x0)) {
            if (line >= 2) {
                break;
            }
            // Each line's baseline sits at y + size + line * 1.25 * size; with a size of 10, the
            // second line's baseline is at y + 22.5.
            Fonts.SFPRO_DISPLAY.extract(graphics, wrapped, x0,
                    Fonts.SFPRO_DISPLAY.topForBaseline(y + size + line * lineHeight, size), size,
                    ColorUtils.withAlpha(color, alpha));
            line++;
        }
    }

    private void extractButtons(WLGraphics2D graphics, float x0, float x1, float y, int mouseX, int mouseY,
                                float delta, float alpha) {
        float h = BUTTON_H * scale();
        float gap = BUTTON_GAP * scale();
        // Two equal buttons split the width minus one gap: with 272 units of content width at
        // scale 1, each is 133 wide, Revert on the left and Apply on the right.
        float w = (x1 - x0 - gap) / 2f;
        layout(resetButton, x0, y, w, h, alpha);
        layout(applyButton, x0 + w + gap, y, w, h, alpha);
        // Recomputed every frame, so Revert is disabled whenever the text already matches the
        // snapshot; mouseClicked relies on this flag.
        resetButton.active = !editor.getText().equals(original);
        graphics.widget(resetButton, mouseX, mouseY, delta);
        graphics.widget(applyButton, mouseX, mouseY, delta);
    }

    private void layout(WLButton button, float x, float y, float w, float h, float alpha) {
        // Positions are rounded to whole pixels and sizes are kept at least 1.
        button.setX(Math.round(x));
        button.setY(Math.round(y));
        button.setWidth(Math.max(1, Math.round(w)));
        button.setHeight(Math.max(1, Math.round(h)));
        button.setAlpha(alpha);
        // The corner radius is 35% of the shorter side, and the text size never drops below the
        // scaled CAPTION2 size.
        button.setCornerRadius(Math.min(w, h) * 0.35f);
        button.setTextSize(Math.max(Type.CAPTION2.size() * scale(), h * 0.46f));
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick, int panelX, int panelY, int panelW,
                                int panelH) {
        // Only button 1 is handled; any other button returns false, so the event is left
        // unconsumed.
        if (event.button() != 1) {
            return false;
        }
        // Apply is tested before Revert and the editor and needs no active check; a click on
        // either button drops editor focus first.
        if (applyButton.isMouseOver(event.x(), event.y())) {
            editor.setFocused(false);
            applyButton.onClick(event, doubleClick);
            return true;
        }
        // An inactive Revert button is skipped, so the click falls through to the editor and
        // margin checks.
        if (resetButton.active && resetButton.isMouseOver(event.x(), event.y())) {
            editor.setFocused(false);
            resetButton.onClick(event, doubleClick);
            return true;
        }
        if (editor.isOver(event.x(), event.y())) {
            editor.mouseClicked(event, doubleClick);
            return true;
        }
        editor.setFocused(false);   // clicking the margins defocuses, but it has still landed in the popover
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY, int panelX, int panelY, int panelW,
                                int panelH) {
        // Drags, scrolls, key presses and typed characters all go straight to the editor, and its
        // return value decides whether the event is consumed.
        return editor.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Every release goes to both buttons and the editor regardless of position, and false is
        // returned so the host still sees the event as unconsumed.
        applyButton.onRelease(event);
        resetButton.onRelease(event);
        editor.mouseReleased();
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY, int panelX, int panelY,
                                 int panelW, int panelH) {
        return editor.mouseScrolled(scrollY);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        return editor.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        return editor.charTyped(event);
    }
}
