/*
 * Draws a text label used as a section header and, when given both an expanded-state supplier and
 * a toggle callback, turns it into a clickable collapsible header. The two optional values gate
 * the pointer cursor, the hover color fade, the chevron and the click action through
 * `collapsible()`. Without them it is a plain label in a fixed color that ignores clicks.
 */
package main.walksy.lib.core.gui.widget;

import java.util.function.BooleanSupplier;

import main.walksy.lib.core.gui.style.Theme;
import main.walksy.lib.core.gui.style.Type;
import main.walksy.lib.core.render.Cursors;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.WLRenderSystem;
import main.walksy.lib.core.render.texture.Icons;
import main.walksy.lib.core.utils.ColorUtils;
import main.walksy.lib.core.utils.MathUtils;

import net.minecraft.client.input.MouseButtonEvent;

import org.jetbrains.annotations.Nullable;

public class CategoryHolder extends WLWidget {
    private static final float CHEVRON_RATIO = 0.8f;
    private static final float CHEVRON_GAP = 4f;
    private static final float HOVER_SPEED = 14f;

    private final String label;
    private final float textSize;
    private final int color;

    @Nullable
    private final Runnable onToggle;
    @Nullable
    private final BooleanSupplier expanded;
    private float hoverAnim;

    public CategoryHolder(int x, int y, int width, int height, String label, float textSize, int color) {
        this(x, y, width, height, label, textSize, color, null, null);
    }

    public CategoryHolder(int x, int y, int width, int height, String label, float textSize, int color,
                          @Nullable BooleanSupplier expanded, @Nullable Runnable onToggle) {
        super(x, y, width, height);
        this.label = label;
        this.textSize = textSize;
        this.color = color;
        this.expanded = expanded;
        this.onToggle = onToggle;
    }

    private boolean collapsible() {
        return onToggle != null && expanded != null;
    }

    /**
     * A collapsible header is hit-tested over at least its text height, even when its widget height is smaller.
     */
    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        if (!collapsible()) return super.isMouseOver(mouseX, mouseY);
        return mouseX >= getX() && mouseX < getX() + getWidth()
            && mouseY >= getY() && mouseY < getY() + Math.max(getHeight(), textSize);
    }

    @Override
    protected void extract(WLGraphics2D graphics, int mouseX, int mouseY, float a) {
        // Alpha is clamped to 0..1 and near-invisible headers skip drawing altogether.
        float alpha = Math.max(0f, Math.min(1f, getAlpha()));
        if (alpha <= 0.001f) {
            return;
        }
        boolean hovered = collapsible() && isMouseOver(mouseX, mouseY);
        WLRenderSystem.cursors().requestIf(hovered, Cursors.Cursor.POINTER);
        float dt = WLRenderSystem.frameDeltaSeconds();
        hoverAnim = MathUtils.approach(hoverAnim, hovered ? 1f : 0f, HOVER_SPEED, dt);
        // Hover fades the text from its own color toward the theme label color; plain labels keep
        // their color.
        int textColor = collapsible() ? ColorUtils.lerpColor(color, Theme.get().label(), hoverAnim) : color;
        Type.SUBHEADLINE.emphasized().extract(graphics, label, getX(), getY(), textSize,
            ColorUtils.withAlpha(textColor, alpha));
        if (!collapsible()) return;
        // The chevron is 80% of the text size, right-aligned with a gap, and centered on the text
        // line rather than the widget height, e.g. a text size of 10 gives size 8 offset down by
        // 1.
        float size = textSize * CHEVRON_RATIO;
        float x = getX() + getWidth() - size - CHEVRON_GAP;
        float y = getY() + (textSize - size) / 2f;
        // The chevron is rotated 90 degrees while the supplier reports the header as expanded.
        Icons.CHEVRON.extractRotated(graphics, x, y, size, ColorUtils.withAlpha(textColor, alpha),
            expanded.getAsBoolean() ? 90f : 0f);
    }

    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        if (collapsible()) {
            onToggle.run();
        }
    }
}
