package main.walksy.lib.api.hud;

import main.walksy.lib.core.render.WLGraphics2D;

/**
 * Draw-time spec for a movable HUD element. Render is origin-relative at the element's scale;
 * {@link #width(float)}/{@link #height(float)} give its size at a given scale.
 */
public interface HudElement {
    /**
     * Whatever render draws must fit within width and height at the same scale.
     */
    void render(WLGraphics2D graphics2D, float originX, float originY, float scale, boolean preview);

    float width(float scale);

    float height(float scale);

    /**
     * Amount the scale changes per adjustment; 0.1 gives ten steps per unit.
     */
    default float scaleStep() {
        return 0.1f;
    }

    /** Whether the element currently renders. */
    default boolean visible() {
        return true;
    }

    /** Default offset from the anchor. */
    default float defaultOffsetX() {
        return 0f;
    }

    default float defaultOffsetY() {
        return 0f;
    }
}
