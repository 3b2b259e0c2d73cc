package main.walksy.lib.core.gui.widget.options.control;

import main.walksy.lib.core.gui.style.Theme;
import main.walksy.lib.core.render.Cursors;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.WLRenderSystem;
import main.walksy.lib.core.render.glass.api.GlassStyle;
import main.walksy.lib.core.render.texture.Icons;
import main.walksy.lib.core.utils.ColorUtils;
import main.walksy.lib.core.utils.MathUtils;

/**
 * Square trash button with the trash glyph centered. It rests neutral and leans toward the
 * destructive color only while armed; when armed and hovered it turns fully destructive and
 * requests the pointer cursor. The caller owns hit-testing and layout.
 */
public final class TrashSlot {
    private static final float HOT_SPEED = 16f;
    private static final float ICON_RATIO = 0.62f;
    /** Armed resting icon lean toward the destructive color - seen without hover too. */
    private static final float ARMED_ICON_MIX = 0.35f;
    private static final float HOT_TINT_ALPHA = 0.35f;

    private float x, y, size;
    /**
     * Hot fade 0..1; it heads to 1 only while the slot is both hovered and armed.
     */
    private float hotAnim;

    /** Layout for this frame's paint and hit test. */
    public void layout(float x, float y, float size) {
        this.x = x;
        this.y = y;
        this.size = size;
    }

    public boolean contains(double mouseX, double mouseY) {
        // An unlaid-out slot (size 0) contains nothing. The right and bottom edges are excluded.
        return size > 0f && mouseX >= x && mouseX < x + size && mouseY >= y && mouseY < y + size;
    }

    /** Paints the slot as a flat ringed well behind the trash glyph. */
    public void extract(WLGraphics2D graphics, float radius, float ring, boolean hovered,
                        boolean armed, float alpha, float dt) {
        // animate runs before the visibility exit so the hot fade and cursor keep updating while
        // the slot is hidden.
        if (!animate(hovered, armed, alpha, dt)) {
            return;
        }
        int destructive = Theme.get().destructive();
        // Rest: dark well with a faint ring; hot: both lean toward the destructive color.
        int restEdge = ColorUtils.withAlpha(Theme.get().label(), 0.16f);
        int edge = ColorUtils.withAlpha(ColorUtils.lerpColor(restEdge,
                ColorUtils.withAlpha(destructive, 0.95f), hotAnim), alpha);
        int restWell = ColorUtils.withAlpha(Theme.get().shadowColor(), 0.24f);
        int well = ColorUtils.withAlpha(ColorUtils.lerpColor(restWell,
                ColorUtils.withAlpha(destructive, 0.28f), hotAnim), alpha);
        // The inner radius is clamped at 0 when the ring is wider than the corner radius.
        float inner = Math.max(0f, radius - ring);

        graphics.fillRoundedGradient(x, y, x + size, y + size,
                edge, edge, edge, edge, radius);
        graphics.fillRoundedGradient(x + ring, y + ring, x + size - ring, y + size - ring,
                well, well, well, well, inner);
        extractIcon(graphics, armed, alpha);
    }

    /** Paints the slot as a glass panel, tinted toward the destructive color while hot. */
    public void extractGlass(WLGraphics2D graphics, GlassStyle style, float radius,
                             boolean hovered, boolean armed, float alpha, float dt) {
        if (!animate(hovered, armed, alpha, dt)) {
            return;
        }
        // Below this level the destructive tint is skipped as invisible.
        if (hotAnim > 0.004f) {
            style.tint(Theme.get().destructive(), HOT_TINT_ALPHA * hotAnim);
        }
        graphics.glass()
                .dimensions(x, y, size, size)
                .cornerRadius(radius)
                .style(style)
                .hover(hovered ? 1f : 0f)
                .extract();
        extractIcon(graphics, armed, alpha);
    }

    /** Shared visibility gate + hot-fade + forced cursor; {@code false} = paint nothing. */
    private boolean animate(boolean hovered, boolean armed, float alpha, float dt) {
        boolean hot = hovered && armed;
        hotAnim = MathUtils.approach(hotAnim, hot ? 1f : 0f, HOT_SPEED, dt);
        // The pointer cursor is requested only while hot.
        WLRenderSystem.cursors().requestIf(hot, Cursors.Cursor.POINTER);
        return alpha > 0.004f && size > 0f;
    }

    private void extractIcon(WLGraphics2D graphics, boolean armed, float alpha) {
        int destructive = Theme.get().destructive();
        // An armed slot rests at a 0.35 lean and rises to full as the hot fade comes in. An
        // unarmed slot follows the hot fade, which decays to 0 because hot needs armed.
        float tint = Math.max(hotAnim, armed ? ARMED_ICON_MIX : 0f);
        int icon = ColorUtils.withAlpha(ColorUtils.lerpColor(Theme.get().secondaryLabel(),
                destructive, tint), alpha);
        Icons.TRASH.extractCentered(graphics, x + size / 2f, y + size / 2f,
                size * ICON_RATIO, icon, 0f);
    }
}
