/*
 * Lays out one glass card per mod in a grid of equal-width columns that fill the widget's width,
 * and sets the widget's height from the resulting row count. Each frame it eases a per-card hover
 * value, draws the card glass, then draws the card's icon, name, version and description through
 * ResetButton.lift. Descriptions too wide for a card scroll on one shared clock, so every
 * overflowing card loops in step. Clicking hit-tests the same card rectangles used for drawing and
 * passes the mod under the cursor to the selection callback.
 */
package main.walksy.lib.core.gui.widget.options;

import java.util.List;
import java.util.function.Consumer;

import main.walksy.lib.core.gui.WLScreen;
import main.walksy.lib.core.gui.style.Theme;
import main.walksy.lib.core.gui.style.Type;
import main.walksy.lib.core.gui.widget.ResetButton;
import main.walksy.lib.core.gui.widget.WLWidget;
import main.walksy.lib.core.mods.Mod;
import main.walksy.lib.core.render.Cursors;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.WLRenderSystem;
import main.walksy.lib.core.render.font.Fonts;
import main.walksy.lib.core.render.glass.api.GlassStyle;
import main.walksy.lib.core.utils.ColorUtils;
import main.walksy.lib.core.utils.MathUtils;

import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.resources.Identifier;

/**
 * The all-mods grid: a multi-column grid of glass cards, one per mod. Each card shows an icon (if
 * any), the name, the version and the description; a description wider than the card scrolls as a
 * marquee, held at its start and then looping. Clicking a card selects its mod.
 */
public final class AllModsPaneWidget extends WLWidget {

    private static final float CARD_W = 150f, CARD_H = 62f, CARD_GAP = 8f, CARD_PAD = 10f;
    private static final float ICON_SIZE = 22f, CARD_CORNER = 10f;
    private static final float HOVER_SPEED = 14f;

    /** Marquee: hold the start, then scroll at {@code SPEED} px/s with a trailing gap before looping. */
    private static final float MARQUEE_START_HOLD = 1.2f, MARQUEE_SPEED = 20f, MARQUEE_GAP = 28f;

    private final List<Mod> mods;
    private final Consumer<Mod> onSelect;
    private final float uiScale = WLScreen.uiScaleFactor();
    private final GlassStyle cardStyle;

    private final int columns;
    private final float cardW, cardH;
    private final float[] hoverAnim;
    /** Free-running clock driving every card's marquee. */
    private float marqueeClock;

    public AllModsPaneWidget(List<Mod> mods, Consumer<Mod> onSelect, int x, int y, int width) {
        super(x, y, width, 1);
        this.mods = mods;
        this.onSelect = onSelect;
        // One eased hover value per mod, sized from the list at construction and indexed by the
        // mod's position in it.
        this.hoverAnim = new float[mods.size()];
        float gap = CARD_GAP * uiScale;
        float wanted = CARD_W * uiScale;
        // Counts how many cards of the wanted width fit once each gap is counted. Adding one gap
        // to the width covers the last card having none after it. With uiScale 1 and width 474
        // this is (474+8)/(150+8) = 3.05, so 3 columns.
        this.columns = Math.max(1, (int) ((width + gap) / (wanted + gap)));
        // Cards stretch to share the width left after the gaps; in the 474 example each card is
        // (474-16)/3 ≈ 152.7 px wide.
        this.cardW = (width - gap * (columns - 1)) / columns;
        this.cardH = CARD_H * uiScale;
        // Ceiling division, with at least one row even when the list is empty. For example, 7 mods
        // in 3 columns need 3 rows, giving a height of 3*62 + 2*8 = 202 at scale 1.
        int rows = Math.max(1, (mods.size() + columns - 1) / columns);
        this.setHeight(Math.round(rows * cardH + (rows - 1) * gap));
        this.cardStyle = ResetButton.knobStyle(10);
    }

    /**
     * Column is index mod columns and row is index div columns; each step moves by the card size
     * plus the scaled gap.
     */
    private float cardX(int index) { return getX() + (index % columns) * (cardW + CARD_GAP * uiScale); }
    private float cardY(int index) { return getY() + (index / columns) * (cardH + CARD_GAP * uiScale); }

    @Override
    protected void extract(WLGraphics2D graphics, int mouseX, int mouseY, float delta) {
        float alpha = Math.max(0f, Math.min(1f, getAlpha()));
        if (alpha <= 0.001f) return;
        float dt = WLRenderSystem.frameDeltaSeconds();
        // The clock advances only on a positive, finite frame delta, so a bad delta cannot corrupt
        // the marquee phase.
        if (dt > 0f && Float.isFinite(dt)) marqueeClock += dt;
        float pad = CARD_PAD * uiScale;
        float iconSize = ICON_SIZE * uiScale;
        float nameSize = Type.SUBHEADLINE.size() * uiScale;
        float bodySize = Type.CAPTION1.size() * uiScale;
        for (int i = 0; i < mods.size(); i++) {
            Mod mod = mods.get(i);
            float x = cardX(i), y = cardY(i);
            // Uses half-open bounds, the same test mouseClicked uses, so the hovered card is the
            // one a click would select.
            boolean hover = mouseX >= x && mouseX < x + cardW && mouseY >= y && mouseY < y + cardH;
            WLRenderSystem.cursors().requestIf(hover, Cursors.Cursor.POINTER);
            hoverAnim[i] = MathUtils.approach(hoverAnim[i], hover ? 1f : 0f, HOVER_SPEED, dt);
            // Offsetting the fade key by the index gives each card its own fade key.
            graphics.glass()
                    .dimensions(x, y, cardW, cardH)
                    .cornerRadius(CARD_CORNER * uiScale)
                    .style(cardStyle.scaled(uiScale).opacity(alpha).fadeKey(0xA11D0D5L + i))
                    .hover(hoverAnim[i])
                    .extract();
            // Card content is drawn through ResetButton.lift (see {@link ResetButton#lift}).
            ResetButton.lift(false, () -> extractCardContent(graphics, mod, x, y, pad, iconSize, nameSize, bodySize, alpha));
        }
    }

    /** One card's icon, name, version and description. */
    private void extractCardContent(WLGraphics2D graphics, Mod mod, float x, float y, float pad,
                                    float iconSize, float nameSize, float bodySize, float alpha) {
        float textX = x + pad;
        Identifier icon = mod.getModIcon();
        if (icon != null) {
            graphics.blitRounded(icon, x + pad, y + pad, 0, 0, iconSize, iconSize,
                    (int) iconSize, (int) iconSize, (int) iconSize, (int) iconSize,
                    ColorUtils.withAlpha(0xFFFFFFFF, alpha), CARD_CORNER * 0.5f * uiScale);
            // Once an icon is drawn, the name and version start after it plus 0.6 of the padding.
            textX = x + pad + iconSize + pad * 0.6f;
        }
        float nameTop = Fonts.SFPRO_DISPLAY.topForBaseline(y + pad + nameSize, nameSize);
        // Width the name and version are truncated to, kept at 4 px or more.
        float room = Math.max(4f, x + cardW - pad - textX);
        Fonts.SFPRO_DISPLAY_MEDIUM.extract(graphics,
                Fonts.SFPRO_DISPLAY.truncate(mod.getDisplayName(), nameSize, room),
                textX, nameTop, nameSize, ColorUtils.withAlpha(Theme.get().label(), alpha));
        Fonts.SFPRO_DISPLAY.extract(graphics,
                Fonts.SFPRO_DISPLAY.truncate(version(mod), bodySize, room),
                textX, Fonts.SFPRO_DISPLAY.topForBaseline(y + pad + nameSize + bodySize * 1.5f, bodySize),
                bodySize, ColorUtils.withAlpha(Theme.get().tertiaryLabel(), alpha));
        String description = description(mod);
        if (description.isEmpty()) return;
        // The description ignores the icon column and spans the full inner card width, sitting on
        // a baseline one pad above the card's bottom.
        float descRoom = cardW - pad * 2f;
        float descTop = Fonts.SFPRO_DISPLAY.topForBaseline(y + cardH - pad, bodySize);
        float descWidth = Fonts.SFPRO_DISPLAY.width(description, bodySize);
        int descColor = ColorUtils.withAlpha(Theme.get().secondaryLabel(), alpha);
        // Text that fits is drawn still; only overflowing text takes the marquee path.
        if (descWidth <= descRoom) {
            Fonts.SFPRO_DISPLAY.extract(graphics, description, x + pad, descTop, bodySize, descColor);
        } else {
            extractMarquee(graphics, description, descWidth, x + pad, x, y, descTop, bodySize, descColor);
        }
    }

    /**
     * Scrolls an overflowing description inside its card: the text holds at the start, then slides
     * left and loops with a gap behind it. While scrolling, a second copy follows the first so the
     * text re-enters; both are scissored to the card.
     */
    private void extractMarquee(WLGraphics2D graphics, String text, float textWidth,
                                float x, float cardX, float cardY, float top, float size, int color) {
        float speed = MARQUEE_SPEED * uiScale;
        float travel = textWidth + MARQUEE_GAP * uiScale;
        // With uiScale 1 and a 172 px description: travel is 200 px and the cycle is 1.2 s plus 10
        // s. At t = 3.2 s the offset is 40 px.
        float cycle = MARQUEE_START_HOLD + travel / speed;
        float t = marqueeClock % cycle;
        // When the offset reaches the full travel, the trailing copy sits exactly at x, the
        // position where the next cycle starts. This makes the loop seamless.
        float offset = t <= MARQUEE_START_HOLD ? 0f : (t - MARQUEE_START_HOLD) * speed;
        float cardRight = cardX + cardW;
        boolean moving = offset > 0f;
        graphics.enableScissorWithin(cardX, cardY, cardRight, cardY + cardH);
        // Moving text is drawn inside a motion bracket.
        if (moving) {
            WLRenderSystem.beginMotion();
        }
        // The finally block ends the motion bracket and removes the scissor even if drawing
        // throws.
        try {
            Fonts.SFPRO_DISPLAY.extract(graphics, text, x - offset, top, size, color);
            float trailing = x - offset + travel;
            // The second copy is drawn only once its left edge has entered the card.
            if (trailing < cardRight) {
                Fonts.SFPRO_DISPLAY.extract(graphics, text, trailing, top, size, color);
            }
        } finally {
            if (moving) {
                WLRenderSystem.endMotion();
            }
            graphics.disableScissor();
        }
    }

    private static String version(Mod mod) {
        // Prefixes the friendly version with "v", and gives an empty string when the mod has no
        // container.
        return mod.getContainer() == null ? "" : "v" + mod.getContainer().getMetadata().getVersion().getFriendlyString();
    }

    private static String description(Mod mod) {
        // An empty result makes extractCardContent skip the description entirely.
        return mod.getContainer() == null ? "" : mod.getContainer().getMetadata().getDescription();
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent mouseButtonEvent, boolean doubleClick) {
        // Any mouse button selects; the first card containing the point wins and the click is
        // consumed.
        for (int i = 0; i < mods.size(); i++) {
            float x = cardX(i), y = cardY(i);
            if (mouseButtonEvent.x() >= x && mouseButtonEvent.x() < x + cardW
                    && mouseButtonEvent.y() >= y && mouseButtonEvent.y() < y + cardH) {
                onSelect.accept(mods.get(i));
                return true;
            }
        }
        return false;
    }
}
