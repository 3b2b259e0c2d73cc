/*
 * A vertically scrolling container that stacks child widgets at stored content offsets, eases the
 * visible offset toward a scroll target, clips and fades children near its top edge, draws a
 * draggable scrollbar and routes keyboard and drag input to one focused child. Children are
 * appended with addChild below the previous one. clear() parks keyed children in a map so that a
 * rebuild re-adding the same keys at the same width reuses those widget instances and their focus.
 * Each extract call first runs deferred actions and any stale rebuild, then applies carried
 * scroll, steps the glide, and sets every child's Y from its content offset minus the rounded
 * scroll before painting.
 */
package main.walksy.lib.core.gui.widget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import main.walksy.lib.core.gui.WLScreen;
import main.walksy.lib.core.gui.style.Theme;
import main.walksy.lib.core.platform.WLInput;
import main.walksy.lib.core.render.Cursors;
import main.walksy.lib.core.render.DevicePixels;
import main.walksy.lib.core.render.TextQueueMark;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.WLRenderSystem;
import main.walksy.lib.core.render.glass.api.GlassStyle;
import main.walksy.lib.core.utils.ColorUtils;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

import org.joml.Matrix3x2fStack;

public class ScrollPanel extends WLWidget {
    /**
     * Pixels per wheel notch before UI scaling; at scale 2 one notch moves the target by 60.
     */
    private static final float WHEEL_STEP = 30f;
    private static final float SCROLL_SPEED = 14f;
    /**
     * Tolerance in unscaled pixels within which the scroll target still counts as at the bottom.
     */
    private static final float BOTTOM_SLOP = 2f;

    /**
     * Shared counter so each panel passes a distinct fade key to its top-edge glass.
     */
    private static final AtomicLong FADE_KEYS = new AtomicLong(377857);
    private final long edgeFadeKey = FADE_KEYS.incrementAndGet();
    /**
     * Integer.MIN_VALUE means no top edge was set, so edgeTop falls back to the panel's own Y and
     * the fade band is zero.
     */
    private int topEdgeY = Integer.MIN_VALUE;

    /**
     * children, keys, logicalY and gaps are parallel lists sharing one index per child; logicalY
     * is the child's top within the content, before scrolling.
     */
    private final List<AbstractWidget> children = new ArrayList<>();
    private final List<Object> keys = new ArrayList<>();
    private final List<Integer> logicalY = new ArrayList<>();
    private final List<Integer> gaps = new ArrayList<>();
    /**
     * Keyed children parked by clear(), waiting to be reclaimed by addChild during the next
     * rebuild.
     */
    private final Map<Object, AbstractWidget> recycled = new HashMap<>();
    private AbstractWidget recycledFocus;
    private int contentHeight;
    /**
     * scrollY is the offset being shown; scrollTarget is where the glide is heading.
     */
    private float scrollY, scrollTarget;
    private boolean carryPending;
    private float carriedScrollY, carriedScrollTarget;
    private final ScrollGlide glide = new ScrollGlide();
    private boolean draggingThumb;
    private float thumbDragGrabOffset;
    private AbstractWidget focusedChild;
    /**
     * Holds at most one action; a second defer() before it runs replaces the first.
     */
    private Runnable deferred;
    private BooleanSupplier staleWhen;
    private Runnable staleRebuild;
    private int contentInsetTop;

    private float scrollbarEndInset;
    private float scrollbarRightShift;

    private static float uiScale() {
        return WLScreen.uiScaleFactor();
    }

    public ScrollPanel(int x, int y, int width, int height) {
        super(x, y, width, height);
    }

    /**
     * Only X is shifted onto the children; their Y is recomputed from logicalY on every frame and
     * click, so a vertical move needs no per-child update.
     */
    public void moveTo(int x, int y) {
        int dx = x - getX();
        setX(x);
        setY(y);
        if (dx != 0) {
            for (AbstractWidget child : children) {
                child.setX(child.getX() + dx);
            }
        }
    }

    /**
     * Negative values become 0; relayout is needed because the first child sits at this inset.
     */
    public void setContentInsetTop(int px) {
        this.contentInsetTop = Math.max(0, px);
        relayout();
    }

    /**
     * Stored already scaled, e.g. endInset 3 at UI scale 2 becomes 6 pixels.
     */
    public void setScrollbarInsets(float endInset, float rightShift) {
        this.scrollbarEndInset = Math.max(0, endInset) * uiScale();
        this.scrollbarRightShift = rightShift * uiScale();
    }

    private float barWidth() {
        return 2.5f * uiScale();
    }

    private float trackX1() {
        return getX() + getWidth() + scrollbarRightShift;
    }

    private float trackX0() {
        return trackX1() - barWidth();
    }

    private float trackTopY() {
        return getY() + scrollbarEndInset;
    }

    /**
     * Kept at least 1 so the thumb maths never divides by a zero or negative track.
     */
    private float trackLen() {
        return Math.max(1f, getHeight() - scrollbarEndInset * 2f);
    }

    public <T extends AbstractWidget> T addChild(int gapBefore, ChildFactory<T> factory) {
        return addChild(gapBefore, null, factory);
    }

    /**
     * The first child ignores gapBefore and sits at the inset. With inset 4 and a first child 20
     * high, contentHeight is 24, and a next child with gap 6 lands at 30.
     */
    public <T extends AbstractWidget> T addChild(int gapBefore, Object key, ChildFactory<T> factory) {
        int gap = children.isEmpty() ? 0 : gapBefore;
        int y = (children.isEmpty() ? contentInsetTop : contentHeight) + gap;
        T child = claim(key, y, factory);
        children.add(child);
        keys.add(key);
        logicalY.add(y);
        gaps.add(gap);
        contentHeight = y + child.getHeight();
        return child;
    }

    @SuppressWarnings("unchecked")
    private <T extends AbstractWidget> T claim(Object key, int y, ChildFactory<T> factory) {
        // Only keyed widgets are reused, and only when their width still equals contentWidth;
        // otherwise the old widget is unfocused and the factory builds a new one.
        AbstractWidget kept = key == null ? null : recycled.remove(key);
        if (kept != null && kept.getWidth() == contentWidth()) {
            kept.setX(getX());
            kept.setY(getY() + y);
            // Restores focus to the widget that held it when clear() ran.
            if (kept == recycledFocus) focusedChild = kept;
            if (kept instanceof Revalidating r) r.revalidateSize();
            return (T) kept;
        }
        if (kept != null) kept.setFocused(false);
        return factory.create(getX(), getY() + y, contentWidth());
    }

    public int contentWidth() {
        // Leaves 8.5 scaled pixels for the scrollbar, e.g. width 200 at scale 1 gives round(191.5)
        // = 192.
        return Math.max(1, Math.round(getWidth() - 8.5f * uiScale()));
    }

    public int contentHeight() {
        return contentHeight;
    }

    /**
     * Recomputes every offset from the stored gaps and the children's current heights, for use
     * after a child changes height.
     */
    public void relayout() {
        // Read before the offsets change so followGrowth can keep a bottom-pinned view pinned.
        boolean atBottom = atBottom();
        float previousMax = maxScroll();
        int y = contentInsetTop;
        for (int i = 0; i < children.size(); i++) {
            int gap = gaps.get(i);
            y += gap;
            logicalY.set(i, y);
            y += children.get(i).getHeight();
        }
        contentHeight = y;
        // Only scrollY is clamped here; scrollTarget is clamped on the next extract.
        scrollY = clampScroll(scrollY);
        followGrowth(atBottom, previousMax);
    }

    /**
     * Reads the previous panel's values now, but applies them only on the next extract, after any
     * rebuild that would reset them.
     */
    public void carryScroll(ScrollPanel previous) {
        if (previous == null) return;
        carryPending = true;
        carriedScrollY = previous.scrollY;
        carriedScrollTarget = previous.scrollTarget;
    }

    public void defer(Runnable action) {
        this.deferred = action;
    }

    /// Watch `stale`; once it turns true, run `rebuild` once, followed by any `defer()`ed action.
    public void rebuildWhenStale(BooleanSupplier stale, Runnable rebuild) {
        this.staleWhen = stale;
        this.staleRebuild = rebuild;
    }

    /// Runs at the top of the frame, before children are re-positioned or painted: if a rebuild is
    /// pending, run it now and re-clamp the live scroll against any change in content height.
    private void revalidate() {
        // The watch is cleared before rebuild runs, so a rebuild that registers a new watch keeps
        // it.
        BooleanSupplier stale = staleWhen;
        Runnable rebuild = staleRebuild;
        if (stale == null || rebuild == null || !stale.getAsBoolean()) return;
        staleWhen = null;
        staleRebuild = null;

        // Saved because the rebuild typically calls clear(), which zeroes both, and then restored
        // clamped to the new content height.
        float keepScrollY = scrollY;
        float keepScrollTarget = scrollTarget;
        boolean atBottom = atBottom();
        float previousMax = maxScroll();
        rebuild.run();
        flushDeferred();
        scrollY = clampScroll(keepScrollY);
        scrollTarget = clampScroll(keepScrollTarget);
        followGrowth(atBottom, previousMax);
    }

    public void clear() {
        // Drops the widgets left from the previous clear, so only children of the latest build can
        // be reclaimed; unkeyed children are simply released.
        dropRecycled();
        for (int i = 0; i < children.size(); i++) {
            Object key = keys.get(i);
            if (key != null) recycled.put(key, children.get(i));
        }
        recycledFocus = focusedChild;
        children.clear();
        keys.clear();
        logicalY.clear();
        gaps.clear();
        contentHeight = 0;
        scrollY = 0;
        scrollTarget = 0;
        focusedChild = null;
        draggingThumb = false;
    }

    private void dropRecycled() {
        // Dropped widgets are unfocused so a widget no longer in the panel does not keep focus.
        for (AbstractWidget widget : recycled.values()) widget.setFocused(false);
        recycled.clear();
        recycledFocus = null;
    }

    private void flushDeferred() {
        Runnable action = deferred;
        if (action == null) return;
        deferred = null;
        action.run();
    }

    public List<AbstractWidget> children() {
        return children;
    }

    /**
     * Draws a blurred glass strip over the band between edgeTop and the panel top at the given
     * opacity; every refraction, fresnel, glare and shadow term is zero, leaving only the blur,
     * and bands under 1 pixel are skipped.
     */
    private void extractTopEdge(WLGraphics2D graphics, float alpha) {
        if (alpha <= 0.001f || edgeBand() <= 0f) return;
        float full = edgeBand();
        if (full < 1f)
            return;
        graphics.glass()
                .dimensions(getX(), edgeTop(), getWidth(), full)
                .cornerRadius(0.0f)
                .style(new GlassStyle()
                        .fadeKey(edgeFadeKey)
                        .layer(EDGE_LAYER)
                        .blurRadius(10)
                        .blurFalloff(true)
                        .tint(0x00FFFFFF, 0.0f)
                        .refractionStrength(0.0f)
                        .refractionThickness(0.0f)
                        .refractionFactor(1.0f)
                        .refractionDispersion(0.0f)
                        .fresnelRange(0.0f)
                        .fresnelHardness(0.0f)
                        .fresnelFactor(0.0f)
                        .glareRange(0.0f)
                        .glareHardness(0.0f)
                        .edgeDarken(0.0f)
                        .brightEdge(0.0f)
                        .rimLight(Theme.get().rimLightColor(), 0.0f)
                        .shadow(0.0f, 0, 0, 0)
                        .shadowColor(Theme.get().shadowColor(), 0.0f)
                        .scaled(uiScale())
                        .opacity(alpha))
                .extract();
    }

    /**
     * A Y above the panel top extends clipping and fading upward; a Y below it has no effect
     * because edgeTop takes the minimum.
     */
    public void setTopEdge(int absoluteY) {
        this.topEdgeY = absoluteY;
    }

    /**
     * E.g. panel at Y 100 with top edge 80 gives a 20-pixel band.
     */
    private float edgeBand() {
        return Math.max(0f, getY() - edgeTop());
    }

    private int edgeTop() {
        return topEdgeY == Integer.MIN_VALUE ? getY() : Math.min(topEdgeY, getY());
    }

    private float maxScroll() {
        return Math.max(0f, contentHeight - getHeight());
    }

    private boolean atBottom() {
        float max = maxScroll();
        // False whenever the content fits. With max 200 at scale 1, a target of 198 or more counts
        // as bottom.
        return max > 0f && scrollTarget >= max - BOTTOM_SLOP * uiScale();
    }

    private void followGrowth(boolean atBottom, float previousMax) {
        // Content grew while the view sat at the bottom, so the target jumps to the new end and
        // the glide follows it.
        if (atBottom && maxScroll() > previousMax) scrollTarget = maxScroll();
    }

    private float clampScroll(float v) {
        return Math.max(0f, Math.min(v, maxScroll()));
    }

    private void syncChildPositions() {
        // Children land on whole pixels; the fractional remainder is applied as a pose shift in
        // extract.
        int offset = Math.round(scrollY);
        for (int i = 0; i < children.size(); i++) {
            children.get(i).setY(getY() + logicalY.get(i) - offset);
        }
    }

    private void setFocusedChild(AbstractWidget child) {
        // Keeps at most one child focused, unfocusing the old one first.
        if (focusedChild == child) return;
        if (focusedChild != null) focusedChild.setFocused(false);
        focusedChild = child;
        if (child != null) child.setFocused(true);
    }

    /** Focus moving elsewhere takes it from the focused child too (a text field, a key capture). */
    @Override
    public void setFocused(boolean focused) {
        super.setFocused(focused);
        if (!focused) setFocusedChild(null);
    }

    @Override
    protected void extract(WLGraphics2D g, int mouseX, int mouseY, float partialTick) {
        // Carry is applied after the rebuild so that clear() inside the rebuild cannot wipe the
        // carried offsets.
        flushDeferred();
        revalidate();

        if (carryPending) {
            carryPending = false;
            scrollY = Math.max(0f, carriedScrollY);
            scrollTarget = carriedScrollTarget;
        }

        scrollTarget = clampScroll(scrollTarget);
        // While dragging, scrollY is clamped directly; otherwise it is only floored at 0 and the
        // glide eases it down to a target that has shrunk.
        scrollY = draggingThumb ? clampScroll(scrollY) : Math.max(0f, scrollY);
        if (!draggingThumb && scrollY != scrollTarget)
            scrollY = glide.step(scrollY, scrollTarget, SCROLL_SPEED, WLRenderSystem.frameDeltaSeconds());

        syncChildPositions();

        int x0 = getX(), x1 = getX() + getWidth(), y1 = getY() + getHeight();
        // The clip starts at edgeTop, so children scrolled into the band above the panel stay
        // visible while they fade.
        int y0 = edgeTop();
        g.enableScissor(x0, y0, x1, y1);

        Matrix3x2fStack pose = g.pose();
        pose.pushMatrix();
        // E.g. scrollY 10.4 moves children up 10 pixels and the pose by -0.4, snapped to device
        // pixels.
        float poseShift = DevicePixels.snapY(Math.round(scrollY) - scrollY, pose);
        pose.translate(0, poseShift);

        float alpha = getAlpha();
        TextQueueMark textMark = WLRenderSystem.textMark();
        WLRenderSystem.contentStratum().begin();
        try {
            float fadeBand = edgeBand();
            for (AbstractWidget child : children) {
                ExtendedPaint tall = child instanceof ExtendedPaint ep ? ep : null;
                // ExtendedPaint children may draw below their box, so culling uses their reported
                // bottom.
                float paintBottom = tall != null ? tall.paintBottom() : child.getY() + child.getHeight();
                if (paintBottom < y0 || child.getY() > y1) continue;
                // Fade follows the child's centre distance below the clip top. With a band of 20
                // and the centre 10 below it, linear is 0.5 and the alpha factor is 0.5^0.55 ≈
                // 0.68.
                float ownFade = dissolve(child.getY() + child.getHeight() / 2f - y0, fadeBand);
                float fade = ownFade;
                if (tall != null) {
                    // A tall child stays visible until its painted bottom leaves, while its header
                    // fades by its own centre; the band top is passed in pose space.
                    fade = dissolve(paintBottom - y0, fadeBand);
                    tall.setHeaderAlpha(alpha * ownFade);
                    tall.setDissolveBand(y0 - poseShift, fadeBand);
                }
                if (fade <= 0f) continue;
                child.setAlpha(alpha * fade);
                g.widget(child, mouseX, mouseY, partialTick);
            }
        } finally {
            WLRenderSystem.contentStratum().end();
            WLRenderSystem.markContentText(textMark);
            pose.popMatrix();
        }
        g.disableScissor();

        // Top edge and scrollbar are drawn after the scissor is disabled, so neither is clipped.
        extractTopEdge(g, alpha);
        WLRenderSystem.contentStratum().begin();
        try {
            extractScrollbar(g, mouseX, mouseY);
        } finally {
            WLRenderSystem.contentStratum().end();
        }
    }

    private static float dissolve(float leaving, float fadeBand) {
        // A zero band means no fade, and the curve applies only below full opacity.
        float linear = fadeBand <= 0f ? 1f : Math.max(0f, Math.min(1f, leaving / fadeBand));
        return linear >= 1f ? 1f : (float) Math.pow(linear, TOP_FADE_CURVE);
    }

    private static final float TOP_FADE_CURVE = 0.55f;
    private static final int EDGE_LAYER = 16;

    private void extractScrollbar(WLGraphics2D g, int mouseX, int mouseY) {
        float max = maxScroll();
        // No scrollbar unless content overflows by more than half a pixel.
        if (max <= 0.5f) return;
        float trackX0 = trackX0();
        float trackX1 = trackX1();
        float trackY0 = trackTopY();
        float trackY1 = trackY0 + trackLen();
        float radius = barWidth() / 2f;
        int groove = ColorUtils.withAlpha(Theme.get().separator(), 0.45f);
        g.fillRoundedGradient(trackX0, trackY0, trackX1, trackY1, groove, groove, groove, groove, radius);

        float thumbH = thumbHeight();
        float thumbY = thumbTop();

        WLRenderSystem.cursors().requestIf(draggingThumb || isOverThumb(mouseX, mouseY), Cursors.Cursor.RESIZE_NS);
        int thumb = Theme.get().secondaryLabel();
        g.fillRoundedGradient(trackX0, thumbY, trackX1, thumbY + thumbH, thumb, thumb, thumb, thumb, radius);
    }

    private float thumbHeight() {
        // Ratio is height over content plus height, with a 16 scaled pixel minimum; height 100 and
        // content 300 on a 100 track give a 25-pixel thumb.
        float total = contentHeight + getHeight();
        float ratio = total <= 0 ? 1f : getHeight() / total;
        return Math.max(16f * uiScale(), trackLen() * ratio);
    }

    private float thumbTop() {
        float max = maxScroll();
        float travel = Math.max(0f, trackLen() - thumbHeight());
        // Position follows the shown scrollY, capped at the end of travel.
        float t = max <= 0 ? 0f : Math.min(1f, scrollY / max);
        return trackTopY() + travel * t;
    }

    private static final float THUMB_HIT_SLOP = 3f;

    private boolean isOverThumb(double mouseX, double mouseY) {
        if (maxScroll() <= 0.5f) return false;
        float thumbY0 = thumbTop();
        float thumbY1 = thumbY0 + thumbHeight();
        float slop = THUMB_HIT_SLOP * uiScale();
        // Slop widens only the horizontal hit area; vertically the thumb must be hit exactly.
        return mouseX >= trackX0() - slop && mouseX < trackX1() + slop && mouseY >= thumbY0 && mouseY < thumbY1;
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        // Lets the thumb count as hovered when rightShift pushes it outside the panel bounds.
        return super.isMouseOver(mouseX, mouseY) || (active && visible && isOverThumb(mouseX, mouseY));
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Scroll may have moved since the last paint, so hit tests need fresh child positions.
        syncChildPositions();
        if (isOverThumb(event.x(), event.y())) {
            draggingThumb = true;
            // Offset of the grab point inside the thumb, so dragging does not snap the thumb's top
            // to the cursor.
            thumbDragGrabOffset = (float) event.y() - thumbTop();
            return true;
        }
        for (AbstractWidget child : children) {
            if (child.isMouseOver(event.x(), event.y())) {
                setFocusedChild(child);
                // Focus is set before the interceptor runs; returning true consumes the click
                // without forwarding it.
                if (child instanceof ClickInterceptor interceptor && interceptor.interceptClick(event))
                    return true;
                return WLInput.mouseClicked(child, event, doubleClick);
            }
        }
        // A click on empty space drops child focus and is not consumed.
        setFocusedChild(null);
        return false;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (draggingThumb) {
            float travel = trackLen() - thumbHeight();
            // Inverts thumbTop: the thumb's top position along its travel becomes a fraction of
            // the maximum scroll.
            float t = travel <= 0 ? 0f : ((float) event.y() - thumbDragGrabOffset - trackTopY()) / travel;
            scrollY = clampScroll(t * maxScroll());
            // Matching the target stops the glide from pulling the view back after the drag.
            scrollTarget = scrollY;
            return true;
        }
        if (focusedChild != null) return WLInput.mouseDragged(focusedChild, event, dragX, dragY);
        return false;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // The drag ends on any release, even one forwarded to a child.
        draggingThumb = false;
        if (focusedChild != null) return WLInput.mouseReleased(focusedChild, event);
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (!isMouseOver(mouseX, mouseY)) return false;
        // Wheel up, a positive delta, lowers the target: from 100, one notch up at scale 1 gives
        // 70.
        scrollTarget = clampScroll(scrollTarget - (float) scrollY * WHEEL_STEP * uiScale());
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Keys go only to the focused child; without one they are not consumed.
        return focusedChild != null && WLInput.keyPressed(focusedChild, event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        return focusedChild != null && WLInput.charTyped(focusedChild, event);
    }

    @FunctionalInterface
    public interface ChildFactory<T extends AbstractWidget> {
        T create(int x, int y, int width);
    }

    /**
     * For children that paint past their box and fade a header separately from their body.
     */
    public interface ExtendedPaint {
        float paintBottom();

        void setHeaderAlpha(float alpha);

        void setDissolveBand(float top, float band);
    }

    /**
     * Lets a child consume a click before normal forwarding; returning true stops it.
     */
    public interface ClickInterceptor {
        boolean interceptClick(MouseButtonEvent event);
    }

    @FunctionalInterface
    public interface Revalidating {
        void revalidateSize();
    }
}
