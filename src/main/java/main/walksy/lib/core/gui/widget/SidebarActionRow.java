/*
 * Draws a sidebar row as a highlight capsule, an icon and a label, easing hover and availability
 * animations once per frame inside extract. Spacing, corner radius and text size come from
 * ModWidget helpers keyed on the row height. A click runs the press action only while the row is
 * active.
 */
package main.walksy.lib.core.gui.widget;

import java.util.function.BooleanSupplier;

import main.walksy.lib.core.gui.WLScreen;
import main.walksy.lib.core.gui.style.Theme;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.WLRenderSystem;
import main.walksy.lib.core.render.font.Fonts;
import main.walksy.lib.core.render.texture.Icons;
import main.walksy.lib.core.utils.ColorUtils;
import main.walksy.lib.core.utils.MathUtils;

import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.util.Mth;

/**
 * A sidebar button with an icon and a label, reusing {@link ModWidget#extractHighlight}
 * for the hover/selected capsule. {@code onPress} fires on click; an optional
 * {@code selected} supplier draws it latched.
 */
public final class SidebarActionRow extends WLWidget {

    private static final float ICON_SIZE = 13f;
    private static final float HOVER_SPEED = 14f;
    private static final float HOVER_HIGHLIGHT = 0.55f;
    private static final float AVAIL_SPEED = 10f;
    /**
     * Alpha multiplier an inactive row eases toward, so a disabled row settles at 40% of the
     * widget alpha.
     */
    private static final float AVAIL_DIM = 0.4f;

    private final String label;
    private final Icons.Icon glyph;
    private final Runnable onPress;
    private final BooleanSupplier selected;
    /**
     * Field initializers run in order, so uiScale is set before iconSize reads it; iconSize is 13
     * times the UI scale.
     */
    private final float uiScale = WLScreen.uiScaleFactor();
    private final float iconSize = ICON_SIZE * uiScale;
    private final float iconGap;
    private final float rowCornerRadius;
    private final float textSize;
    private float hoverAnim;
    private float availAnim = 1f;

    /**
     * @param selected latched-state supplier, or {@code null} for a plain one-shot button
     */
    public SidebarActionRow(int x, int y, int width, int height, String label,
                            Icons.Icon glyph, Runnable onPress, BooleanSupplier selected) {
        super(x, y, width, height);
        this.label = label;
        this.glyph = glyph;
        this.onPress = onPress;
        this.selected = selected;
        this.iconGap = ModWidget.rowIconGap(height);
        this.rowCornerRadius = ModWidget.rowCornerRadius(height);
        this.textSize = ModWidget.rowTextSize(height);
    }

    @Override
    protected void extract(WLGraphics2D graphics, int mouseX, int mouseY, float a) {
        float dt = WLRenderSystem.frameDeltaSeconds();
        boolean hovered = isHovered() && active;
        // Control cursor while hovered, gated on the row being active.
        WLRenderSystem.cursors().requestControl(isHovered(), active);
        this.hoverAnim = MathUtils.approach(hoverAnim, hovered ? 1f : 0f, HOVER_SPEED, dt);
        this.availAnim = MathUtils.approach(availAnim, active ? 1f : AVAIL_DIM, AVAIL_SPEED, dt);
        // With widget alpha 1 and the row inactive long enough, alpha settles at 1 × 0.4 = 0.4.
        float alpha = Mth.clamp(getAlpha(), 0f, 1f) * availAnim;
        // Returns after the animations have already advanced, so they keep easing while invisible.
        if (alpha <= 0.001f) return;

        boolean isSelected = selected != null && selected.getAsBoolean();
        // Selection forces a full capsule; an unselected row peaks at 0.55 when fully hovered.
        float highlight = isSelected ? 1f : hoverAnim * HOVER_HIGHLIGHT;
        ModWidget.extractHighlight(graphics, getX(), getY(), getWidth(), getHeight(),
                rowCornerRadius, alpha * highlight);

        float glyphY = getY() + (getHeight() - iconSize) / 2f;
        int tint = ColorUtils.withAlpha(active ? Theme.get().label() : Theme.get().tertiaryLabel(), alpha);
        glyph.extract(graphics, getX() + iconGap, glyphY, iconSize, tint);

        // The label starts after gap, icon, gap; with a 6px gap and a 13px icon it sits 25px in.
        float textX = getX() + iconGap + iconSize + iconGap;
        float capHeight = textSize * 0.59043f; // SF Pro cap height fraction
        // Placing the baseline half a cap height below the centre puts capital letters optically
        // centred.
        float baseline = getY() + getHeight() / 2f + capHeight * 0.5f;
        Fonts.SFPRO_DISPLAY.extract(graphics, label, textX,
                Fonts.SFPRO_DISPLAY.topForBaseline(baseline, textSize), textSize, tint);
    }

    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        // Does nothing when inactive or when no press action was given.
        if (active && onPress != null) onPress.run();
    }
}
