/*
 * Draws a value pill for an option row and, when opened, a scrollable list of every value placed
 * just under it through a popover host. Each frame, extract lays out the pill from the row
 * rectangle and stores that geometry in fields. Both open and isOverPill read those fields, so
 * neither gives a useful answer until extract has run at least once. The open flag is set by open
 * and cleared only when the list's onClosed runs; while it is set, the pill is not drawn. The list
 * reads the current value through get and writes a picked one through set.
 */
package main.walksy.lib.core.gui.widget.options.control;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import main.walksy.lib.core.gui.liquid.LiquidRect;
import main.walksy.lib.core.gui.modal.PopoverHost;
import main.walksy.lib.core.gui.style.Type;
import main.walksy.lib.core.gui.widget.ResetButton;
import main.walksy.lib.core.gui.widget.ScrollGlide;
import main.walksy.lib.core.gui.widget.options.OptionRowWidget;
import main.walksy.lib.core.gui.widget.options.RowContext;
import main.walksy.lib.core.render.Cursors;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.WLRenderSystem;
import main.walksy.lib.core.render.font.Fonts;
import main.walksy.lib.core.render.font.msdf.MsdfFont;
import main.walksy.lib.core.render.glass.api.GlassStyle;
import main.walksy.lib.core.render.texture.Icons;
import main.walksy.lib.core.utils.ColorUtils;
import main.walksy.lib.core.utils.MathUtils;

import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.util.Mth;

/**
 * A glass pill showing the current value and a down chevron. {@link #open} opens a list of every
 * value just below it through the host's {@link RowContext.OpenAt}; picking a row sets the value and
 * closes the list. Not a widget: the host row places it and routes the click.
 */
public final class PillSelectorWidget<T> {
    /**
     * The pill's height as a fraction of the row height. The other sizes here are in unscaled
     * units and are multiplied by uiScale where they are used.
     */
    private static final float PILL_HEIGHT_RATIO = 0.8f;
    private static final float PILL_H_PADDING = 8f;
    private static final float CHEVRON_GAP = 4f;
    /**
     * Rate passed to MathUtils.approach for the hover fade. It is used with a time step in
     * seconds, which is the tick delta divided by 20.
     */
    private static final float HOVER_SPEED = 14f;
    /** List geometry: gap below the pill, row height, padding, label inset and the rows shown before scrolling. */
    private static final float LIST_GAP = 4f;
    private static final float ROW_HEIGHT = 20f;
    private static final float LIST_PADDING = 4f;
    private static final float TEXT_INSET = 10f;
    private static final float ROW_INSET = 4f;
    /**
     * With more values than this, the list stays this many rows tall and scrolls. With fewer, it
     * shrinks to fit them.
     */
    private static final int MAX_ROWS = 8;
    /**
     * Speed passed to ScrollGlide.step when moving the shown scroll offset toward its target.
     */
    private static final float SCROLL_GLIDE_SPEED = 18f;

    private final Supplier<T> get;
    private final Consumer<T> set;
    private final List<T> values;
    private final Function<T, String> label;
    private final GlassStyle style;
    private final float uiScale;
    private final int panelLayer;
    private final RowContext.OpenAt openAt;
    private final Runnable closePopover;

    /**
     * Pill bounds from the last extract. open anchors the list to them and isOverPill tests
     * against them. pillW stays 0 until the first extract.
     */
    private float pillX0, pillY0, pillW, pillH;
    /**
     * Hover fade from 0 to 1. It is reset to 0 while the list is open, so the pill fades in again
     * from nothing once the list closes.
     */
    private float hoverAnim;
    private boolean open;

    /**
     * openAt may be null, which makes open do nothing. closePopover may be null, in which case a
     * pick sets the value but leaves the list open.
     */
    public PillSelectorWidget(Supplier<T> get, Consumer<T> set, List<T> values, Function<T, String> label,
                              GlassStyle style, float uiScale, int panelLayer, RowContext.OpenAt openAt,
                              Runnable closePopover) {
        this.get = get;
        this.set = set;
        this.values = values;
        this.label = label;
        this.style = style;
        this.uiScale = uiScale;
        this.panelLayer = panelLayer;
        this.openAt = openAt;
        this.closePopover = closePopover;
    }

    /** The pill glass the option rows use (the reset knob's). A fresh style each call. */
    public static GlassStyle defaultStyle() {
        return ResetButton.knobStyle(10);
    }

    /**
     * Label size shared by the pill and the list rows.
     */
    private float textSize() {
        return Type.FOOTNOTE.size() * uiScale;
    }

    /** Draws the pill right-aligned to {@code rightX} and centred in the row; hidden while its list is open. */
    public void extract(WLGraphics2D graphics, float alpha, float rightX, float rowY, float rowH, int mouseX, int mouseY,
                        float deltaTicks) {
        float size = textSize();
        String text = label.apply(get.get());
        float textW = Fonts.SFPRO_DISPLAY.width(text, size);
        pillH = rowH * PILL_HEIGHT_RATIO;
        // The width is the label, plus a chevron square as wide as the text size, padding on both
        // sides and the chevron gap. For example, text 40 wide at size 10 and uiScale 1 gives 40 +
        // 10 + (16 + 4) = 70.
        pillW = textW + size + (PILL_H_PADDING * 2f + CHEVRON_GAP) * uiScale;
        pillX0 = rightX - pillW;
        pillY0 = rowY + (rowH - pillH) / 2f;
        // Geometry is still updated while the list is open, so the list anchor stays current, but
        // nothing is drawn and the hover resets.
        if (open) {
            hoverAnim = 0f;
            return;
        }
        // A popover panel lying over the pill blocks its hover, so the pointer cursor and the glow
        // show only when nothing covers it.
        boolean hovered = isOverPill(mouseX, mouseY) && !PopoverHost.anyPanelContains(mouseX, mouseY);
        WLRenderSystem.cursors().requestIf(hovered, Cursors.Cursor.POINTER);
        hoverAnim = MathUtils.approach(hoverAnim, hovered ? 1f : 0f, HOVER_SPEED, deltaTicks / 20f);

        graphics.glass().dimensions(pillX0, pillY0, pillW, pillH)
                .cornerRadius(pillH / 2f).style(style.scaled(uiScale).opacity(alpha)).hover(hoverAnim).extract();
        int color = ColorUtils.withAlpha(OptionRowWidget.LABEL_COLOR(), alpha);
        float x = pillX0 + PILL_H_PADDING * uiScale;
        // Centres the text on the pill's mid-line using the same baseline formula as the list
        // rows.
        float baseline = pillY0 + pillH / 2f + size * 0.59043f * 0.5f;
        Fonts.SFPRO_DISPLAY.extract(graphics, text, x, Fonts.SFPRO_DISPLAY.topForBaseline(baseline, size), size, color);
        // The chevron is centred in a square as wide as the text size, placed after the gap, and
        // rotated by 90 degrees.
        Icons.CHEVRON.extractCentered(graphics, x + textW + CHEVRON_GAP * uiScale + size / 2f, pillY0 + pillH / 2f,
                size, color, 90f);
    }

    public boolean isOpen() {
        return open;
    }

    public boolean isOverPill(double mouseX, double mouseY) {
        // The bounds are half-open. This returns false before the first extract, because pillW is
        // still 0 then.
        return pillW > 0f && mouseX >= pillX0 && mouseX < pillX0 + pillW && mouseY >= pillY0 && mouseY < pillY0 + pillH;
    }

    /** Opens the value list below the pill, right edges aligned. */
    public void open() {
        // Without a host to open into, the pill cannot show its list.
        if (openAt == null) {
            return;
        }
        // Set before handing the list over. It goes back to false only through ValueList.onClosed.
        open = true;
        ValueList list = new ValueList();
        // The anchor carries the pill's shape and corner radius. The list's left edge is the
        // pill's right edge minus the list width, so both right edges line up even when the list
        // is wider than the pill.
        openAt.accept(new LiquidRect(pillX0, pillY0, pillW, pillH, pillH / 2f),
                pillX0 + pillW - list.preferredWidth(), pillY0 + pillH + LIST_GAP * uiScale, list);
    }

    /** The flyout: one row per value, the current one filled, panning by the wheel when it has more than {@link #MAX_ROWS}. */
    private final class ValueList implements PopoverHost.PopoverContent {
        /**
         * One hover fade per value, sized once from the values list when this list is created.
         */
        private final float[] hoverAnims = new float[values.size()];
        private final ScrollGlide glide = new ScrollGlide();
        /**
         * scrollY is the offset being shown and scrollTarget is where the wheel wants it; extract
         * glides the first toward the second.
         */
        private float scrollY;
        private float scrollTarget;

        private float rowH() {
            return ROW_HEIGHT * uiScale;
        }

        @Override
        public int preferredWidth() {
            float widest = 0f;
            for (T value : values) {
                widest = Math.max(widest, Fonts.SFPRO_DISPLAY_MEDIUM.width(label.apply(value), textSize()));
            }
            // Never narrower than the pill. Otherwise it is wide enough for the widest label,
            // measured in the medium face used for the selected row, plus the text inset on both
            // sides.
            return Math.round(Math.max(pillW, widest + TEXT_INSET * 2f * uiScale));
        }

        @Override
        public int preferredHeight() {
            // Example at uiScale 1: 12 values show 8 rows, so the height is 8 * 20 + 2 * 4 = 168.
            return Math.round(Math.min(values.size(), MAX_ROWS) * rowH() + LIST_PADDING * 2f * uiScale);
        }

        private float maxScroll(int panelH) {
            // How far the full list overflows the panel. With 12 values at uiScale 1 and a
            // 168-high panel this is 12 * 20 + 8 - 168 = 80; it is 0 when every row fits.
            return Math.max(0f, values.size() * rowH() + LIST_PADDING * 2f * uiScale - panelH);
        }

        @Override
        public GlassStyle originStyle() {
            return style.scaled(uiScale).layer(panelLayer);
        }

        @Override
        public void onClosed() {
            open = false;
        }

        @Override
        public void extract(WLGraphics2D graphics, int panelX, int panelY, int panelW, int panelH, int mouseX, int mouseY,
                            float delta, float reveal) {
            float dt = delta / 20f;
            float max = maxScroll(panelH);
            // Clamped every frame because the bound depends on the panel height passed in on each
            // call.
            scrollTarget = Mth.clamp(scrollTarget, 0f, max);
            scrollY = Mth.clamp(glide.step(scrollY, scrollTarget, SCROLL_GLIDE_SPEED, dt), 0f, max);
            float rowH = rowH();
            float size = textSize();
            float inset = ROW_INSET * uiScale;
            // Rows start below the top padding, shifted up by the shown scroll offset.
            float top = panelY + LIST_PADDING * uiScale - ScrollGlide.shown(scrollY);
            T current = get.get();
            graphics.enableScissor(panelX, panelY, panelX + panelW, panelY + panelH);
            try {
                for (int i = 0; i < values.size(); i++) {
                    float y = top + i * rowH;
                    // Rows lying wholly above or below the panel are skipped. Rows that are partly
                    // visible are drawn and clipped by the scissor.
                    if (y + rowH < panelY || y > panelY + panelH) {
                        continue;
                    }
                    boolean selected = values.get(i).equals(current);
                    boolean hovered = mouseX >= panelX && mouseX < panelX + panelW && mouseY >= y && mouseY < y + rowH;
                    WLRenderSystem.cursors().requestIf(hovered, Cursors.Cursor.POINTER);
                    hoverAnims[i] = MathUtils.approach(hoverAnims[i], hovered ? 1f : 0f, HOVER_SPEED, dt);
                    // The selected row gets its full fill. Other rows get the hover fill faded by
                    // their own animation. Both are then faded by reveal.
                    int fill = selected ? style().selectedRowFill() : ColorUtils.withAlpha(style().rowHoverFill(), hoverAnims[i]);
                    fill = ColorUtils.withAlpha(fill, reveal);
                    // Skips the draw when the fill's alpha byte is zero, as it is for a row that
                    // is neither selected nor hovered.
                    if (fill >>> 24 != 0) {
                        graphics.fillRoundedGradient(panelX + inset, y, panelX + panelW - inset, y + rowH, fill, fill, fill,
                                fill, rowH * 0.28f);
                    }
                    MsdfFont font = selected ? Fonts.SFPRO_DISPLAY_MEDIUM : Fonts.SFPRO_DISPLAY;
                    int color = ColorUtils.withAlpha(selected ? style().selectedLabel() : style().label(), reveal);
                    float baseline = y + rowH / 2f + size * 0.59043f * 0.5f;
                    font.extract(graphics, label.apply(values.get(i)), panelX + TEXT_INSET * uiScale,
                            font.topForBaseline(baseline, size), size, color);
                }
            } finally {
                // Runs in finally, so the scissor is released even if drawing throws and later
                // drawing is not clipped to the panel.
                graphics.disableScissor();
            }
        }

        @Override
        public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY, int panelX, int panelY,
                                     int panelW, int panelH) {
            float max = maxScroll(panelH);
            // Reports the scroll as unhandled when the whole list already fits.
            if (max <= 0f) {
                return false;
            }
            // Each wheel step moves two rows, and a positive wheel value scrolls toward the top.
            // For example, a value of -1 at uiScale 1 moves the target 40 down, clamped to the
            // range.
            scrollTarget = Mth.clamp(scrollTarget - (float) scrollY * 2f * rowH(), 0f, max);
            return true;
        }

        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick, int panelX, int panelY, int panelW,
                                    int panelH) {
            // Only button 1 picks; other buttons are left unhandled.
            if (event.button() != 1) {
                return false;
            }
            // Maps the click to a row. For example, a panel top of 100, padding 4, no scroll, a
            // row height of 20 and a click at 130 give floor(26 / 20) = row 1.
            int row = (int) Math.floor((event.y() + scrollY - panelY - LIST_PADDING * uiScale) / rowH());
            if (row < 0 || row >= values.size() || event.y() < panelY || event.y() >= panelY + panelH) {
                // Clicks on the padding or outside the panel are consumed without changing the
                // value.
                return true;
            }
            // The value is written first, and closePopover is run afterwards only if one was
            // given.
            set.accept(values.get(row));
            if (closePopover != null) {
                closePopover.run();
            }
            return true;
        }
    }
}
