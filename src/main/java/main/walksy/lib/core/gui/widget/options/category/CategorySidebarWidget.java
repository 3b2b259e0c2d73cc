/*
 * Draws a scrollable category list as a glass panel to the right of a parent panel, sliding,
 * scaling and fading it in or out. The static presence value (0 hidden, 1 shown) is shared by
 * every instance. setWanted sets the target, tickPresence eases toward it, and extract reads it
 * each frame to place the panel. extract hands row drawing and scroll indicators to
 * CategoryListView. Scroll and click input are taken only once presence is full. matches lets a
 * caller keep an existing instance while the layout inputs are unchanged.
 */
package main.walksy.lib.core.gui.widget.options.category;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import main.walksy.lib.api.config.option.Category;
import main.walksy.lib.core.gui.WLScreen;
import main.walksy.lib.core.gui.WalksyLibPanelScreen;
import main.walksy.lib.core.gui.style.UiStyle;
import main.walksy.lib.core.gui.widget.ScrollGlide;
import main.walksy.lib.core.gui.widget.WLWidget;
import main.walksy.lib.core.render.TextQueueMark;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.WLRenderSystem;

import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.util.Mth;

import org.joml.Matrix3x2fStack;

public class CategorySidebarWidget extends WLWidget {
    private static final float PANEL_GAP = 10.0f;
    private static final float CORNER_RADIUS = 12.0f;
    private static final float PRESENCE_SPEED = 11.0f;
    private static final float REST_SCALE = 0.90f;
    private static final float SLIDE_END = 0.62f;
    private static final float SCROLL_ROWS = 2.0f;
    private static final float SCROLL_GLIDE_SPEED = 14.0f;

    /**
     * being static, presence keeps its value when a new sidebar is constructed, so an animation
     * carries across instances.
     */
    private static float presence;
    private static boolean wanted;

    private final List<Category> categories;
    private final CategoryListView list;
    private final float uiScale;
    private final float clipLeft;
    private final float centerY;
    private final int maxHeight;

    /**
     * scrollY is the drawn offset and scrollTarget is where wheel input points; each frame glide
     * moves scrollY toward scrollTarget.
     */
    private float scrollY;
    private float scrollTarget;
    private final ScrollGlide glide = new ScrollGlide();

    public static void setWanted(boolean want) {
        wanted = want;
    }

    // jumps presence straight to its target without animating.
    public static void snapToWanted() {
        presence = wanted ? 1.0f : 0.0f;
    }

    // eases presence toward its target; instant in the minecraft style.
    public static void tickPresence(float dt) {
        // a non-finite or non-positive dt leaves presence untouched.
        if (!Float.isFinite(dt) || dt <= 0.0f) return;
        float target = wanted ? 1.0f : 0.0f;
        // with dt 1/60, 1 - exp(-11/60) is about 0.17, so roughly 17% of the remaining gap closes
        // per frame.
        presence = UiStyle.minecraft()
                ? target
                : presence + (target - presence) * (1.0f - (float) Math.exp(-PRESENCE_SPEED * dt));
        // snapping ends the endless approach, so isGone and the 0.999 input gates can actually be
        // reached.
        if (presence > 0.999f) presence = 1.0f;
        else if (presence < 0.001f) presence = 0.0f;
    }

    public static boolean isGone() {
        return presence <= 0.001f;
    }

    public boolean isLeaving() {
        return !wanted;
    }

    public CategorySidebarWidget(List<Category> categories, Consumer<Category> onSelect,
                                 Supplier<Category> selectedSupplier,
                                 float panelRight, float centerY, int maxHeight) {
        super(0, 0, 1, 1);
        this.categories = categories;
        this.centerY = centerY;
        this.maxHeight = maxHeight;
        this.uiScale = WLScreen.uiScaleFactor();
        this.list = new CategoryListView(categories, selectedSupplier, onSelect, uiScale, true);

        setWidth(Math.max(1, Math.round(list.preferredWidth())));
        // height is capped at maxHeight and both sizes are at least 1; rows beyond the cap are
        // reached by scrolling.
        setHeight(Math.max(1, Math.min(maxHeight, Math.round(list.preferredHeight()))));
        // nothing is drawn left of the parent panel's right edge.
        this.clipLeft = panelRight;
        setX(Math.round(panelRight + PANEL_GAP * uiScale));
        // centres the panel on centerY, e.g. centerY 200 and height 120 give y 140.
        setY(Math.round(centerY - getHeight() / 2.0f));
    }

    public boolean matches(List<Category> categories, float panelRight, float centerY,
                           int maxHeight) {
        // x is compared after rounding, so panelRight values that round to the same x still match;
        // a changed ui scale never matches.
        return this.categories.equals(categories)
                && getX() == Math.round(panelRight + PANEL_GAP * uiScale)
                && this.centerY == centerY
                && this.maxHeight == maxHeight
                && uiScale == WLScreen.uiScaleFactor();
    }

    @Override
    protected void extract(WLGraphics2D graphics, int mouseX, int mouseY, float partialTick) {
        float parentAlpha = Math.max(0.0f, Math.min(1.0f, getAlpha()));
        float p = presence;
        // nothing is drawn while the parent is transparent or presence is near zero.
        if (parentAlpha <= 0.001f || p <= 0.001f) return;

        float dt = WLRenderSystem.frameDeltaSeconds();
        if (!Float.isFinite(dt) || dt < 0.0f) dt = 0.0f;

        // the first part of presence slides the panel in, the rest scales it up to full size.
        float slideT = smooth(Mth.clamp(p / SLIDE_END, 0.0f, 1.0f));
        float standT = smooth(Mth.clamp((p - SLIDE_END) / (1.0f - SLIDE_END), 0.0f, 1.0f));

        // at slideT 0 the panel moves left by its width plus the gap, so its unscaled right edge
        // lands on clipLeft and the scissor hides it.
        float slide = (getWidth() + PANEL_GAP * uiScale) * (1.0f - slideT);
        float scale = REST_SCALE + (1.0f - REST_SCALE) * standT;
        float cx = getX() + getWidth() / 2.0f;
        float cy = getY() + getHeight() / 2.0f;
        // opacity follows only the slide phase; the scale phase runs at full slide opacity.
        float alpha = parentAlpha * slideT;

        int clip = Math.round(clipLeft);
        // the large fixed extent leaves only the left edge acting as a bound.
        graphics.enableScissor(clip, 0, clip + 10000, 10000);
        Matrix3x2fStack pose = graphics.pose();
        pose.pushMatrix();
        pose.translate(-slide, 0.0f);                  // slide-out
        pose.translate(cx, cy);                        // scale about the panel center
        pose.scale(scale, scale);
        pose.translate(-cx, -cy);
        // the finally blocks pop the matrix and both scissors even if drawing throws.
        try {
            graphics.glass().dimensions(getX(), getY(), getWidth(), getHeight())
                    .cornerRadius(CORNER_RADIUS * uiScale).style(WalksyLibPanelScreen.panelStyle().scaled(uiScale).layer(5).opacity(alpha)).extract();

            graphics.enableScissor(Math.round(getX()), Math.round(getY()),
                    Math.round(getX() + getWidth()), Math.round(getY() + getHeight()));
            try {
                // the target is re-clamped each frame against the current maximum scroll.
                scrollTarget = Mth.clamp(scrollTarget, 0.0f, list.maxScroll(getHeight()));
                scrollY = Mth.clamp(glide.step(scrollY, scrollTarget, SCROLL_GLIDE_SPEED, dt),
                        0.0f, list.maxScroll(getHeight()));
                TextQueueMark textMark = WLRenderSystem.textMark();
                WLRenderSystem.contentStratum().begin();
                try {
                    list.extract(graphics, getX(), getY(), getWidth(), getHeight(), mouseX, mouseY, dt,
                            alpha, ScrollGlide.shown(scrollY));
                    list.extractScrollIndicator(graphics, getX(), getY(), getWidth(), getHeight(),
                            scrollY, alpha);
                } finally {
                    WLRenderSystem.contentStratum().end();
                    WLRenderSystem.markContentText(textMark);
                }
            } finally {
                graphics.disableScissor();
            }
        } finally {
            pose.popMatrix();
            graphics.disableScissor();
        }
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        float max = list.maxScroll(getHeight());
        // scrolling needs overflowing content, full presence and the pointer over the panel.
        if (max <= 0.0f || presence < 0.999f || !isMouseOver(mouseX, mouseY)) return false;
        scrollTarget = Mth.clamp(
                scrollTarget - (float) scrollY * SCROLL_ROWS * list.rowHeight(), 0.0f, max);
        return true;
    }

    private static float smooth(float t) {
        // smoothstep 3t² - 2t³ has zero slope at both ends; t 0.25 gives 0.15625.
        return t * t * (3.0f - 2.0f * t);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // only button 1 is handled, and only while active, fully present and under the pointer.
        if (event.button() != 1 || !active || presence < 0.999f || !isMouseOver(event.x(), event.y())) {
            return false;
        }
        // the drawn offset scrollY, not scrollTarget, is used, so the click resolves against the
        // rows as currently shown.
        return list.click(event.y(), getY(), getHeight(), scrollY);
    }
}
