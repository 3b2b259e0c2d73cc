/*
 * Draws an option row for an animation of pixel-grid frames and hosts a popover editor for it.
 * Each draw of the row recomputes the pill and preview geometry that click handling reads
 * afterwards, and advances a clock that picks the preview frame. Clicking the pill opens a
 * FrameEditor popover. The editor shows the option's value, or a private copy while a paint stroke
 * is under way. Every frame change reaches the option through setValue with a new copy, so the
 * stored value is replaced rather than edited in place. Drawing and hit-testing in the editor
 * share the same layout helpers, so the two agree on positions.
 */
package main.walksy.lib.core.gui.widget.options.types;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import main.walksy.lib.api.config.option.Option;
import main.walksy.lib.api.config.value.PixelGrid;
import main.walksy.lib.api.config.value.PixelGridAnimation;
import main.walksy.lib.api.config.value.WLColor;
import main.walksy.lib.core.gui.liquid.LiquidRect;
import main.walksy.lib.core.gui.modal.PopoverHost;
import main.walksy.lib.core.gui.style.Theme;
import main.walksy.lib.core.gui.style.Type;
import main.walksy.lib.core.gui.widget.ResetButton;
import main.walksy.lib.core.gui.widget.WLButton;
import main.walksy.lib.core.gui.widget.options.OptionRowWidget;
import main.walksy.lib.core.gui.widget.options.RowContext;
import main.walksy.lib.core.gui.widget.options.control.ColorPickerBody;
import main.walksy.lib.core.render.Cursors;
import main.walksy.lib.core.render.PixelGridRenderer;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.WLRenderSystem;
import main.walksy.lib.core.render.font.Fonts;
import main.walksy.lib.core.render.glass.api.GlassStyle;
import main.walksy.lib.core.render.texture.Icons;
import main.walksy.lib.core.utils.ColorUtils;
import main.walksy.lib.core.utils.MathUtils;

import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

/**
 * Pixel-grid animation row: a live preview of the animation and an "Edit Frames" pill. The pill opens the frame
 * editor: a canvas of the chosen frame (the primary button paints with the brush colour, the secondary button
 * erases, a stroke lands as one change), the embedded colour picker for the brush, and a strip of every frame to
 * pick one, add a copy of it or remove it.
 */
public class PixelGridAnimationOptionWidget extends OptionRowWidget<PixelGridAnimation> {

    /**
     * Shared by every instance of the row; each GlassStyle and picker takes its own key from this
     * counter, so no two fade states share a key.
     */
    private static final AtomicLong FADE_KEYS = new AtomicLong(0x91D0A0L);
    private static final String EDIT_LABEL = "Edit Frames";
    private static final float PILL_HEIGHT_RATIO = 0.8f, PILL_H_PADDING = 8f, PREVIEW_GAP = 8f, HOVER_SPEED = 14f;
    /** Glass layers inside the editor: the canvas and fields, the strip buttons, and the picker knobs. */
    private static final int EDITOR_LAYER = 31, BUTTON_LAYER = 32, KNOB_LAYER = 33;

    /**
     * Each style draws a distinct key when the widget is built, so two rows never share hover or
     * fade state.
     */
    private final GlassStyle pillStyle = ResetButton.knobStyle(10).fadeKey(FADE_KEYS.incrementAndGet());
    private final GlassStyle previewStyle = ResetButton.knobStyle(10).fadeKey(FADE_KEYS.incrementAndGet());
    /**
     * Written by extractControl on every draw and read by isOverPill and mouseClicked, so clicks
     * hit-test against the last drawn layout; pillW stays 0 until the first draw, which keeps the
     * pill unclickable before then.
     */
    private float pillX0, pillY0, pillW, pillH;
    private float hoverAnim;
    /** Seconds the row preview has played. */
    private float clock;
    /**
     * Set from openPopover's result and cleared by FrameEditor.onClosed; while true the pill is
     * neither drawn nor clickable.
     */
    private boolean editorOpen;

    public PixelGridAnimationOptionWidget(Option<PixelGridAnimation> option, RowContext ctx, int x, int y, int width,
                                          int height) {
        super(option, ctx, x, y, width, height);
    }

    /** The frame an animation shows {@code seconds} into playing it. */
    private static PixelGrid frameAt(PixelGridAnimation animation, float seconds) {
        // Returns null for an empty animation so callers can skip drawing.
        List<PixelGrid> frames = animation.getFrames();
        if (frames.isEmpty()) return null;
        // Converts seconds to ticks at 20 per second, then divides by ticks per frame and wraps
        // around the frame count; e.g. 1.3 s with frameTicks 5 and 3 frames gives 26 / 5 = 5.2,
        // truncated to 5, and 5 % 3 = 2.
        return frames.get((int) (seconds * 20f / animation.getFrameTicks()) % frames.size());
    }

    /** Draws {@code grid} centred in a {@code size} square at the largest whole cell size that fits. */
    private static void extractGrid(WLGraphics2D graphics, PixelGrid grid, float x, float y, float size) {
        // Cell size is floored to a whole number and kept at least 1; e.g. size 40 with a width of
        // 16 gives cell 2, a 32-unit grid, and an offset of (40 - 32) / 2 = 4 on each side.
        int cell = Math.max(1, (int) (size / grid.getWidth()));
        // The same offset is used for both axes, worked out from the grid width alone.
        float offset = (size - cell * grid.getWidth()) / 2f;
        PixelGridRenderer.render(graphics, grid, x + offset, y + offset, cell, 0, false);
    }

    @Override
    protected void extractControl(WLGraphics2D graphics, int mouseX, int mouseY, float dt, float alpha, boolean available) {
        // Runs on every draw, including while the editor is open, so the preview keeps playing
        // behind the popover.
        clock += dt;
        float ts = Type.FOOTNOTE.size() * uiScale;
        pillH = rowLabelHeight() * PILL_HEIGHT_RATIO;
        pillW = Fonts.SFPRO_DISPLAY.width(EDIT_LABEL, ts) + PILL_H_PADDING * 2f * uiScale;
        // The pill is right-aligned inside the row's padding and vertically centred in the label
        // band.
        pillX0 = getX() + getWidth() - PADDING * uiScale - pillW;
        pillY0 = getY() + (rowLabelHeight() - pillH) / 2f;

        // The preview is a square as tall as the pill, placed one gap to the pill's left.
        float previewX = pillX0 - PREVIEW_GAP * uiScale - pillH;
        graphics.glass().dimensions(previewX, pillY0, pillH, pillH).cornerRadius(pillH * 0.3f)
                .style(previewStyle.scaled(uiScale).opacity(alpha)).extract();
        PixelGrid frame = frameAt(option.getValue(), clock);
        if (frame != null) {
            // The grid is inset by two scaled units on every side so it sits inside the preview's
            // rounded glass.
            float inset = 2f * uiScale;
            ResetButton.lift(false, () -> extractGrid(graphics, frame, previewX + inset, pillY0 + inset, pillH - 2f * inset));
        }

        if (editorOpen) {
            // The popover uses the pill's rectangle as its origin, so the pill is not drawn here
            // and its hover fades from 0 once the editor closes.
            hoverAnim = 0f;
            return;
        }
        // Hover counts only when no overlay covers the pointer, so a popover or menu above the row
        // does not light the pill.
        boolean over = isOverPill(mouseX, mouseY) && !coveredByOverlay(mouseX, mouseY);
        WLRenderSystem.cursors().requestControl(over, available);
        // hoverAnim moves toward 1 while hovered and available, and toward 0 otherwise, at
        // HOVER_SPEED per second of dt.
        hoverAnim = MathUtils.approach(hoverAnim, over && available ? 1f : 0f, HOVER_SPEED, dt);
        graphics.glass().dimensions(pillX0, pillY0, pillW, pillH)
                .cornerRadius(pillH / 2f).style(pillStyle.scaled(uiScale).opacity(alpha)).hover(hoverAnim).extract();
        float baseline = pillY0 + pillH / 2f + ts * 0.59043f * 0.5f;
        Fonts.SFPRO_DISPLAY.extract(graphics, EDIT_LABEL, pillX0 + (pillW - Fonts.SFPRO_DISPLAY.width(EDIT_LABEL, ts)) / 2f,
                Fonts.SFPRO_DISPLAY.topForBaseline(baseline, ts), ts, ColorUtils.withAlpha(Theme.get().label(), alpha));
    }

    private boolean isOverPill(double mouseX, double mouseY) {
        return pillW > 0f && mouseX >= pillX0 && mouseX < pillX0 + pillW && mouseY >= pillY0 && mouseY < pillY0 + pillH;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only button 1 on the pill opens the editor; a click is ignored while the editor is
        // already open or the row is not interactive.
        if (event.button() != 1 || !isInteractive() || editorOpen || !isOverPill(event.x(), event.y())) return false;
        editorOpen = openPopover(new LiquidRect(pillX0, pillY0, pillW, pillH, pillH / 2f), new FrameEditor());
        return true;
    }

    /** The single mutation path: apply to a copy, hand it to the option. */
    private void mutate(Consumer<PixelGridAnimation> change) {
        // The change is applied to a copy and then set, so the object previously held by the
        // option is never modified.
        PixelGridAnimation next = option.getValue().copy();
        change.accept(next);
        option.setValue(next);
    }

    /**
     * The popover body. It keeps only the selected index, the brush and the in-progress stroke;
     * the frames themselves always come from the option or from the stroke copy.
     */
    private final class FrameEditor implements PopoverHost.PopoverContent {
        private static final float PAD = 10f, GAP = 10f, CANVAS = 150f, PICKER_W = 130f, BOX_ASPECT = 0.6f;
        private static final float FIELD_H = 16f, THUMB = 28f, THUMB_GAP = 4f, BUTTON = 18f;

        /**
         * Records what the current drag acts on: the canvas, the picker's saturation and value
         * box, or the hue strip. mouseDragged routes each move by this value.
         */
        private enum Drag { NONE, PAINT, BOX, HUE }

        /**
         * The brush is mutated in place, never replaced, because the picker reads it through the
         * supplier given in the constructor.
         */
        private final WLColor brush = new WLColor(PixelGrid.DEFAULT_COLOR);
        private final ColorPickerBody.Metrics metrics = ColorPickerBody.Metrics.embeddedPicker();
        private final ColorPickerBody picker;
        private final WLButton addButton;
        private final WLButton removeButton;
        private Drag drag = Drag.NONE;
        /** The frame being edited, and the copy a stroke paints into until it lands on release. */
        private int selected;
        /**
         * Non-null only between a canvas press and the following release; strokeColor holds the
         * colour for that whole stroke.
         */
        private PixelGridAnimation stroke;
        private int strokeColor;

        FrameEditor() {
            // The hue callback and the saturation/value callback each write into the brush and
            // then resync its value from HSB. Both int callbacks go through setBrush.
            this.picker = new ColorPickerBody(() -> brush,
                    hue -> {
                        brush.setHue(hue);
                        brush.syncValueFromHsb();
                    },
                    (saturation, value) -> {
                        brush.setSaturation(saturation);
                        brush.setBrightness(value);
                        brush.syncValueFromHsb();
                    },
                    this::setBrush, this::setBrush, uiScale, FADE_KEYS.getAndAdd(ColorPickerBody.FADE_KEY_COUNT) + 1,
                    metrics, new ColorPickerBody.Layers(KNOB_LAYER, EDITOR_LAYER, EDITOR_LAYER, 30));
            // Created with placeholder bounds; extractButton sets the real position and size on
            // every draw.
            this.addButton = WLButton.icon(0, 0, 1, 1, b -> addFrame());
            this.removeButton = WLButton.icon(0, 0, 1, 1, b -> removeFrame());
            for (WLButton button : new WLButton[]{addButton, removeButton}) {
                button.style().layer(BUTTON_LAYER).fadeKey(FADE_KEYS.incrementAndGet());
            }
        }

        private void setBrush(int rgb) {
            // Copies hue, saturation and brightness from the picked RGB into the existing brush
            // instead of swapping the object, then syncs its value.
            WLColor picked = new WLColor(rgb);
            brush.setHue(picked.getHue());
            brush.setSaturation(picked.getSaturation());
            brush.setBrightness(picked.getBrightness());
            brush.syncValueFromHsb();
        }

        private PixelGridAnimation shown() {
            // While a stroke is in progress every reader sees the uncommitted copy, so the canvas
            // and the strip show the paint before it lands.
            return stroke != null ? stroke : option.getValue();
        }

        private PixelGrid selectedFrame() {
            List<PixelGrid> frames = shown().getFrames();
            // Clamps the selection into range after frames are removed. On an empty list
            // min(selected, -1) gives -1 and max(0, -1) gives 0, and the method returns null.
            selected = Math.max(0, Math.min(selected, frames.size() - 1));
            return frames.isEmpty() ? null : frames.get(selected);
        }

        /** Adds a copy of the selected frame after it (a blank frame to an empty animation) and selects it. */
        private void addFrame() {
            PixelGrid frame = selectedFrame();
            // An empty animation gets a blank frame at index 0; otherwise the copy goes directly
            // after the selection, e.g. selected 2 inserts at 3.
            int at = frame == null ? 0 : selected + 1;
            mutate(a -> a.addFrame(at, frame == null ? PixelGrid.create().build() : frame.copy()));
            // The selection moves to the new frame after mutate has stored the new value.
            selected = at;
        }

        private void removeFrame() {
            // The last frame can't be removed; the selection is left as is, and selectedFrame
            // clamps it if it now points past the end.
            if (option.getValue().getFrames().size() > 1) {
                int at = selected;
                mutate(a -> a.removeFrame(at));
            }
        }

        private float s() {
            return uiScale;
        }

        /**
         * The picker column stacks, from the top: the box (PICKER_W × BOX_ASPECT tall), a 6-unit
         * gap, the hue strip, a 6-unit gap, the hex field, a 6-unit gap and the swatch row. Each
         * helper below builds on the one before it.
         */
        private float boxBottom(int panelY) {
            return panelY + (PAD + PICKER_W * BOX_ASPECT) * s();
        }

        private float hueY(int panelY) {
            return boxBottom(panelY) + 6f * s();
        }

        private float hexY(int panelY) {
            return hueY(panelY) + (metrics.hueHeight() + 6f) * s();
        }

        private float swatchY(int panelY) {
            return hexY(panelY) + (FIELD_H + 6f) * s();
        }

        private float swatchSize() {
            // The picker width minus eleven swatch gaps, shared equally among SWATCH_COLUMNS
            // swatches.
            return (PICKER_W - 11f * metrics.swatchGap()) * s() / ColorPickerBody.SWATCH_COLUMNS;
        }

        private float stripY(int panelY) {
            // The strip sits one GAP below the square canvas.
            return panelY + (PAD + CANVAS + GAP) * s();
        }

        /** The canvas cell under the point as {@code {x, y}}, or {@code null} off the canvas. */
        private int[] cellAt(double mouseX, double mouseY, int panelX, int panelY) {
            PixelGrid frame = selectedFrame();
            if (frame == null) return null;
            // Uses the same whole-number cell size as extractCanvas, so hit cells line up with the
            // drawn ones.
            int cell = Math.max(1, (int) (CANVAS * s() / frame.getWidth()));
            float x0 = panelX + PAD * s(), y0 = panelY + PAD * s();
            // floor instead of an int cast, so a point just left of or above the canvas gives -1
            // rather than 0. Example: CANVAS 150 at scale 1 with width 16 gives cell 9, and a
            // point 100 units right of x0 lands in column 11.
            int cx = (int) Math.floor((mouseX - x0) / cell), cy = (int) Math.floor((mouseY - y0) / cell);
            return cx < 0 || cy < 0 || cx >= frame.getWidth() || cy >= frame.getHeight() ? null : new int[]{cx, cy};
        }

        private void paint(double mouseX, double mouseY, int panelX, int panelY) {
            int[] cell = cellAt(mouseX, mouseY, panelX, panelY);
            if (cell != null) {
                // Writes only into the stroke copy; it is called only while drag is PAINT, which
                // mouseClicked sets together with a non-null stroke.
                stroke.getFrames().get(selected).setColor(cell[0], cell[1], strokeColor);
            }
        }

        @Override
        public int preferredWidth() {
            // At scale 1 this is 10·2 + 150 + 10 + 130 = 310 units, the canvas and picker side by
            // side.
            return Math.round((PAD * 2f + CANVAS + GAP + PICKER_W) * s());
        }

        @Override
        public int preferredHeight() {
            // At scale 1 this is 10·2 + 150 + 10 + 28 = 208 units, the canvas above a strip one
            // thumbnail tall.
            return Math.round((PAD * 2f + CANVAS + GAP + THUMB) * s());
        }

        @Override
        public GlassStyle originStyle() {
            return pillStyle.scaled(uiScale).layer(30);
        }

        @Override
        public void onClosed() {
            // Lets the row draw and accept clicks on its pill again, and drops the hex field's
            // focus so keys stop going to it.
            editorOpen = false;
            picker.clearFieldFocus();
        }

        @Override
        public void extract(WLGraphics2D graphics, int panelX, int panelY, int panelW, int panelH, int mouseX, int mouseY,
                            float delta, float reveal) {
            float s = s();
            // The picker's animated parts take delta / 20 as dt, while the hex field and the strip
            // take delta unchanged.
            float dt = delta / 20f;
            float x0 = panelX + PAD * s, y0 = panelY + PAD * s;
            // With no frames the canvas is skipped, but the picker and the strip are still drawn.
            PixelGrid frame = selectedFrame();
            if (frame != null) {
                extractCanvas(graphics, frame, x0, y0, mouseX, mouseY, panelX, panelY, reveal);
            }

            // The picker column starts one GAP to the right of the canvas and is PICKER_W scaled
            // units wide.
            float px0 = x0 + (CANVAS + GAP) * s, px1 = px0 + PICKER_W * s;
            picker.extractBox(graphics, dt, px0, px1, y0, boxBottom(panelY), drag == Drag.BOX, mouseX, mouseY, reveal);
            picker.extractHueStrip(graphics, dt, px0, px1, hueY(panelY), drag == Drag.HUE, mouseX, mouseY, reveal);
            picker.extractHexField(graphics, px0, hexY(panelY), PICKER_W * s, FIELD_H * s, mouseX, mouseY, delta, reveal);
            picker.extractPopularRow(graphics, dt, px0, swatchY(panelY), swatchSize(), mouseX, mouseY, reveal);

            extractStrip(graphics, panelX, panelY, panelW, mouseX, mouseY, delta, reveal);
        }

        /** The frame's cells over a checkerboard, with the brush previewed on the hovered cell. */
        private void extractCanvas(WLGraphics2D graphics, PixelGrid frame, float x0, float y0, int mouseX, int mouseY,
                                   int panelX, int panelY, float alpha) {
            int cell = Math.max(1, (int) (CANVAS * s() / frame.getWidth()));
            int light = ColorUtils.withAlpha(Theme.get().gridCheckerLight(), alpha);
            int dark = ColorUtils.withAlpha(Theme.get().gridCheckerDark(), alpha);
            // The checkerboard sits under the frame so cells with colour 0, which erasing writes,
            // show the pattern; + binds tighter than &, so the parity is that of x + y.
            for (int y = 0; y < frame.getHeight(); y++) {
                for (int x = 0; x < frame.getWidth(); x++) {
                    graphics.fill(x0 + x * cell, y0 + y * cell, x0 + (x + 1) * cell, y0 + (y + 1) * cell,
                            (x + y & 1) == 0 ? light : dark, null);
                }
            }
            PixelGridRenderer.render(graphics, frame, x0, y0, cell, 0, false);
            int[] hovered = cellAt(mouseX, mouseY, panelX, panelY);
            // The brush preview and the pointer cursor are shown only when no stroke is in
            // progress.
            if (hovered != null && stroke == null) {
                WLRenderSystem.cursors().request(Cursors.Cursor.POINTER);
                float hx = x0 + hovered[0] * cell, hy = y0 + hovered[1] * cell;
                // The brush is forced fully opaque before its alpha is set to 60% of the reveal.
                graphics.fill(hx, hy, hx + cell, hy + cell, ColorUtils.withAlpha(brush.getRGB() | 0xFF000000, 0.6f * alpha), null);
            }
        }

        /** One thumbnail per frame, the selected one on the selected-row fill, then the add and remove buttons. */
        private void extractStrip(WLGraphics2D graphics, int panelX, int panelY, int panelW, int mouseX, int mouseY,
                                  float delta, float alpha) {
            float s = s();
            float x0 = panelX + PAD * s, x1 = panelX + panelW - PAD * s, y = stripY(panelY);
            float thumb = THUMB * s, button = BUTTON * s;
            float buttonY = y + (thumb - button) / 2f;
            // Mirrors the check in removeFrame, so the minus button looks disabled with one frame
            // and mouseClicked skips it.
            removeButton.active = shown().getFrames().size() > 1;
            extractButton(graphics, removeButton, Icons.MINUS, x1 - button, buttonY, mouseX, mouseY, delta, alpha);
            extractButton(graphics, addButton, Icons.PLUS, x1 - button * 2f - THUMB_GAP * s, buttonY, mouseX, mouseY, delta, alpha);
            List<PixelGrid> frames = shown().getFrames();
            int fits = thumbsFit(panelW);
            int first = firstThumb(fits);
            // Draws only the visible window, from first to first + fits, capped at the frame
            // count; tx counts from the window start, not from frame 0.
            for (int i = first; i < Math.min(frames.size(), first + fits); i++) {
                float tx = x0 + (i - first) * (THUMB + THUMB_GAP) * s;
                int fill = ColorUtils.withAlpha(i == selected ? style().selectedRowFill() : Theme.get().cardFillArgb(), alpha);
                graphics.fillRoundedGradient(tx, y, tx + thumb, y + thumb, fill, fill, fill, fill, thumb * 0.2f);
                extractGrid(graphics, frames.get(i), tx + 2f * s, y + 2f * s, thumb - 4f * s);
            }
        }

        /** How many thumbnails the strip shows beside its two buttons. */
        private int thumbsFit(int panelW) {
            // Works in unscaled units. At width 310: 310 − 20 − 36 − 8 = 246, and 246 / 32 = 7.69,
            // so 7 thumbnails fit; it is never less than 1.
            float room = panelW / s() - PAD * 2f - BUTTON * 2f - THUMB_GAP * 2f;
            return Math.max(1, (int) (room / (THUMB + THUMB_GAP)));
        }

        /** The first thumbnail shown: the strip scrolls just enough to keep the selected frame in view. */
        private int firstThumb(int fits) {
            // With 12 frames, 7 fitting and selection 9: min(9 − 7 + 1, 12 − 7) = 3, so frames 3–9
            // are shown. With selection 2 the result is below 0 and clamps to 0.
            return Math.max(0, Math.min(selected - fits + 1, shown().getFrames().size() - fits));
        }

        private void extractButton(WLGraphics2D graphics, WLButton button, Icons.Icon icon, float x, float y, int mouseX,
                                   int mouseY, float delta, float alpha) {
            float size = BUTTON * s();
            // Bounds are set before drawing so that isMouseOver in mouseClicked tests the position
            // last drawn.
            button.setX(Math.round(x));
            button.setY(Math.round(y));
            button.setWidth(Math.round(size));
            button.setHeight(Math.round(size));
            button.setCornerRadius(size / 2f);
            button.setAlpha(alpha);
            graphics.widget(button, mouseX, mouseY, delta);
            float iconSize = size * 0.42f;
            // The icon is centred at 42% of the button's size and drawn inside stretchContent.
            button.stretchContent(() -> icon.extract(graphics, button.getX() + (size - iconSize) / 2f,
                    button.getY() + (size - iconSize) / 2f, iconSize, ColorUtils.withAlpha(style().label(), alpha)));
        }

        /** The thumbnail index under the point, or -1. */
        private int thumbAt(double mouseX, double mouseY, int panelX, int panelY, int panelW) {
            float s = s();
            float x0 = panelX + PAD * s, y = stripY(panelY), pitch = (THUMB + THUMB_GAP) * s;
            if (mouseY < y || mouseY >= y + THUMB * s || mouseX < x0) return -1;
            int fits = thumbsFit(panelW);
            // pitch is the thumbnail width plus one gap; the test on the next line rejects clicks
            // that fall in the gap after a thumbnail.
            int index = (int) ((mouseX - x0) / pitch);
            // Uses the same firstThumb as extractStrip, so a click maps to the frame drawn under
            // it.
            int frame = firstThumb(fits) + index;
            return index < fits && mouseX - x0 - index * pitch < THUMB * s && frame < shown().getFrames().size() ? frame : -1;
        }

        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick, int panelX, int panelY, int panelW,
                                    int panelH) {
            double mx = event.x(), my = event.y();
            // Only buttons 1 and 3 are handled; any other button passes through unhandled.
            if (event.button() != 1 && event.button() != 3) return false;
            if (cellAt(mx, my, panelX, panelY) != null) {
                picker.clearFieldFocus();
                drag = Drag.PAINT;
                // A stroke starts from a copy of the current value. Button 1 paints with the
                // opaque brush colour and button 3 writes 0. The first cell is painted at once so
                // a single click without a drag still changes a cell.
                stroke = option.getValue().copy();
                strokeColor = event.button() == 1 ? brush.getRGB() | 0xFF000000 : 0;
                paint(mx, my, panelX, panelY);
                return true;
            }
            // A button-3 press off the canvas is consumed without any action.
            if (event.button() != 1) return true;
            // Checked in this order: hex field, strip buttons, picker column, thumbnails. Earlier
            // areas take the click first.
            if (picker.fieldClicked(event, doubleClick, mx, my)) return true;
            for (WLButton button : new WLButton[]{addButton, removeButton}) {
                // The active flag gates clicks as well as drawing, so the remove button ignores
                // clicks when only one frame is left.
                if (button.active && button.isMouseOver(mx, my)) {
                    button.onClick(event, doubleClick);
                    return true;
                }
            }
            float px0 = panelX + (PAD + CANVAS + GAP) * s(), px1 = px0 + PICKER_W * s();
            if (mx >= px0 && mx < px1) {
                float y0 = panelY + PAD * s();
                if (my >= y0 && my < boxBottom(panelY)) {
                    drag = Drag.BOX;
                    picker.applyBox(mx, my, px0, px1, y0, boxBottom(panelY));
                    return true;
                }
                float hy = hueY(panelY);
                if (my >= hy && my < hy + metrics.hueHeight() * s()) {
                    drag = Drag.HUE;
                    picker.applyHue(mx, px0, px1);
                    return true;
                }
                // Any other click inside the picker column goes to the swatch row and is consumed,
                // even if it hits no swatch.
                picker.handlePopularRowClick(event, mx, my, px0, swatchY(panelY), swatchSize());
                return true;
            }
            int thumb = thumbAt(mx, my, panelX, panelY, panelW);
            // A click on empty strip space leaves the selection unchanged but is still consumed.
            if (thumb >= 0) selected = thumb;
            return true;
        }

        @Override
        public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY, int panelX, int panelY, int panelW,
                                    int panelH) {
            // Recomputes the picker's horizontal bounds from the same constants mouseClicked uses,
            // so drags track the same box and strip.
            float px0 = panelX + (PAD + CANVAS + GAP) * s(), px1 = px0 + PICKER_W * s();
            switch (drag) {
                case PAINT -> paint(event.x(), event.y(), panelX, panelY);
                case BOX -> picker.applyBox(event.x(), event.y(), px0, px1, panelY + PAD * s(), boxBottom(panelY));
                case HUE -> picker.applyHue(event.x(), px0, px1);
                default -> {
                    // With no drag active the event goes to the hex field, and its result is
                    // returned unchanged.
                    return picker.fieldDragged(event, dragX, dragY);
                }
            }
            return true;
        }

        /** Ends a drag; a stroke lands on the option as one change. */
        @Override
        public boolean mouseReleased(MouseButtonEvent event) {
            if (stroke != null) {
                // The whole stroke is stored with one setValue, so a drag across many cells is a
                // single change; clearing the stroke makes shown() read the option again.
                option.setValue(stroke);
                stroke = null;
            }
            drag = Drag.NONE;
            // The first result is kept in a variable so both buttons always get the release;
            // combining the two calls with || directly could skip the second.
            boolean handled = WLButton.release(addButton, event);
            return WLButton.release(removeButton, event) || handled;
        }

        @Override
        public boolean keyPressed(KeyEvent event) {
            // Key input goes only to the picker's hex field; the canvas and the strip take none.
            return picker.fieldKeyPressed(event);
        }

        @Override
        public boolean charTyped(CharacterEvent event) {
            return picker.fieldCharTyped(event);
        }
    }
}
