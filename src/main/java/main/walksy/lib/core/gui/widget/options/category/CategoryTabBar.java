/*
 * Draws a horizontal tab bar with one segment per category, a glass bar behind them and a glass
 * blob highlight that springs toward the selected segment or, while the button is held, follows
 * the cursor. Segment positions and the widget width are computed once in the constructor from
 * label widths. Each frame, extract advances the hover, velocity, spring, glow and size animations
 * from the frame delta, then draws the bar, an optional mould and the blob. A press arms the drag
 * state, and release passes the nearest segment to onSelect. The highlighted category itself
 * always comes from the supplier. Labels are drawn separately by extractEarlyText.
 */
package main.walksy.lib.core.gui.widget.options.category;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import main.walksy.lib.api.config.option.Category;
import main.walksy.lib.core.gui.WLScreen;
import main.walksy.lib.core.gui.modal.PopoverHost;
import main.walksy.lib.core.gui.style.Theme;
import main.walksy.lib.core.gui.style.Type;
import main.walksy.lib.core.gui.style.UiStyle;
import main.walksy.lib.core.gui.widget.WLButton;
import main.walksy.lib.core.gui.widget.WLWidget;
import main.walksy.lib.core.gui.widget.options.control.LiquidKnob;
import main.walksy.lib.core.render.Cursors;
import main.walksy.lib.core.render.TextQueueMark;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.WLRenderSystem;
import main.walksy.lib.core.render.font.Fonts;
import main.walksy.lib.core.render.glass.api.GlassStyle;
import main.walksy.lib.core.utils.ColorUtils;
import main.walksy.lib.core.utils.MathUtils;

import net.minecraft.client.input.MouseButtonEvent;

public class CategoryTabBar extends WLWidget {
    public static final int BAR_LAYER = 19;
    static final float SMALL_SURFACE_INNER_SHADOW = 3.0f;
    private static final int HIGHLIGHT_LAYER = 20;
    private static final float TEXT_SIZE = Type.SUBHEADLINE.size();

    private static final int LABEL_COLOR() {
        return Theme.get().label();
    }

    private static final float SEGMENT_PADDING_X = 14.0f;
    private static final float OUTER_PADDING_X = 6.0f;

    /**
     * The blob starts inset by the same amount as the small-surface inner shadow, so at rest it
     * sits inside the segment.
     */
    private static final float HIGHLIGHT_INSET = SMALL_SURFACE_INNER_SHADOW;

    /**
     * Negative, so a fully grown blob extends past its segment on every side.
     */
    private static final float GLASS_INSET = -6.5f;

    private static final float CLICK_GLOW_RISE_SPEED = 50.0f;
    private static final float CLICK_GLOW_DECAY_SPEED = 10.0f;

    private static final float TAP_SIZE_AMOUNT = 0.35f;
    private static final float HOLD_GROW_TIME = 0.25f;

    private static final float COMPLETE_THRESHOLD = 0.99f;

    private static final float BAR_HOVER_SPEED = 14.0f;
    private static final float BAR_HOVER_POP = 0.0f;

    private static final float WIDTH_LERP_SPEED = 10.0f;

    private static final float MOULD_BULGE = 0.0f;
    private static final float MOULD_SMOOTHING = 0.006f;

    private static final float FOLLOW_STIFFNESS = 170.0f;
    private static final float FOLLOW_DAMPING = 26.1f;

    private static final float EDGE_OVERFLOW_ALLOWANCE = 4.0f;

    private static final float VELOCITY_SAMPLE_WINDOW = 0.03f;
    private static final float VELOCITY_SMOOTH_SPEED = 7.0f;
    private static final float STRETCH_STIFFNESS = 150.0f;
    private static final float STRETCH_DAMPING = 9.0f;
    private static final float STRETCH_PER_VELOCITY = 0.035f;
    private static final float MAX_STRETCH = 9.0f;
    private static final float STRETCH_OVERSHOOT_CAP = MAX_STRETCH * 1.5f;
    private static final float MIN_HEIGHT_SCALE = 0.8f;

    private static final float BAR_LENS_REACH = 0.225f;
    private static final float BLOB_OUTLINE_WIDTH() {
        return Theme.get().outlineWidth() * 0.5f;
    }
    private static final float BLOB_TEXT_SCALE = 0.85f;
    private static final float TEXT_SCALE_DEAD_ZONE = 0.01f;

    private static final float TEXT_SIZE_DECAY_SPEED = 12.0f;

    /**
     * Fraction of the text size taken as the cap height, used to centre capitals vertically on the
     * bar.
     */
    private static final float CAP_HEIGHT_RATIO = 0.59043f;

    private static final float EDGE_BOUNCE_KICK_PER_VELOCITY = 0.25f;
    private static final float EDGE_BOUNCE_MIN_SPEED = 250.0f;

    private static final float STOP_VELOCITY_THRESHOLD = 550.0f;
    private static final float STOP_DECEL_RATIO = 0.2f;
    private static final float STOP_BOUNCE_KICK = 0.025f;

    /**
     * Damped spring integrated with semi-implicit Euler; value and velocity are read and nudged
     * directly by extract.
     */
    private static final class Spring1D {
        private static final float MAX_STEP = 1.0f / 240.0f;
        float value;
        float velocity;

        Spring1D(float initial) {
            this.value = initial;
        }

        // Integrates in fixed-size substeps so large frame deltas stay stable.
        void step(float target, float stiffness, float damping, float dt) {
            // In the Minecraft UI style the spring snaps to its target with zero velocity, so the
            // blob jumps instead of sliding.
            if (UiStyle.minecraft()) {
                value = target;
                velocity = 0f;
                return;
            }
            if (dt <= 0f) return;
            // For example, dt 0.02 s with MAX_STEP 1/240 s gives ceil(4.8) = 5 substeps of 0.004 s
            // each.
            int steps = (int) Math.ceil(dt / MAX_STEP);
            float h = dt / steps;
            for (int i = 0; i < steps; i++) {
                // Velocity is updated before value, so each position step already uses the new
                // velocity.
                float accel = (target - value) * stiffness - velocity * damping;
                velocity += accel * h;
                value += velocity * h;
            }
        }
    }

    private final List<Category> categories;
    private final Consumer<Category> onSelect;
    private final Supplier<Category> selectedSupplier;

    private final float uiScale;

    private final GlassStyle barStyle;
    private final GlassStyle mouldStyle;

    private final GlassStyle restStyle;
    private final GlassStyle hoverStyle;

    /**
     * Absolute screen x and width of each segment, indexed like categories and filled by
     * layoutSegments.
     */
    private final float[] segmentX;
    private final float[] segmentW;

    private Spring1D followerX;
    private Spring1D stretchSpring;
    private boolean pressed;

    /**
     * Mouse-velocity tracking state: per-frame deltas are summed into a short window, then sampled
     * and smoothed.
     */
    private float prevMouseX;
    private boolean mouseTracked;
    private float velocityWindowTime;
    private float velocityWindowDelta;
    private float sampleVelocity;
    private float velocitySmoothed;
    private float prevEdgeOverflow;

    private float clickGlow;

    private float materialAmount;

    /**
     * Latched while pressed and cleared only once glow and size reach their targets after release.
     */
    private boolean completing;
    private float earnedSize;
    private float pressHoldTime;
    private float sizeAmount;
    private float smoothedBaseW;
    private float barHoverAnim;
    private float textSizeAmount;
    /**
     * Starts below any index returned by indexOf.
     */
    private int prevSelected = Integer.MIN_VALUE;

    private final PopoverHost activePopover;

    public CategoryTabBar(List<Category> categories, Consumer<Category> onSelect,
                          Supplier<Category> selectedSupplier, PopoverHost activePopover,
                          int x, int y, int height) {
        // Width 1 only satisfies the super constructor; layoutSegments sets the real width below.
        super(x, y, 1, height);
        this.categories = categories;
        this.onSelect = onSelect;
        this.selectedSupplier = selectedSupplier;
        this.activePopover = activePopover;
        // Scale is captured once, so matches returns false after the UI scale changes.
        this.uiScale = WLScreen.uiScaleFactor();

        this.barStyle = LiquidKnob.bevelKnobStyle(BAR_LAYER)
                .refractionReach(BAR_LENS_REACH)
                .refractionDispersion(0f)
                .softLens(true)
                .bakesText(false);
        // Same lens as the bar, differing only in smoothing.
        this.mouldStyle = barStyle.copy().smoothing(MOULD_SMOOTHING);

        this.restStyle = new GlassStyle()
                .blurRadius(0)
                .refractionStrength(0f)
                .refractionThickness(0f)
                .refractionFactor(1f)
                .refractionDispersion(0f)
                .shadow(0f, 0f, 0f, 0f)
                .shadowColor(Theme.get().shadowColor(), 0f)
                .bevel(0f)
                .lensFold(0f)
                .layer(HIGHLIGHT_LAYER)
                .tint(Theme.get().pillTint(), Theme.get().pillTintAlpha())
                .opacity(1f)
                .refractionStrength(0f)
                .fresnelRange(0f).fresnelHardness(0f).fresnelFactor(0f)
                .glareRange(0f).glareHardness(0f).glareFactor(0f)
                .brightEdge(0f).edgeDarken(Theme.get().edgeDarkenColor(), 0f).rimLight(Theme.get().rimLightColor(), 0f).innerShadow(0f)
                .outline(BLOB_OUTLINE_WIDTH(), Theme.get().shadowColor(), 0f);
        this.hoverStyle = WLButton.defaultStyle()
                .layer(HIGHLIGHT_LAYER)
                .blurRadius(0)
                .opacity(1f)
                .tint(Theme.get().controlTint(), 0f)
                .bevel(5.6f)
                .refractionStrength(1f)
                .refractionThickness(9f)

                .refractionFactor(2.1f)
                .refractionDispersion(0f)
                .fresnelFactor(0f)
                .fresnelHardness(26f)
                .fresnelRange(0f)
                .glareRange(0f).glareHardness(0f)
                .brightEdge(0.45f).rimLight(Theme.get().rimLightColor(), 0f).edgeDarken(Theme.get().edgeDarkenColor(), 0.4f)
                .innerShadow(Theme.get().innerShadow() * 3f)
                .refractionReach(0f)
                .refractionShift(2f)
                .textScale(BLOB_TEXT_SCALE)
                .outlineWithShadow(BLOB_OUTLINE_WIDTH(), Theme.get().shadowColor(), Theme.get().outlineAlpha(), Theme.get().shadowAlpha() * 0.6f * Theme.get().shadowFactor(),
                        Theme.get().shadowExpand(), Theme.get().shadowOffsetY());

        // The arrays must match categories in length before layoutSegments writes one entry per
        // category.
        this.segmentX = new float[categories.size()];
        this.segmentW = new float[categories.size()];
        layoutSegments();
    }

    /**
     * Reports whether this bar was built for the same categories, position and height, at the
     * current UI scale.
     */
    public boolean matches(List<Category> categories, int x, int y, int height) {
        return this.categories.equals(categories) && getX() == x && getY() == y
                && getHeight() == height && uiScale == WLScreen.uiScaleFactor();
    }

    public static float measureWidth(List<Category> categories) {
        float uiScale = WLScreen.uiScaleFactor();
        float size = TEXT_SIZE * uiScale;
        // Mirrors layoutSegments without rounding; e.g. labels 40 and 60 wide at scale 1 give 12 +
        // 68 + 88 = 168.
        float total = OUTER_PADDING_X * uiScale * 2f;
        for (Category category : categories) {
            total += Fonts.SFPRO_DISPLAY_MEDIUM.width(category.name(), size) + 2f * SEGMENT_PADDING_X * uiScale;
        }
        return total;
    }

    private void layoutSegments() {
        float size = TEXT_SIZE * uiScale;
        float cursor = getX() + OUTER_PADDING_X * uiScale;
        for (int i = 0; i < categories.size(); i++) {
            float textWidth = Fonts.SFPRO_DISPLAY_MEDIUM.width(categories.get(i).name(), size);
            float segW = textWidth + 2f * SEGMENT_PADDING_X * uiScale;
            segmentX[i] = cursor;
            segmentW[i] = segW;
            cursor += segW;
        }
        cursor += OUTER_PADDING_X * uiScale;
        // The cursor now includes the right outer padding, so the width spans both paddings and
        // all segments.
        setWidth(Math.round(cursor - getX()));
    }

    private int selectedIndex() {
        Category selected = selectedSupplier == null ? null : selectedSupplier.get();
        // Gives -1 when the supplier is null, returns null, or returns a category not in the list.
        return categories.indexOf(selected);
    }

    private int segmentAt(double mouseX, double mouseY) {
        if (!isMouseOver(mouseX, mouseY)) return -1;
        for (int i = 0; i < segmentX.length; i++) {
            // Half-open ranges, so a shared edge belongs to the right-hand segment, and the outer
            // padding maps to -1.
            if (mouseX >= segmentX[i] && mouseX < segmentX[i] + segmentW[i]) return i;
        }
        return -1;
    }

    private int nearestSegmentIndex(double mouseX) {
        int best = 0;
        float bestDist = Float.MAX_VALUE;
        for (int i = 0; i < segmentX.length; i++) {
            float center = segmentX[i] + segmentW[i] / 2f;
            float dist = Math.abs((float) mouseX - center);
            // Strict comparison, so on a tie the earlier segment wins.
            if (dist < bestDist) { bestDist = dist; best = i; }
        }
        return best;
    }

    @Override
    protected void extract(WLGraphics2D graphics, int mouseX, int mouseY, float partialTick) {
        float dt = WLRenderSystem.frameDeltaSeconds();
        // A non-finite or negative delta becomes zero, so no animation steps backwards.
        if (!Float.isFinite(dt) || dt < 0f) dt = 0f;
        float alpha = Math.max(0f, Math.min(1f, getAlpha()));
        // Returning here skips every animation update, so state freezes while the bar is
        // invisible.
        if (alpha <= 0.001f) return;
        boolean blockedByPopover = activePopover != null && activePopover.containsPoint(mouseX, mouseY);
        WLRenderSystem.cursors().requestIf(!blockedByPopover && segmentAt(mouseX, mouseY) >= 0, Cursors.Cursor.POINTER);

        // While pressed the bar stays hovered even after the cursor leaves it.
        boolean overBar = pressed || (!blockedByPopover && isMouseOver(mouseX, mouseY));
        barHoverAnim = MathUtils.approach(barHoverAnim, overBar ? 1f : 0f, BAR_HOVER_SPEED, dt);
        float barPop = barHoverAnim * BAR_HOVER_POP * uiScale;
        graphics.glass()
                .dimensions(getX() - barPop, getY() - barPop, getWidth() + 2f * barPop, getHeight() + 2f * barPop)
                .cornerRadius(getHeight() / 2f + barPop)
                .style(barStyle.scaled(uiScale).refractionThickness(GlassStyle.centreLensBand(graphics.pose(), getHeight() + 2f * barPop, 1.53f * barHoverAnim)).opacity(alpha))
                .hover(barHoverAnim)
                .extract();

        // The first tracked frame contributes no delta, so no false velocity spike occurs.
        float mouseDelta = mouseTracked ? (float) mouseX - prevMouseX : 0f;
        prevMouseX = mouseX;
        mouseTracked = true;
        velocityWindowTime += dt;
        velocityWindowDelta += mouseDelta;
        float stopKick = 0f;
        // Velocity is sampled over windows of at least 0.03 s; e.g. 15 px moved over 0.03 s gives
        // 500 px/s.
        if (velocityWindowTime >= VELOCITY_SAMPLE_WINDOW) {
            float newSample = velocityWindowDelta / velocityWindowTime;
            // A sudden stop means a fast drag (above 550 px/s at scale 1) whose next sample falls
            // below 20% of the last; e.g. 800 px/s gives a stretch kick of 20.
            boolean suddenStop = pressed
                    && Math.abs(sampleVelocity) > STOP_VELOCITY_THRESHOLD * uiScale
                    && Math.abs(newSample) < Math.abs(sampleVelocity) * STOP_DECEL_RATIO;
            if (suddenStop) stopKick = Math.abs(sampleVelocity) * STOP_BOUNCE_KICK;
            sampleVelocity = newSample;
            velocityWindowTime = 0f;
            velocityWindowDelta = 0f;
        }
        // When not pressed, the smoothed velocity eases back to zero.
        velocitySmoothed = MathUtils.approach(velocitySmoothed, pressed ? sampleVelocity : 0f, VELOCITY_SMOOTH_SPEED, dt);
        int selected = selectedIndex();
        prevSelected = selected;
        int target = pressed ? nearestSegmentIndex(mouseX) : selected;
        // With nothing selected and no press, the blob is neither animated nor drawn.
        if (target < 0) return;

        float segCenter = segmentX[target] + segmentW[target] / 2f;
        // While dragging, the blob follows the cursor clamped to the bar's horizontal extent, not
        // the segment centre.
        float desiredCenter = pressed ? Math.max(getX(), Math.min(getX() + getWidth(), (float) mouseX)) : segCenter;
        // Springs are created on the first drawn frame at the desired centre, so the blob appears
        // in place instead of sliding in.
        if (followerX == null) {

            followerX = new Spring1D(desiredCenter);
            stretchSpring = new Spring1D(0f);
            smoothedBaseW = segmentW[target];
        }
        followerX.step(desiredCenter, FOLLOW_STIFFNESS, FOLLOW_DAMPING, dt);

        if (pressed) completing = true;
        // Because of the completing latch, a short tap still plays the full rise before the glow
        // decays.
        float glassTarget = (pressed || completing) ? 1f : 0f;
        // Rising uses the faster speed constant and falling the slower one.
        float glowSpeed = glassTarget > clickGlow ? CLICK_GLOW_RISE_SPEED : CLICK_GLOW_DECAY_SPEED;
        clickGlow = MathUtils.approach(clickGlow, glassTarget, glowSpeed, dt);

        materialAmount = clickGlow;

        textSizeAmount = pressed ? materialAmount : MathUtils.approach(textSizeAmount, 0f, TEXT_SIZE_DECAY_SPEED, dt);

        // A tap earns 0.35, and holding grows it linearly to 1 over 0.25 s; e.g. 0.1 s held gives
        // 0.35 + 0.65 × 0.4 = 0.61.
        pressHoldTime = pressed ? pressHoldTime + dt : 0f;
        if (pressed) {
            float holdT = Math.min(1f, pressHoldTime / HOLD_GROW_TIME);
            earnedSize = TAP_SIZE_AMOUNT + (1f - TAP_SIZE_AMOUNT) * holdT;
        }
        float sizeTarget = (pressed || completing) ? earnedSize : 0f;
        float sizeSpeed = sizeTarget > sizeAmount ? CLICK_GLOW_RISE_SPEED : CLICK_GLOW_DECAY_SPEED;
        sizeAmount = MathUtils.approach(sizeAmount, sizeTarget, sizeSpeed, dt);
        // Within 1% of both targets the latch releases, so glow and size start decaying on the
        // next frame.
        if (completing && !pressed && clickGlow >= COMPLETE_THRESHOLD && sizeAmount >= earnedSize * COMPLETE_THRESHOLD) {
            completing = false;
        }

        // Width eases toward the target segment's width, so moving between labels of different
        // lengths morphs the blob.
        smoothedBaseW = MathUtils.approach(smoothedBaseW, segmentW[target], WIDTH_LERP_SPEED, dt);

        if (stopKick > 0f) stretchSpring.velocity += stopKick;
        // Stretch is proportional to horizontal speed and capped at 9 px times scale; e.g. 200
        // px/s gives 7.
        float targetStretch = Math.min(MAX_STRETCH * uiScale, Math.abs(followerX.velocity) * STRETCH_PER_VELOCITY);
        stretchSpring.step(targetStretch, STRETCH_STIFFNESS, STRETCH_DAMPING, dt);
        // A non-finite result resets the spring; otherwise overshoot is capped at 1.5 times the
        // stretch cap.
        if (!Float.isFinite(stretchSpring.value)) { stretchSpring.value = 0f; stretchSpring.velocity = 0f; }
        else stretchSpring.value = Math.min(stretchSpring.value, STRETCH_OVERSHOOT_CAP * uiScale);

        // Inset moves from the highlight inset towards the glass inset as the blob grows.
        float inset = (HIGHLIGHT_INSET + (GLASS_INSET - HIGHLIGHT_INSET) * sizeAmount) * uiScale;
        // With sizeAmount 0 at scale 1 the blob is 6 px narrower than its segment; at 1 it is 13
        // px wider.
        float baseW = smoothedBaseW - 2f * inset;
        float baseH = getHeight() - 2f * inset;
        float stretch = Math.max(0f, stretchSpring.value);
        float w = baseW + stretch;
        // Height shrinks as stretch widens the blob, but never below 80%; e.g. base 60 plus
        // stretch 9 gives a scale of about 0.87.
        float heightScale = Math.max(MIN_HEIGHT_SCALE, baseW / w);
        float h = baseH * heightScale;
        float cx = followerX.value;
        float cy = getY() + getHeight() / 2f;
        float x0 = cx - w / 2f;
        float y0 = cy - h / 2f;

        float overflow = EDGE_OVERFLOW_ALLOWANCE * uiScale;
        float barLeft = getX() - overflow;
        float barRight = getX() + getWidth() + overflow;
        // Total distance the blob pokes past either end of the bar, beyond the 4 px allowance.
        float edgeOverflow = Math.max(0f, barLeft - x0) + Math.max(0f, (x0) - (barRight - w));
        // The kick fires only on the frame the overflow begins; e.g. smoothed 450 px/s at scale 1
        // adds (450 − 250) × 0.25 = 50.
        if (edgeOverflow > 0.01f && prevEdgeOverflow <= 0.01f) {
            float excessSpeed = Math.abs(velocitySmoothed) - EDGE_BOUNCE_MIN_SPEED * uiScale;
            if (excessSpeed > 0f) {
                stretchSpring.velocity += excessSpeed * EDGE_BOUNCE_KICK_PER_VELOCITY;
            }
        }
        prevEdgeOverflow = edgeOverflow;
        // Clamping happens after the overflow is measured, so the bounce sees the unclamped
        // position.
        x0 = Math.max(barLeft, Math.min(x0, barRight - w));

        // Material blends from the flat rest pill to the full glass style as the click glow rises.
        GlassStyle blended = GlassStyle.lerp(restStyle, hoverStyle, materialAmount);

        float reachGateStart = 0.85f;
        // Reach and shift stay off until the material is 85% done, then ramp linearly; e.g. 0.925
        // gives 0.5.
        float reachEase = materialAmount <= reachGateStart ? 0f
                : (materialAmount - reachGateStart) / (1f - reachGateStart);
        blended.refractionReach(hoverStyle.getRefractionReach() * reachEase);
        blended.refractionShift(hoverStyle.getRefractionShift() * reachEase);

        // A cubic ease keeps the lens weak while the blob is small; e.g. size 0.5 gives 0.125.
        float lensEase = sizeAmount * sizeAmount * sizeAmount;
        blended.refractionStrength(hoverStyle.getRefStrength() * lensEase);
        blended.refractionFactor(1f + (hoverStyle.getRefFactor() - 1f) * lensEase);
        blended.refractionDispersion(hoverStyle.getRefDispersion() * lensEase);
        // Tiny leftover text sizes snap to zero, so the label scale settles exactly at 1.
        float textEase = textSizeAmount <= TEXT_SCALE_DEAD_ZONE ? 0f : textSizeAmount;
        blended.textRefract(pressed ? 1f : 0f);
        blended.textScale(1f + (hoverStyle.getTextScale() - 1f) * textEase);
        // Thickness and bevel are set after scaling and apply uiScale themselves.
        blended = blended.scaled(uiScale).opacity(blended.getOpacity() * alpha);
        blended.refractionThickness(hoverStyle.getRefThickness() * uiScale * lensEase);
        blended.bevel(hoverStyle.getBevelHeight() * uiScale * reachEase);

        // With MOULD_BULGE at zero this pass is skipped.
        float bulge = mouldBulgePx();
        if (bulge > 0.01f) {
            float mh = getHeight() + 2f * bulge;
            graphics.glass()
                    .dimensions(x0, cy - mh / 2f, w, mh)
                    .cornerRadius(mh / 2f)
                    .style(mouldStyle.scaled(uiScale).opacity(alpha))
                    .hover(barHoverAnim)
                    .extract();
        }
        graphics.glass()
                .dimensions(x0, y0, w, h)
                .cornerRadius(h / 2f)
                .style(blended)
                .extract();
    }

    /**
     * Labels are drawn at fixed segment centres, independent of the blob, and marked as early text
     * between the two queue calls.
     */
    public void extractEarlyText(WLGraphics2D graphics) {
        float alpha = Math.max(0f, Math.min(1f, getAlpha()));
        if (alpha <= 0.001f) return;
        TextQueueMark mark = WLRenderSystem.textMark();
        extractLabels(graphics, alpha);
        WLRenderSystem.markEarlyText(mark);
    }

    private void extractLabels(WLGraphics2D graphics, float alpha) {
        float size = TEXT_SIZE * uiScale;
        float capHeight = size * CAP_HEIGHT_RATIO;
        float centerY = getY() + getHeight() / 2f;
        // The baseline sits half a cap height below the centre, so capitals are vertically centred
        // on the bar.
        float top = Fonts.SFPRO_DISPLAY_MEDIUM.topForBaseline(centerY + capHeight * 0.5f, size);
        for (int i = 0; i < categories.size(); i++) {
            String name = categories.get(i).name();
            float textWidth = Fonts.SFPRO_DISPLAY_MEDIUM.width(name, size);
            float textX = segmentX[i] + (segmentW[i] - textWidth) / 2f;
            Fonts.SFPRO_DISPLAY_MEDIUM.extract(graphics, name, textX, top, size, ColorUtils.withAlpha(LABEL_COLOR(), alpha));
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only button 1 pressed inside the bar is handled; anything else is passed on.
        if (event.button() != 1 || !isMouseOver(event.x(), event.y())) return false;
        // The Minecraft style selects immediately on click and never enters the drag state.
        if (UiStyle.minecraft()) {
            if (onSelect != null) onSelect.accept(categories.get(nearestSegmentIndex(event.x())));
            return true;
        }
        pressed = true;
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        // Drags are consumed only while a press started on this bar is active.
        return pressed;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (!pressed) return false;
        pressed = false;
        // Release selects the segment nearest the cursor's x, even if the cursor has left the bar.
        int landed = nearestSegmentIndex(event.x());
        if (onSelect != null) onSelect.accept(categories.get(landed));
        return true;
    }

    /**
     * Grows with the blob size; it stays zero while MOULD_BULGE is zero.
     */
    private float mouldBulgePx() {
        return MOULD_BULGE * uiScale * sizeAmount;
    }

}
