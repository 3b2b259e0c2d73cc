package main.walksy.lib.core.gui.widget.options;

import java.util.ArrayList;
import java.util.List;

import main.walksy.lib.api.config.option.OptionGroup;
import main.walksy.lib.core.gui.WLScreen;
import main.walksy.lib.core.gui.style.Theme;
import main.walksy.lib.core.gui.style.Type;
import main.walksy.lib.core.gui.widget.ScrollPanel;
import main.walksy.lib.core.gui.widget.WLWidget;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.font.Fonts;
import main.walksy.lib.core.utils.ColorUtils;

import net.minecraft.client.gui.components.AbstractWidget;

/**
 * A group title that also paints one card behind all of its rows. Through paintBottom the card can
 * extend below the header's own bounds.
 */
public class OptionGroupHeaderWidget extends WLWidget implements ScrollPanel.ExtendedPaint {
    private static final float TEXT_SIZE = Type.HEADLINE.size();
    // One rounded rectangle behind the group's rows, edge to edge, with the hairlines
    // between rows drawn inside it.
    private static final float CARD_RADIUS = 6.0F;
    private static final float TITLE_GAP = 3.0F;  // breathing room between the title and the card

    private final String title;
    private final float uiScale;
    // The rows the card wraps, so it spans the whole group as one rectangle.
    private final List<AbstractWidget> rows = new ArrayList<>();
    private float headerAlpha = 1.0F;
    // The region the panel dissolves over, in local coordinates like everything else.
    // The card fades out across it.
    private float bandTop;
    private float bandHeight;

    public OptionGroupHeaderWidget(OptionGroup group, int x, int y, int width, int height) {
        this(group.getName(), x, y, width, height);
    }

    public OptionGroupHeaderWidget(String title, int x, int y, int width, int height) {
        super(x, y, width, height);
        this.title = title;
        this.uiScale = WLScreen.uiScaleFactor();
    }

    /** Registers a row that lives between this header and the next - the card spans them. */
    public void addRow(AbstractWidget row) {
        // Rows must be added top to bottom, because hairlines are drawn under each row in list
        // order. The card's extent does not depend on this order.
        rows.add(row);
    }

    /** The bottom of this group's card: the lowest of the header and its rows. */
    @Override
    public float paintBottom() {
        float bottom = getY() + getHeight();
        for (AbstractWidget row : rows) {
            bottom = Math.max(bottom, row.getY() + row.getHeight());
        }
        return bottom;
    }

    /** The panel dissolves the header independently of the rows under it. */
    @Override
    public void setHeaderAlpha(float alpha) {
        this.headerAlpha = Math.max(0.0F, Math.min(1.0F, alpha));
    }

    /** The panel's dissolve band (local coordinates). */
    @Override
    public void setDissolveBand(float top, float height) {
        this.bandTop = top;
        this.bandHeight = Math.max(0.0F, height);
    }

    /** 0 at the band's top edge rising to 1 at its bottom; 1 when there is no band. */
    private float bandRamp(float y) {
        if (bandHeight <= 0.0F) return 1.0F;
        // There is no upper clamp, so points below the band give values above 1; e.g. with a top
        // of 100 and a height of 20, y = 110 gives 0.5 and y = 130 gives 1.5.
        return Math.max(0.0F, (y - bandTop) / bandHeight);
    }

    private static int scaleAlpha(int argb, float factor) {
        // Scales the existing alpha and caps it at 255, so factors above 1 cannot spill into the
        // color bits; e.g. 0x80 * 0.5 gives 64.
        int a = Math.round(((argb >>> 24) & 0xFF) * Math.max(0.0F, factor));
        return (Math.min(255, a) << 24) | (argb & 0x00FFFFFF);
    }

    @Override
    protected void extract(WLGraphics2D g, int mouseX, int mouseY, float partialTicks) {
        float alpha = Math.max(0.0F, Math.min(1.0F, getAlpha()));
        if (alpha <= 0.001F) return;

        // A header with no rows draws only its title.
        if (!rows.isEmpty()) {
            float top = Float.MAX_VALUE;
            float bottom = -Float.MAX_VALUE;
            for (AbstractWidget row : rows) {
                top = Math.min(top, row.getY());
                bottom = Math.max(bottom, row.getY() + row.getHeight());
            }
            // Rows of zero total height produce no card and no hairlines.
            if (bottom > top) {
                int fill = ColorUtils.withAlpha(Theme.get().cardFillArgb(), alpha);
                float r = CARD_RADIUS * uiScale;
                extractCard(g, top, bottom, fill, r);

                // Hairlines between rows, faded by the dissolve ramp at their position.
                int hairBase = ColorUtils.withAlpha(Theme.get().separator(), alpha);
                float hair = WLScreen.hairlinePx();
                // N rows get N - 1 hairlines, with none under the last row.
                for (int i = 0; i < rows.size() - 1; i++) {
                    AbstractWidget above = rows.get(i);
                    float sy = above.getY() + above.getHeight();
                    int hairColor = scaleAlpha(hairBase, Math.min(1.0F, bandRamp(sy)));
                        g.fill(getX(), sy, getX() + getWidth(), sy + hair, hairColor, null);
                }
            }
        }

        // The title has its own fade; the card above is still drawn when the title is hidden.
        if (headerAlpha <= 0.001F) return;
        float textSize = TEXT_SIZE * uiScale;
        float capHeight = textSize * 0.59043F;
        // Capitals are centered in the height minus the title gap, which lifts the title slightly
        // and leaves the gap between it and the card.
        float baseline = getY() + (getHeight() - TITLE_GAP * uiScale) / 2.0F + capHeight * 0.5F;
        float top = Fonts.SFPRO_DISPLAY_BOLD.topForBaseline(baseline, textSize);

        Fonts.SFPRO_DISPLAY_BOLD.extract(g, title, getX(), top, textSize,
                ColorUtils.withAlpha(Theme.get().label(), headerAlpha));
    }

    /**
     * Draws the card, fading it across the dissolve band: the part below the band is drawn
     * solid under a scissor, the part inside the band as a vertical alpha gradient.
     */
    private void extractCard(WLGraphics2D g, float top, float bottom, int fill, float r) {
        float x0 = getX();
        float x1 = getX() + getWidth();
        float bandBottom = bandTop + bandHeight;
        // With no band, or with the card starting below it, the card is drawn once at full fill.
        if (bandHeight <= 0.0F || top >= bandBottom) {
            g.fillRoundedGradient(x0, top, x1, bottom, fill, fill, fill, fill, r);
            return;
        }
        int bandBottomEdge = screenEdge(bandBottom);
        if (bottom > bandBottom) {
            // Below the band the card is solid; clip it to start at the band's bottom.
            g.enableScissor(Math.round(x0), bandBottomEdge,
                    Math.round(x1), (int) Math.ceil(bottom) + 2);
            g.fillRoundedGradient(x0, top, x1, bottom, fill, fill, fill, fill, r);
            g.disableScissor();
        }
        float rampTop = Math.max(top, bandTop);
        // The ramp reaches r past the band's bottom, so its rounded bottom corners fall outside
        // the scissor below and it meets the solid part with a square edge.
        float rampBottom = Math.min(bottom, bandBottom + r);
        if (rampBottom <= rampTop) return;
        // The ramp is 0 at the band's top, so the card is fully transparent there and grows more
        // opaque toward the bottom.
        int topFill = scaleAlpha(fill, bandRamp(rampTop));
        int botFill = scaleAlpha(fill, bandRamp(rampBottom));
        // Rounded corners are only used when the card's own top lies inside the band; otherwise
        // the ramp is a square slice of the card.
        float rampRadius = top >= bandTop ? r : 0.0F;
        // When the card starts inside the band, clip 2px above its top so its rounded
        // corners are not cut; otherwise clip at the band's top.
        int rampTopEdge = top >= bandTop ? (int) Math.floor(top) - 2 : screenEdge(bandTop);
        // Gradient from the ramp's alpha at its top to the ramp's alpha at its bottom.
        g.enableScissor(Math.round(x0), rampTopEdge, Math.round(x1), bandBottomEdge);
            g.fillRoundedGradient(x0, rampTop, x1, rampBottom, topFill, topFill, botFill, botFill, rampRadius);
        g.disableScissor();
    }

    /** Rounds a local y coordinate up to a whole-pixel clip edge. */
    private static int screenEdge(float localY) {
        return (int) Math.ceil(localY);
    }
}
