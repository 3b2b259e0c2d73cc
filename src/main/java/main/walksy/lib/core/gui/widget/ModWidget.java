/*
 * Draws and handles one selectable row of a mod list: a soft highlight, an optional update badge,
 * an optional glyph or mod icon, and a label. Each frame, extract eases the hover value, asks the
 * selection supplier whether this row's mod is selected, and lays items out left to right by
 * advancing a leading x. Text that does not fit is truncated, unless the row is hovered or
 * selected; then extractMarquee scrolls it using marqueeClock, which counts time only while
 * scrolling. Clicks forward the mod to the onSelect callback.
 */
package main.walksy.lib.core.gui.widget;

import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.gui.WLScreen;
import main.walksy.lib.core.gui.WalksyLibPanelScreen;
import main.walksy.lib.core.gui.style.Theme;
import main.walksy.lib.core.gui.style.Type;
import main.walksy.lib.core.gui.widget.options.ModUpdateBanner;
import main.walksy.lib.core.mods.Mod;
import main.walksy.lib.core.mods.remote.ModUpdate;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.WLRenderSystem;
import main.walksy.lib.core.render.font.Fonts;
import main.walksy.lib.core.render.glass.api.GlassStyle;
import main.walksy.lib.core.render.texture.Icons;
import main.walksy.lib.core.utils.ColorUtils;
import main.walksy.lib.core.utils.MathUtils;

import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/**
 * A sidebar row representing a mod.
 * <p>
 * Shows an optional {@link Icons} glyph (or the mod's own icon) beside a vertically
 * centered label. Hovering over the row fades a soft highlight in and out. When the
 * label is wider than the remaining row space, the text scrolls as a seamless looping
 * marquee — it only animates (and the motion tracker only samples it) while the row
 * is hovered or selected.
 */
public class ModWidget extends WLWidget {

    /**
     * Each rowStyle call takes the next value, so no two styles built there share a fade key.
     */
    private static final AtomicLong FADE_KEYS = new AtomicLong(3_804_430L);
    private static final float HOVER_SPEED = 14f;
    private static final float HOVER_HIGHLIGHT = 0.45f;
    private static final float ICON_SIZE = 13f;
    private static final float ICON_CORNER_RADIUS = 4f;
    private static final float ROW_CORNER_RADIUS = 5f;
    private static final float TEXT_SIZE = Type.SUBHEADLINE.size();
    private static final float ICON_GAP = 6f;

    private static final float MARKER_SIZE = 10f;
    private static final float MARKER_GAP = 5f;

    /**
     * The hold is in seconds; it is added to travel divided by speed, which is pixels per second
     * before uiScale is applied.
     */
    private static final float MARQUEE_START_HOLD = 0.6f;
    private static final float MARQUEE_SPEED = 20f;
    private static final float MARQUEE_GAP = 28f;

    private final Mod mod;
    private final String label;
    private final boolean showIcon;
    private final Icons.Icon glyph;
    private final Consumer<Mod> onSelect;
    private final Supplier<Mod> selectedModSupplier;
    /**
     * The scale is read once in the constructor, and every derived size below comes from it, so a
     * later scale change does not resize an existing row.
     */
    private final float uiScale;
    private final float iconSize;
    private final float iconCornerRadius;
    private final float rowCornerRadius;
    private final float textSize;
    private final float iconGap;
    /**
     * A supplier rather than a fixed int, so the theme's label colour is read again on every
     * frame.
     */
    private IntSupplier labelColor = () -> Theme.get().label();
    private boolean updateMarker;

    /**
     * Goes from 0 to 1 as hover eases in; marqueeClock holds the seconds of continuous scrolling
     * and drops to 0 whenever scrolling stops.
     */
    private float hoverAnim;
    private float marqueeClock;

    public ModWidget(Mod mod, Consumer<Mod> onSelect, Supplier<Mod> selectedModSupplier, int x, int y, int w, int h) {
        // With a null label the mod's display name is shown, and with no glyph the mod's own icon
        // is drawn.
        this(mod, onSelect, selectedModSupplier, null, true, null, x, y, w, h);
    }

    /**
     * A row showing an {@link Icons} glyph beside a custom {@code label}.
     */
    public ModWidget(Mod mod, Consumer<Mod> onSelect, Supplier<Mod> selectedModSupplier, String label, Icons.Icon glyph, int x, int y, int w, int h) {
        // showIcon is false here, so a null glyph leaves the row with no icon at all.
        this(mod, onSelect, selectedModSupplier, label, false, glyph, x, y, w, h);
    }

    /**
     * @param showIcon whether to draw the mod's own icon; used when {@code glyph} is null
     */
    public ModWidget(Mod mod, Consumer<Mod> onSelect, Supplier<Mod> selectedModSupplier, String label, boolean showIcon, Icons.Icon glyph, int x, int y, int w, int h) {
        super(x, y, w, h);
        this.label = label;
        this.showIcon = showIcon;
        this.glyph = glyph;
        this.mod = mod;
        this.onSelect = onSelect;
        this.selectedModSupplier = selectedModSupplier;
        this.uiScale = WLScreen.uiScaleFactor();
        this.iconSize = ICON_SIZE * uiScale;
        this.iconCornerRadius = ICON_CORNER_RADIUS * uiScale;
        this.rowCornerRadius = ROW_CORNER_RADIUS * uiScale;
        this.textSize = TEXT_SIZE * uiScale;
        this.iconGap = ICON_GAP * uiScale;
    }

    public ModWidget labelColor(IntSupplier color) {
        this.labelColor = color;
        return this;
    }

    /**
     * Enables the "update available" marker.
     */
    public ModWidget withUpdateMarker() {
        this.updateMarker = true;
        return this;
    }

    /**
     * Runs on every frame; it is false unless withUpdateMarker was called, and also false when no
     * update record exists for the mod.
     */
    private boolean hasUpdate() {
        if (!updateMarker) return false;
        ModUpdate update = WalksyLib.getInstance().getModUpdates().of(mod);
        return update != null && update.isOutdated();
    }

    /**
     * Keeps the selected-row tint and sets rim light, inner shadow, edge darkening, fresnel,
     * glare, bright edge and shadow to zero.
     */
    public static GlassStyle rowStyle() {
        return WalksyLibPanelScreen.sidebarStyle()
                .copy()
                .refractionThickness(6f)
                .layer(6)
                .fadeKey(FADE_KEYS.incrementAndGet())
                .tint(Theme.get().selectedRowTint(), Theme.get().selectedRowTintAlpha())
                .rimLight(Theme.get().rimLightColor(), 0f)
                .innerShadow(0f)
                .edgeDarken(Theme.get().edgeDarkenColor(), 0f)
                .fresnelFactor(0f)
                .fresnelRange(0f)
                .glareFactor(0f)
                .glareRange(0f)
                .brightEdge(0f)
                .shadow(0f, 0f, 0f, 0f)
                .shadowColor(Theme.get().shadowColor(), 0f);
    }

    public static void extractHighlight(WLGraphics2D graphics, float x, float y, float w, float h, float radius, float amount) {
        // Skips drawing when the highlight has all but faded out.
        if (amount <= 0.001f) return;
        // The tint is forced opaque, then its alpha is set to the theme's row alpha times amount,
        // so a hovered row at 0.45 gets 45% of the selected row's alpha.
        int fill = ColorUtils.withAlpha(0xFF000000 | Theme.get().selectedRowTint(), Theme.get().selectedRowTintAlpha() * amount);
        graphics.fillRoundedGradient(x, y, x + w, y + h, fill, fill, fill, fill, radius);
    }

    /**
     * Depends only on the current UI scale, and matches the per-instance sizes a row built at that
     * scale uses.
     */
    public static float rowIconGap(float rowHeight) {
        return ICON_GAP * WLScreen.uiScaleFactor();
    }

    public static float rowCornerRadius(float rowHeight) {
        return ROW_CORNER_RADIUS * WLScreen.uiScaleFactor();
    }

    public static float rowTextSize(float rowHeight) {
        return TEXT_SIZE * WLScreen.uiScaleFactor();
    }

    @Override
    protected void extract(WLGraphics2D graphics, int mouseX, int mouseY, float a) {
        float dt = WLRenderSystem.frameDeltaSeconds();
        // A hovered but inactive row gets no highlight, while the cursor request is still told
        // about both states.
        boolean hovered = isHovered() && active;
        WLRenderSystem.cursors().requestControl(isHovered(), active);
        // Moves hoverAnim toward its target at HOVER_SPEED, scaled by the frame time.
        hoverAnim = MathUtils.approach(hoverAnim, hovered ? 1f : 0f, HOVER_SPEED, dt);

        boolean selected = selectedModSupplier != null && selectedModSupplier.get() == mod;
        // A selected row shows the full highlight; hover alone reaches at most HOVER_HIGHLIGHT.
        float highlight = selected ? 1f : hoverAnim * HOVER_HIGHLIGHT;

        float alpha = net.minecraft.util.Mth.clamp(getAlpha(), 0f, 1f);
        // The hover animation has already advanced here, so it stays current while the row is
        // invisible.
        if (alpha <= 0.001f) return;

        highlight *= alpha;
        extractHighlight(graphics, getX(), getY(), getWidth(), getHeight(), rowCornerRadius, highlight);

        float leading = getX() + iconGap;
        // The badge is centred vertically and pushes everything after it right by its size plus a
        // gap.
        if (hasUpdate()) {
            float badge = MARKER_SIZE * uiScale;
            Icons.UPDATE.extract(graphics, leading, getY() + (getHeight() - badge) / 2f, badge,
                    ColorUtils.withAlpha(ModUpdateBanner.green(), alpha));
            leading += badge + MARKER_GAP * uiScale;
        }

        float textX = leading;
        // A glyph takes priority over showIcon.
        if (glyph != null) {
            float glyphY = getY() + (getHeight() - iconSize) / 2f;
            glyph.extract(graphics, leading, glyphY, iconSize, ColorUtils.withAlpha(labelColor.getAsInt(), alpha));
            textX = leading + iconSize + iconGap;
        } else if (showIcon) {
            float iconY = getY() + (getHeight() - iconSize) / 2f;
            Identifier icon = mod.getModIcon();
            if (icon != null) {
                graphics.blitRounded(icon, leading, iconY, 0f, 0f, iconSize, iconSize, 13, 13, 13, 13, ColorUtils.withAlpha(0xFFFFFFFF, alpha), iconCornerRadius);
            }
            // The text is moved past the icon slot even when the mod has no icon, so labels stay
            // aligned.
            textX = leading + iconSize + iconGap;
        }

        // Clamped so a very narrow row gives a width of zero, never a negative one.
        float maxWidth = Math.max(0f, getX() + getWidth() - iconGap - textX);
        String full = label != null ? label : mod.getDisplayName();
        float fullWidth = Fonts.SFPRO_DISPLAY.width(full, textSize);
        // The 0.5 pixel tolerance keeps rounding error from starting a scroll; at rest, overlong
        // text is truncated.
        boolean scrolling = fullWidth > maxWidth + 0.5f && (hovered || selected);

        // Resetting to zero makes every new scroll start with the full hold.
        marqueeClock = scrolling ? marqueeClock + dt : 0f;

        // Centres the cap height on the row's midline, then converts that baseline into a top
        // coordinate for drawing.
        float capHeight = textSize * 0.59043f;
        float baseline = getY() + getHeight() / 2f + capHeight * 0.5f;
        float textTop = Fonts.SFPRO_DISPLAY.topForBaseline(baseline, textSize);
        int color = ColorUtils.withAlpha(labelColor.getAsInt(), alpha);
        if (scrolling) {
            extractMarquee(graphics, full, fullWidth, textX, maxWidth, textTop, color);
        } else {
            Fonts.SFPRO_DISPLAY.extract(graphics, Fonts.SFPRO_DISPLAY.truncate(full, textSize, maxWidth), textX, textTop, textSize, color);
        }
    }

    /**
     * At uiScale 1 and a text 72 wide, travel is 100 and the cycle is 0.6 + 100/20 = 5.6 s; at
     * clock 2.6 the offset is (2.6 − 0.6) × 20 = 40.
     */
    private void extractMarquee(WLGraphics2D graphics, String text, float textWidth, float x, float maxWidth, float top, int color) {
        float speed = MARQUEE_SPEED * uiScale;
        float travel = textWidth + MARQUEE_GAP * uiScale;
        float cycle = MARQUEE_START_HOLD + travel / speed;
        float t = marqueeClock % cycle;
        float offset = t <= MARQUEE_START_HOLD ? 0f : (t - MARQUEE_START_HOLD) * speed;

        float right = x + maxWidth;
        boolean moving = offset > 0f;
        // Clips drawing to the text area, so the scrolled text never spills over the icon or past
        // the row.
        graphics.enableScissorWithin(x, getY(), right, getY() + getHeight());
        // Motion is tracked only once the text actually moves, not during the hold.
        if (moving) WLRenderSystem.beginMotion();
        try {
            Fonts.SFPRO_DISPLAY.extract(graphics, text, x - offset, top, textSize, color);
            // A second copy follows exactly one travel behind, so when the offset reaches travel
            // it sits where the first began, and the cycle wraps without a jump.
            float trailing = x - offset + travel;
            if (trailing < right) {
                Fonts.SFPRO_DISPLAY.extract(graphics, text, trailing, top, textSize, color);
            }
        } finally {
            if (moving) WLRenderSystem.endMotion();
            graphics.disableScissor();
        }
    }

    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        // Selects on any click, single or double; a null callback makes the click do nothing.
        if (onSelect != null) onSelect.accept(mod);
    }
}
