package main.walksy.lib.core.gui.widget.options.control;

import java.util.List;
import java.util.function.IntConsumer;
import java.util.function.Supplier;

import main.walksy.lib.api.config.value.WLColor;
import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.gui.WLScreen;
import main.walksy.lib.core.gui.modal.PopoverHost;
import main.walksy.lib.core.gui.style.Theme;
import main.walksy.lib.core.gui.widget.AbstractTextEditWidget;
import main.walksy.lib.core.gui.widget.options.OptionRowWidget;
import main.walksy.lib.core.render.Cursors;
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
import net.minecraft.util.Mth;

/**
 * The reusable body of the color picker: the saturation/value box, the hue strip, the hex field,
 * the R/G/B fields, the popular and favorite swatches, and their interaction. Stateless beyond the
 * live animation tracks and the text fields; the color is read from the bound {@link WLColor}
 * supplier and written back only through the callbacks.
 *
 * <p>Shared column metrics for the popular-colors row ({@link #POPULAR_COLORS()}):
 * {@link #SWATCH_COLUMNS} cells laid across the caller's content width via
 * {@link #extractPopularRow}/{@link #handlePopularRowClick}. {@link #POPULAR_COLORS()} has exactly
 * {@link #SWATCH_COLUMNS} entries (enforced at class init), keeping every swatch on the same column
 * grid.
 */
public final class ColorPickerBody {

    private static final float HOVER_SPEED = 14f;
    private static final float BOX_RADIUS = 6f;

    /**
     * Fill-alpha boost applied to picker text-field glass so it reads solid, not faint.
     */
    private static final float FIELD_FILL_BOOST = 2.4f;
    /**
     * Gap between the R/G/B channel groups, and the width of each group's letter label.
     */
    private static final float RGB_GROUP_GAP = 6f, RGB_LABEL_W = 10f;
    private static final String[] RGB_LABELS = {"R", "G", "B"};

    private final class ChannelField extends AbstractTextEditWidget {
        private final int channel;              // 0=R, 1=G, 2=B
        private final GlassStyle style;

        ChannelField(int channel, GlassStyle style) {
            super(0, 0, 1, 1);
            this.channel = channel;
            this.style = style;
            setMaxLength(3);
        }

        @Override
        protected void insertText(String text) {
            // Keeps only digits from typed or pasted text, e.g. "12a3" becomes "123". No sign can
            // enter, so parsed values are never negative.
            StringBuilder digits = new StringBuilder(text.length());
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (Character.isDigit(c)) {
                    digits.append(c);
                }
            }
            super.insertText(digits.toString());
        }

        @Override
        protected void onTextChanged() {
            String value = getValue();
            // A cleared field pushes no color, so the user can erase and retype without the color
            // jumping to 0.
            if (value.isEmpty()) {
                return;
            }
            int parsed;
            try {
                parsed = Integer.parseInt(value);
            } catch (NumberFormatException ignored) {
                return;
            }
            // At most three digits reach here, so 0..999 is clamped to 0..255. Example: current
            // (10, 20, 30) and "300" typed into G sends 0x0AFF1E. The value carries no alpha bits.
            int clamped = Math.max(0, Math.min(255, parsed));
            WLColor current = color.get();
            int r = channel == 0 ? clamped : current.getRed();
            int g = channel == 1 ? clamped : current.getGreen();
            int b = channel == 2 ? clamped : current.getBlue();
            onHex.accept((r << 16) | (g << 8) | b);
        }

        @Override
        protected void extract(WLGraphics2D g, int mouseX, int mouseY, float alpha) {
            // The alpha parameter is replaced by the widget's own alpha, which the owner sets
            // through setAlpha just before drawing. Nearly invisible fields skip all drawing.
            alpha = Math.max(0f, Math.min(1f, getAlpha()));
            if (alpha <= 0.001f) {
                return;
            }
            float dt = WLRenderSystem.frameDeltaSeconds();
            extractFieldGlass(g, style, alpha, uiScale, dt);

            float textLeft = getX() + 4f * uiScale;
            float maxW = Math.max(4f, getWidth() - 8f * uiScale);
            float fontSize = Math.min(OptionRowWidget.LABEL_SIZE * uiScale, getHeight() * 0.55f);
            String visible = layoutText(textLeft, maxW, fontSize);
            float capHeight = fontSize * 0.7f;
            // Same centering rule, with cap height taken as 0.7 of the font size.
            float baseline = getY() + getHeight() / 2f + capHeight * 0.5f;
            float topY = Fonts.SFPRO_DISPLAY.topForBaseline(baseline, fontSize);
            if (!visible.isEmpty()) {
                Fonts.SFPRO_DISPLAY.extract(g, visible, textLeft, topY, fontSize, ColorUtils.withAlpha(Theme.get().label(), alpha));
            }
            extractCaretAndSelection(g, "", textLeft, fontSize, alpha, uiScale);
        }
    }

    /**
     * The picker's hex text field, drawn through the shared field-glass look.
     */
    private final class HexField extends AbstractTextEditWidget {
        HexField() {
            super(0, 0, 1, 1);
            setMaxLength(6);
        }

        @Override
        protected void onTextChanged() {
            String hex = getValue().replace("#", "").trim();
            // Only a complete six-digit value is applied. Partial input leaves the color as is,
            // and non-hex input is swallowed by the catch below. The parsed value is RGB only,
            // with no alpha byte.
            if (hex.length() != 6) {
                return;
            }
            try {
                onHex.accept(Integer.parseInt(hex, 16));
            } catch (NumberFormatException ignored) {
            }
        }

        @Override
        protected void extract(WLGraphics2D g, int mouseX, int mouseY, float alpha) {
            alpha = Math.max(0f, Math.min(1f, getAlpha()));
            if (alpha <= 0.001f) {
                return;
            }
            float dt = WLRenderSystem.frameDeltaSeconds();
            extractFieldGlass(g, hexFieldStyle, alpha, uiScale, dt);

            float textLeft = getX() + 5f * uiScale;
            float textMaxW = Math.max(4f, getWidth() - 10f * uiScale);
            // The "#" prefix is drawn in front of the typed text, and the caret is offset by the same prefix.
            float fontSize = Math.min(OptionRowWidget.LABEL_SIZE * uiScale, getHeight() * 0.55f);
            String visible = layoutText(textLeft, textMaxW, fontSize);
            float capHeight = fontSize * 0.7f;
            float baseline = getY() + getHeight() / 2f + capHeight * 0.5f;
            float topY = Fonts.SFPRO_DISPLAY.topForBaseline(baseline, fontSize);
            if (!visible.isEmpty()) {
                Fonts.SFPRO_DISPLAY.extract(g, "#" + visible, textLeft, topY, fontSize,
                        ColorUtils.withAlpha(Theme.get().label(), alpha));
            }
            // The "#" prefix is passed so the caret and selection are measured after the drawn
            // "#".
            extractCaretAndSelection(g, "#", textLeft, fontSize, alpha, uiScale);
        }
    }

    /**
     * Metrics the host picker supplies so the shared body lays out in both its row and embedded
     * deployments: knob diameters, hue strip height, and the swatch rows' gap, hover growth and label.
     */
    public record Metrics(
            float boxKnobRestDiameter,
            float boxKnobPressDiameter,
            float hueKnobRestDiameter,
            float hueKnobPressDiameter,
            float hueHeight,
            float swatchGap,
            float swatchHoverGrow,
            float swatchRowLabelHeight,
            float swatchLabelGap,
            float swatchLabelSize,
            int swatchRowLabelColor
    ) {
        public static Metrics rowPicker() {
            // Theme.get().label() is read when the Metrics is built. A later theme change doesn't
            // update an existing instance.
            return new Metrics(9f, 13f, 9f, 18f, 10f, 3f, 0.6f,
                    10f, 3f, 9f, Theme.get().label());
        }

        public static Metrics embeddedPicker() {
            // Differs from rowPicker only in the hue knob's pressed diameter (16 instead of 18).
            return new Metrics(9f, 13f, 9f, 16f, 10f, 3f, 0.6f,
                    10f, 3f, 9f, Theme.get().label());
        }
    }

    private final Supplier<WLColor> color;
    private final HueConsumer onHue;
    private final BoxConsumer onBox;
    private final IntConsumer onHex;
    private final IntConsumer onSwatch;
    private final float uiScale;
    private final Metrics metrics;
    private final Layers layers;

    /**
     * Layers the host supplies for the picker's stacked draws: the knobs, the text fields, the swatch
     * cells, and the content boundary the box and hue strip fills are drawn within.
     */
    public record Layers(int knobLayer, int hexFieldLayer, int swatchLayer, int contentBoundaryLayer) {
    }

    @FunctionalInterface public interface HueConsumer { void accept(float hue); }
    @FunctionalInterface public interface BoxConsumer { void accept(float saturation, float value); }

    private final long swatchBlockBase;
    private final LiquidKnob2D boxKnob;
    private final LiquidKnob2D hueKnob;
    private final GlassStyle hexFieldStyle;
    private final HexField hexField;
    private final ChannelField[] channelFields = new ChannelField[3];
    private final float[] popularHoverAnim = new float[SWATCH_COLUMNS];
    private final float[] favoritesHoverAnim = new float[SWATCH_COLUMNS];

    public ColorPickerBody(Supplier<WLColor> color, HueConsumer onHue, BoxConsumer onBox, IntConsumer onHex,
                           IntConsumer onSwatch, float uiScale, long fadeKeyBase,
                           Metrics metrics, Layers layers) {
        this.color = color;
        this.onHue = onHue;
        this.onBox = onBox;
        this.onHex = onHex;
        this.onSwatch = onSwatch;
        this.uiScale = uiScale;
        this.metrics = metrics;
        this.layers = layers;
        // The picker claims fadeKeyBase .. fadeKeyBase+5 for its own tracks (the two knobs, the
        // hex field, and one per channel field); the swatch cells take the keys above that.
        this.swatchBlockBase = fadeKeyBase + 6L;

        WLColor c = color.get();
        // Screen y grows downward, so y is 1 - brightness: full brightness at the top of the box,
        // black at the bottom.
        this.boxKnob = new LiquidKnob2D(c.getSaturation(), 1f - c.getBrightness(), uiScale, fadeKeyBase,
                layers.knobLayer(), metrics.boxKnobRestDiameter(), metrics.boxKnobPressDiameter()).withoutInnerShadow();
        this.hueKnob = new LiquidKnob2D(c.getHue(), 0.5f, uiScale, fadeKeyBase + 1, layers.knobLayer(),
                metrics.hueKnobRestDiameter(), metrics.hueKnobPressDiameter()).withoutInnerShadow();
        // Key fadeKeyBase + 2. The channel fields take + 3, + 4 and + 5.
        this.hexFieldStyle = fieldStyle(layers.hexFieldLayer(), fadeKeyBase + 2L);
        this.hexField = new HexField();
        for (int ch = 0; ch < 3; ch++) {
            this.channelFields[ch] = new ChannelField(ch, fieldStyle(layers.hexFieldLayer(), fadeKeyBase + 3L + ch));
        }
    }

    /**
     * Picker text-field glass: the shared popover surface style, tinted with the card fill boosted
     * so the field reads solid rather than faint.
     */
    private GlassStyle fieldStyle(int layer, long fadeKey) {
        // The boosted alpha makes the field read as solid over the popover surface.
        return PopoverHost.surfaceStyle()
                .tint(Theme.get().cardFill(), Theme.tintAlpha(Theme.get().cardFillAlpha() * FIELD_FILL_BOOST))
                .layer(layer)
                .fadeKey(fadeKey);
    }

    /**
     * Draws the saturation/value box into {@code [x0,x1]}x{@code [y0,y1]} at the caller's content
     * alpha. The knob position and the hue fill read the committed color.
     */
    public void extractBox(WLGraphics2D g, float dt, float x0, float x1, float y0, float y1, boolean dragging, int mouseX,
                           int mouseY, float alpha) {
        WLColor c = color.get();
        int opaqueWhite = ColorUtils.withAlpha(0xFFFFFFFF, alpha);
        // The hue is forced opaque before withAlpha, so only the caller's content alpha sets
        // transparency.
        int hueFull = ColorUtils.withAlpha(WLColor.getHSBColor(c.getHue(), 1f, 1f).getRGB() | 0xFF000000, alpha);
        int black = ColorUtils.withAlpha(0xFF000000, alpha);
        // The box's fill is drawn inside the content stratum's popover boundary.
        WLRenderSystem.contentStratum().beginPopover(layers.contentBoundaryLayer());
        // try/finally keeps every beginPopover paired with endPopover even if the fill throws.
        try {
            // Corner order matches the hue segments below (left colors first, then right): white
            // at top-left, pure hue at top-right, black along the bottom.
            g.fillRoundedGradient(x0, y0, x1, y1, opaqueWhite, hueFull, black, black, BOX_RADIUS * uiScale);
        } finally {
            WLRenderSystem.contentStratum().endPopover();
        }

        // The knob's travel is inset by half its rest diameter, so at saturation or value 0 and 1
        // the knob stays inside the box.
        float inset = metrics.boxKnobRestDiameter() * uiScale / 2f;
        boxKnob.extract(g, dt, c.getSaturation(), 1f - c.getBrightness(), dragging, c.isPulse(),
                x0 + inset, x1 - inset, y0 + inset, y1 - inset, alpha);
    }

    /**
     * Maps a mouse position over the box to {@code (saturation, value)}, clamped to the box, and
     * reports it.
     */
    public void applyBox(double mouseX, double mouseY, float x0, float x1, float y0, float y1) {
        float sat = Mth.clamp((float) ((mouseX - x0) / (x1 - x0)), 0f, 1f);
        // Inverted for the same reason as the knob: the top edge maps to value 1, the bottom edge
        // to 0.
        float val = Mth.clamp(1f - (float) ((mouseY - y0) / (y1 - y0)), 0f, 1f);
        onBox.accept(sat, val);
    }

    /**
     * Draws the hue strip into {@code [x0,x1]}x at {@code y0} at the caller's content alpha, then
     * places the hue dot at the committed hue on the row's vertical center.
     */
    public void extractHueStrip(WLGraphics2D g, float dt, float x0, float x1, float y0, boolean dragging, int mouseX,
                                int mouseY, float alpha) {
        WLColor c = color.get();
        // Both edges snap to physical pixels so the strip edges stay sharp. Snapping y1 separately
        // can change the height by one pixel.
        y0 = WLScreen.snapPhysical(y0);
        float y1 = WLScreen.snapPhysical(y0 + metrics.hueHeight() * uiScale);
        // Half the height, so each end cap is a full semicircle.
        float r = (y1 - y0) / 2f;

        // Seven evenly spaced hue stops, red to red.
        int[] stops = new int[7];
        // i / 6 runs hue from 0 to 1 inclusive, so the first and last stops share a color and the
        // caps match.
        for (int i = 0; i <= 6; i++) {
            stops[i] = ColorUtils.withAlpha(WLColor.getHSBColor(i / 6f, 1f, 1f).getRGB() | 0xFF000000, alpha);
        }
        // Two rounded end caps in the first/last stop, six flat gradient segments between them.
        WLRenderSystem.contentStratum().beginPopover(layers.contentBoundaryLayer());
        try {
            g.fillRoundedGradient(x0, y0, x0 + r * 2f, y1, stops[0], stops[0], stops[0], stops[0], r);
            g.fillRoundedGradient(x1 - r * 2f, y0, x1, y1, stops[6], stops[6], stops[6], stops[6], r);
            float gx0 = x0 + r;
            // Segments span x0 + r .. x1 - r. Example: x0 0, x1 130, r 5 gives segW (125 - 5) / 6
            // = 20. The first and last segments overlap the inner halves of the caps in the same
            // stop color, so no seam shows.
            float segW = (x1 - r - gx0) / 6f;
            for (int i = 0; i < 6; i++) {
                g.fillRoundedGradient(gx0 + i * segW, y0, gx0 + (i + 1) * segW, y1, stops[i], stops[i + 1],
                        stops[i + 1], stops[i], 0f);
            }
        } finally {
            WLRenderSystem.contentStratum().endPopover();
        }

        // Dot's target on the row's vertical center.
        float inset = metrics.hueKnobRestDiameter() * uiScale / 2f;
        float cy = (y0 + y1) / 2f;
        // Equal y bounds pin the dot to the strip's center line, so the 0.5 y argument has no
        // effect on its position.
        hueKnob.extract(g, dt, c.getHue(), 0.5f, dragging, c.isRainbow(), x0 + inset, x1 - inset, cy, cy, alpha);
    }

    /**
     * Maps a mouse x over the strip to a hue and reports it.
     */
    public void applyHue(double mouseX, float x0, float x1) {
        // Dragging past either end pins the hue to 0 or 1.
        onHue.accept(Mth.clamp((float) ((mouseX - x0) / (x1 - x0)), 0f, 1f));
    }

    /**
     * Draws the hex text field into the caller-resolved rect, first mirroring the committed hex so an
     * outside recolour shows up when the field isn't focused.
     */
    public void extractHexField(WLGraphics2D g, float x0, float y0, float w, float h, int mouseX, int mouseY,
                                float delta, float alpha) {
        // Widget coordinates are ints, so the float rect is rounded here.
        hexField.setX(Math.round(x0));
        hexField.setY(Math.round(y0));
        hexField.setWidth(Math.round(w));
        hexField.setHeight(Math.round(h));
        // Mirroring only while unfocused keeps each frame from overwriting what the user is
        // typing. "%02X" zero-pads each channel in upper case: (10, 255, 30) gives "0AFF1E".
        if (!hexField.isFocused()) {
            WLColor c = color.get();
            hexField.setValue(String.format("%02X%02X%02X", c.getRed(), c.getGreen(), c.getBlue()));
        }
        hexField.setAlpha(alpha);
        g.widget(hexField, mouseX, mouseY, delta);
    }

    /**
     * Draws three R/G/B channel text fields into the row rectangle, each preceded by its letter label.
     * Editing any field folds back through {@link #onHex} as one re-stamped hex, so the gradient, the
     * knobs, and every other readout track a typed channel; focusless fields mirror the committed color.
     */
    public void extractRgbRow(WLGraphics2D g, float x0, float x1, float y, float rowH, int mouseX, int mouseY,
                              float delta, float alpha) {
        WLColor c = color.get();
        // Example at uiScale 1: x0 0, x1 150 gives groupW (150 - 12) / 3 = 46 and fieldW 36.
        // Groups start at 0, 52 and 104.
        float groupW = (x1 - x0 - RGB_GROUP_GAP * uiScale * 2f) / 3f;
        float labelW = RGB_LABEL_W * uiScale;
        float fieldW = groupW - labelW;
        float fontSize = OptionRowWidget.LABEL_SIZE * uiScale;
        float capHeight = fontSize * 0.59043f;
        // The baseline sits half a cap height below the row's middle, so capital letters appear
        // vertically centered.
        float baseline = y + rowH / 2f + capHeight * 0.5f;
        float topY = Fonts.SFPRO_DISPLAY.topForBaseline(baseline, fontSize);
        int[] values = {c.getRed(), c.getGreen(), c.getBlue()};
        for (int ch = 0; ch < 3; ch++) {
            float gx0 = x0 + ch * (groupW + RGB_GROUP_GAP * uiScale);
            Fonts.SFPRO_DISPLAY.extract(g, RGB_LABELS[ch], gx0, topY, fontSize,
                    ColorUtils.withAlpha(Theme.get().label(), alpha));

            ChannelField field = channelFields[ch];
            field.setX(Math.round(gx0 + labelW));
            field.setY(Math.round(y));
            field.setWidth(Math.round(fieldW));
            field.setHeight(Math.round(rowH));
            // Same rule as the hex field: a focused channel field keeps the user's partial text.
            if (!field.isFocused()) {
                field.setValue(String.valueOf(values[ch]));
            }
            field.setAlpha(alpha);
            g.widget(field, mouseX, mouseY, delta);
        }
    }

    /**
     * Routes mouse presses to the text fields, focusing the one under the cursor and defocusing the
     * rest. Off every field, all fields drop focus. Returns true only when a field was hit.
     */
    public boolean fieldClicked(MouseButtonEvent click, boolean doubleClick, double mouseX, double mouseY) {
        AbstractTextEditWidget hit = null;
        for (AbstractTextEditWidget field : fields()) {
            // The loop doesn't break, so if fields overlapped, the last one in fields() order
            // would win.
            if (mouseX >= field.getX() && mouseX < field.getX() + field.getWidth()
                    && mouseY >= field.getY() && mouseY < field.getY() + field.getHeight()) {
                hit = field;
            }
        }
        for (AbstractTextEditWidget field : fields()) {
            // Focus is set before onClick, so the hit field handles the press already focused.
            field.setFocused(field == hit);
        }
        if (hit == null) {
            return false;
        }
        hit.onClick(click, doubleClick);
        return true;
    }

    /**
     * Drops keyboard focus from every field.
     */
    public void clearFieldFocus() {
        for (AbstractTextEditWidget f : fields()) {
            f.setFocused(false);
        }
    }

    /**
     * Whether any field currently holds keyboard focus.
     */
    public boolean isFieldFocused() {
        return focusedField() != null;
    }

    /**
     * Forwards the drag to the focused field, returning true when one consumed it; with no field
     * focused there is nothing to route and false lets the drag fall through.
     */
    public boolean fieldDragged(MouseButtonEvent click, double dragX, double dragY) {
        AbstractTextEditWidget f = focusedField();
        return f != null && f.mouseDragged(click, dragX, dragY);
    }

    /**
     * Hands a held key to the focused field and reports whether one consumed it.
     */
    public boolean fieldKeyPressed(KeyEvent input) {
        AbstractTextEditWidget f = focusedField();
        return f != null && f.keyPressed(input);
    }

    /**
     * Hands a typed character to the focused field and reports whether one consumed it.
     */
    public boolean fieldCharTyped(CharacterEvent input) {
        AbstractTextEditWidget f = focusedField();
        return f != null && f.charTyped(input);
    }

    private AbstractTextEditWidget[] fields() {
        // This order (hex, R, G, B) is also the precedence focusedField() uses when more than one
        // field reports focus.
        return new AbstractTextEditWidget[]{hexField, channelFields[0], channelFields[1], channelFields[2]};
    }

    private AbstractTextEditWidget focusedField() {
        for (AbstractTextEditWidget f : fields()) {
            if (f.isFocused()) {
                return f;
            }
        }
        return null;
    }

    public static final int SWATCH_COLUMNS = 12;
    /**
     * Fade keys the body uses from its base: six for the knobs and fields, plus two swatch rows.
     */
    public static final int FADE_KEY_COUNT = 30;
    private static final String FAVORITES_LABEL = "Favorites";

    static {
        // Every popular swatch must sit on the shared column grid.
        if (POPULAR_COLORS().length != SWATCH_COLUMNS) {
            throw new IllegalStateException("POPULAR_COLORS() must have exactly SWATCH_COLUMNS entries");
        }
    }

    /**
     * The popular-colours row's presets, read from the active {@link Theme#systemPalette() system
     * theme} — the single source both the picker and the row read, so a theme swap re-tints every
     * swatch.
     */
    public static int[] POPULAR_COLORS() {
        return Theme.get().systemPalette();
    }

    /**
     * Flat glass for a swatch cell: no blur, refraction, fresnel, glare, rim light or shadow.
     */
    private static GlassStyle swatchCellStyle() {
        return new GlassStyle().blurRadius(0).refractionStrength(0f).refractionThickness(0f)
                .refractionDispersion(0f).refractionReach(0f).fresnelFactor(0f).fresnelRange(0f)
                .glareFactor(0f).glareRange(0f).edgeDarken(0f).brightEdge(0f)
                .rimLight(Theme.get().rimLightColor(), 0f).innerShadow(0f).shadow(0f, 0f, 0f, 0f)
                .shadowColor(Theme.get().shadowColor(), 0f);
    }

    /**
     * Draws one swatch cell tinted with {@code argb}, grown around its center by the hover animation.
     */
    private void extractSwatchCell(WLGraphics2D g, float x, float y, float size, int argb, float hoverAnim,
                                   long fadeKey, float alpha) {
        // Growth expands the cell evenly around its center. Example: hover 1, grow 0.6, uiScale 2
        // adds 1.2 on each side, so the cell is 2.4 wider.
        float grow = hoverAnim * metrics.swatchHoverGrow() * uiScale;
        float gx = x - grow;
        float gy = y - grow;
        float gsize = size + grow * 2f;
        // The corner radius follows the grown size, so the rounding stays proportional while the
        // cell grows. The tint drops the alpha byte, so a preset's alpha doesn't weaken the tint.
        g.glass().dimensions(gx, gy, gsize, gsize).cornerRadius(gsize * 0.28f)
                .style(swatchCellStyle().scaled(uiScale).fadeKey(fadeKey).layer(layers.swatchLayer()).opacity(alpha)
                        .tint(argb & 0xFFFFFF, 1.25f))
                .extract();
    }

    private boolean isOverCell(double mouseX, double mouseY, float x, float y, float size) {
        return mouseX >= x && mouseX < x + size && mouseY >= y && mouseY < y + size;
    }

    /**
     * The swatch column under {@code mouseX}, or -1 when left of the row or inside a gap.
     */
    private static int swatchIndexAt(double mouseX, float x0, float swSize, float gap) {
        // Worked example with swSize 20 and gap 3: period 23. rel 45 gives idx 1, but withinCell
        // 22 > 20, so it lands in a gap and returns -1. The cell's right edge is inclusive (rel 20
        // returns 0). There is no upper bound; callers check idx against the row length.
        float rel = (float) (mouseX - x0);
        if (rel < 0f) {
            return -1;
        }
        float period = swSize + gap;
        int idx = (int) (rel / period);
        float withinCell = rel - idx * period;
        return withinCell <= swSize ? idx : -1;
    }

    /**
     * Draws a swatch row's label, vertically centered in the label strip above the row.
     */
    public void extractSwatchLabel(WLGraphics2D g, String text, float x0, float y, float alpha) {
        float fontSize = metrics.swatchLabelSize() * uiScale;
        float capHeight = fontSize * 0.59043f;
        float baseline = y + metrics.swatchRowLabelHeight() * uiScale / 2f + capHeight * 0.5f;
        Fonts.SFPRO_DISPLAY.extract(g, text, x0, Fonts.SFPRO_DISPLAY.topForBaseline(baseline, fontSize), fontSize,
                ColorUtils.withAlpha(metrics.swatchRowLabelColor(), alpha));
    }

    public void extractFavoritesLabel(WLGraphics2D g, float x0, float y, int mouseX, int mouseY, float alpha) {
        extractSwatchLabel(g, FAVORITES_LABEL, x0, y, alpha);
    }

    /**
     * Draws the popular-colors row, one hover-animated cell per preset.
     */
    public void extractPopularRow(WLGraphics2D g, float dt, float x0, float y, float swSize, int mouseX,
                                  int mouseY, float alpha) {
        float gap = metrics.swatchGap() * uiScale;
        for (int i = 0; i < POPULAR_COLORS().length; i++) {
            float cx0 = x0 + i * (swSize + gap);
            boolean hovered = isOverCell(mouseX, mouseY, cx0, y, swSize);
            WLRenderSystem.cursors().requestIf(hovered, Cursors.Cursor.POINTER);
            // Eases toward 1 while hovered and back to 0 otherwise, at HOVER_SPEED per second of
            // dt.
            popularHoverAnim[i] = MathUtils.approach(popularHoverAnim[i], hovered ? 1f : 0f, HOVER_SPEED, dt);
            extractSwatchCell(g, cx0, y, swSize, POPULAR_COLORS()[i], popularHoverAnim[i], swatchBlockBase + i,
                    alpha);
        }
    }

    /**
     * Applies the clicked popular preset. Any press of button 1 within the row's height is consumed,
     * even between cells.
     */
    public boolean handlePopularRowClick(MouseButtonEvent click, double mouseX, double mouseY, float x0, float y,
                                         float swSize) {
        // A press of button 1 anywhere within the row's height returns true, even between cells or
        // past the last one. Other handlers below the row never see it.
        if (click.button() == 1 && mouseY >= y && mouseY < y + swSize) {
            int idx = swatchIndexAt(mouseX, x0, swSize, metrics.swatchGap() * uiScale);
            if (idx >= 0 && idx < POPULAR_COLORS().length) {
                onSwatch.accept(POPULAR_COLORS()[idx]);
            }
            return true;
        }
        return false;
    }

    /**
     * Draws the favorites row: a leading "+" tile that saves the current color, followed by one cell
     * per saved favorite.
     */
    public void extractFavoritesRow(WLGraphics2D g, float dt, float x0, float y, float swSize, int mouseX,
                                    int mouseY, float alpha) {
        // Read every frame, so adds and removes show up on the next draw.
        List<Integer> favorites = WalksyLib.getInstance().getFavoriteColors().get();
        float gap = metrics.swatchGap() * uiScale;
        boolean tileHovered = isOverCell(mouseX, mouseY, x0, y, swSize);
        WLRenderSystem.cursors().requestIf(tileHovered, Cursors.Cursor.POINTER);
        favoritesHoverAnim[0] = MathUtils.approach(favoritesHoverAnim[0], tileHovered ? 1f : 0f, HOVER_SPEED, dt);
        float grow = favoritesHoverAnim[0] * metrics.swatchHoverGrow() * uiScale;
        float gx = x0 - grow;
        float gy = y - grow;
        float gsize = swSize + grow * 2f;
        // The "+" tile takes the last key of the swatch block.
        long tileFadeKey = swatchBlockBase + SWATCH_COLUMNS * 2L - 1L;
        g.glass().dimensions(gx, gy, gsize, gsize).cornerRadius(gsize * 0.28f)
                .style(swatchCellStyle().scaled(uiScale).fadeKey(tileFadeKey).layer(layers.swatchLayer()).opacity(alpha)
                        .tint(Theme.get().controlTint(), Theme.get().fillPrimary()))
                .extract();
        float iconSize = gsize * 0.4f;
        Icons.PLUS.extract(g, gx + (gsize - iconSize) / 2f, gy + (gsize - iconSize) / 2f, iconSize,
                ColorUtils.withAlpha(Theme.get().label(), alpha));

        // Favorite i takes key swatchBlockBase + 12 + i, right after the twelve popular-row keys
        // (swatchBlockBase + 0..11).
        long favBase = swatchBlockBase + SWATCH_COLUMNS;
        for (int i = 0; i < favorites.size(); i++) {
            // Column 0 is the "+" tile, so favorite i sits at column i + 1. The click handler
            // undoes this with idx - 1.
            float cx0 = x0 + (i + 1) * (swSize + gap);
            boolean hovered = isOverCell(mouseX, mouseY, cx0, y, swSize);
            WLRenderSystem.cursors().requestIf(hovered, Cursors.Cursor.POINTER);
            int slot = i + 1;
            favoritesHoverAnim[slot] = MathUtils.approach(favoritesHoverAnim[slot], hovered ? 1f : 0f, HOVER_SPEED, dt);
            extractSwatchCell(g, cx0, y, swSize, favorites.get(i), favoritesHoverAnim[slot], favBase + i, alpha);
        }
    }

    /**
     * Button 1 on the "+" tile saves the current color and on a favorite applies it; button 3 on a
     * favorite removes it. Any such press within the row's height is consumed.
     */
    public boolean handleFavoritesRowClick(MouseButtonEvent click, double mouseX, double mouseY, float x0, float y,
                                           float swSize) {
        int button = click.button();
        // && binds tighter than ||, so this rejects any button other than 1 and 3, and any press
        // above or below the row. Both buttons are consumed from here on, even over a gap or past
        // the last favorite.
        if (button != 1 && button != 3 || mouseY < y || mouseY >= y + swSize) {
            return false;
        }
        // Read again at click time so the column-to-favorite mapping uses the current list.
        List<Integer> favorites = WalksyLib.getInstance().getFavoriteColors().get();
        int idx = swatchIndexAt(mouseX, x0, swSize, metrics.swatchGap() * uiScale);
        if (button == 3) {
            if (idx >= 1 && idx - 1 < favorites.size()) {
                // The column index is turned back into the stored color value before removal, so
                // the entry removed is the one drawn in that cell.
                WalksyLib.getInstance().getFavoriteColors().remove(favorites.get(idx - 1).intValue());
            }
            return true;
        }
        if (idx == 0) {
            // Favorites are stored with the alpha byte forced to 0xFF, whatever the current
            // color's alpha.
            WalksyLib.getInstance().getFavoriteColors().add(color.get().getRGB() | 0xFF000000);
        } else if (idx > 0 && idx - 1 < favorites.size()) {
            onSwatch.accept(favorites.get(idx - 1).intValue());
        }
        return true;
    }
}
