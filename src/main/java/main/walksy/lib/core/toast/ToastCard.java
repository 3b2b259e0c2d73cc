package main.walksy.lib.core.toast;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.config.internal.AppearanceConfig;
import main.walksy.lib.core.gui.style.Theme;
import main.walksy.lib.core.gui.style.Type;
import main.walksy.lib.core.gui.style.UiStyle;
import main.walksy.lib.core.gui.widget.options.control.LiquidKnob;
import main.walksy.lib.core.render.DevicePixels;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.font.msdf.MsdfFont;
import main.walksy.lib.core.render.glass.api.GlassStyle;
import main.walksy.lib.core.utils.ColorUtils;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * One toast card's spring-integrated presence + slot, its card surface,
 * and its content.
 */
final class ToastCard {

    /**
     * Shared by all cards so each card gets its own glass fade key. The counter is atomic, so
     * concurrent construction never hands out a duplicate.
     */
    private static final AtomicLong FADE_KEYS = new AtomicLong(0x707A5700L);

    // Layout metrics at uiScale 1.0 (multiplied by uiScale).
    private static final float PAD_X = 12f;
    private static final float PAD_Y = 7f;
    private static final float ICON_SIZE = 22f;
    private static final float ICON_GAP = 10f;
    private static final float CORNER_RADIUS = 16f;
    private static final float MIN_WIDTH = 148f;
    private static final float MAX_WIDTH = 236f;
    private static final float TITLE_LINE = 14f;
    private static final float MESSAGE_LINE = 12f;
    private static final float TITLE_MESSAGE_GAP = 1f;
    private static final int MAX_MESSAGE_LINES = 3;

    // SF Pro cap-height as a fraction of the font size.
    private static final float CAP_HEIGHT_RATIO = 0.59043f;

    // Single-line title marquee: hold at the start, then glide at constant speed;
    // a trailing copy follows after a gap so the loop reads as one endless line.
    private static final float MARQUEE_START_HOLD = 1.2f;
    private static final float MARQUEE_SPEED = 30f; // px/sec at uiScale 1.0
    private static final float MARQUEE_GAP = 28f;   // blank gap between repeats
    private static final float MARQUEE_END_HOLD = 1.5f;
    private static final float MARQUEE_TOLERANCE = 0.5f; // ignore sub-pixel overflow

    // Body colors: fixed white title; message inherits it at reduced alpha.
    private static final int TITLE_COLOR = 0xFFFFFFFF;
    private static final float MESSAGE_LABEL_ALPHA = 0.72f;

    // Card glass style.
    private static final float CARD_TINT_ALPHA = 0.20f;
    private static final int CARD_BLUR = 2;
    private static final float CARD_LENS_THICKNESS = 6f;
    private static final float CARD_LENS_REACH = 0.34f;

    // Spring math.
    private static final float ENTER_OMEGA = 13f;
    private static final float ENTER_ZETA = 0.72f; // gentle settle
    private static final float LEAVE_OMEGA = 17f;
    private static final float LEAVE_ZETA = 0.95f;
    private static final float SLOT_OMEGA = 17f;   // zeta 1.0 (critical)
    private static final float SLOT_ZETA = 1.0f;
    /**
     * A leaving spring only approaches 0 asymptotically, so an exact-zero test would never pass.
     * Below this presence the card counts as gone.
     */
    private static final float GONE_BELOW = 0.004f;
    /**
     * Cap on one integration step. update splits a long frame into sub-steps of at most this size,
     * which keeps the stiff springs stable on slow frames.
     */
    private static final float MAX_SPRING_STEP = 1f / 120f;

    // Choreography phases, fractions of presence 0..1.
    private static final float APPEAR_END = 0.30f;  // surface blooms over 0..0.30
    private static final float DESCEND_END = 0.45f; // vertical drop
    private static final float GROW_START = 0.20f;
    private static final float GROW_END = 0.80f;
    private static final float GLIDE_START = 0.30f;
    private static final float CONTENT_START = 0.70f;
    private static final float CONTENT_END = 0.92f;
    private static final float SMALL_SCALE = 0.58f;

    // Minecraft advancement frame texture (160x32) and its border size in source px.
    private static final Identifier MINECRAFT_FRAME =
            Identifier.withDefaultNamespace("textures/gui/sprites/toast/advancement.png");
    private static final float FRAME_WIDTH = 160f;
    private static final float FRAME_HEIGHT = 32f;
    private static final float FRAME_BORDER = 4f;

    /** Upper bound (uiScale 1.0) on how far the surface descends from above its slot. */
    private static final float MAX_DROP = 140f;

    /** How far (uiScale 1.0) the card glides horizontally toward its bound edge. */
    private static final float SLIDE_RIGHT = 30f;

    private final long fadeKey = FADE_KEYS.incrementAndGet();
    private final Spring presence = new Spring();
    private final Spring slot = new Spring();

    private WLToast spec;
    private float age;
    private boolean leaving;
    private boolean dismissRequested;
    private boolean slotPlaced;

    // Measured at uiScale.
    private float uiScale = -1f;
    private float width;
    private float height;
    private @Nullable List<String> messageLines;
    private String title = "";          // kept for the single-line title marquee
    private float titleWidth;           // measured title width at uiScale
    private float textWidth;            // available text width at uiScale
    private float marqueeClock;         // seconds since creation or last replace

    /**
     * Presence starts at 0 and heads to 1 on the underdamped enter spring, so it overshoots a
     * little before settling. The slot spring stays unplaced until the first update.
     */
    ToastCard(WLToast spec) {
        this.spec = spec;
        this.presence.configure(ENTER_OMEGA, ENTER_ZETA);
        this.presence.reset(0f);
        this.presence.target = 1f;
        this.slot.configure(SLOT_OMEGA, SLOT_ZETA);
    }

    /** Replace the spec; the show timer restarts (keyed-replace). */
    void replaceWith(WLToast next) {
        this.spec = next;
        this.age = 0f;
        this.marqueeClock = 0f;
        this.uiScale = -1f; // force re-measure
        // Presence keeps its current value and velocity. Only the target and constants change, so
        // a half-closed card reverses smoothly.
        if (this.leaving) {
            // Reclaim a closing card: bloom back out from the current presence
            // rather than hard-snap.
            this.leaving = false;
            this.dismissRequested = false;
            this.presence.configure(ENTER_OMEGA, ENTER_ZETA);
            this.presence.target = 1f;
        }
    }

    WLToast spec() {
        return this.spec;
    }

    @Nullable Object id() {
        return this.spec.getId();
    }

    void requestDismiss() {
        this.dismissRequested = true;
    }

    boolean isGone() {
        // Compared unclamped, so a leave spring that dips below zero also counts as gone.
        return this.leaving && this.presence.value < GONE_BELOW;
    }

    float height() {
        return this.height;
    }

    /** Share of this card's own height reserved in the stack: 1 until it starts
     *  to close, then the presence clamped to 0..1. */
    float occupancy() {
        // Presence can overshoot above 1 or dip below 0, hence the clamp.
        return this.leaving ? Math.max(0f, Math.min(1f, this.presence.value)) : 1f;
    }

    void update(float dt, float targetY) {
        if (!this.slotPlaced) {
            // Snap to the first slot so the card does not slide in from 0.
            this.slot.reset(targetY);
            this.slotPlaced = true;
        }
        this.slot.target = targetY;

        // The marquee clock runs regardless of the show-time scale.
        this.marqueeClock += Math.max(0f, dt);

        if (!this.leaving) {
            this.age += dt;
            // A non-positive timed length means no timeout: the card stays until dismissed.
            float timed = this.spec.getSeconds()
                    * WalksyLib.getInstance().getAppearancePage().toastTimeScale();
            // A timed toast stays at least long enough for the marquee to show the
            // whole title once.
            float seconds = timed > 0f ? Math.max(timed, marqueeReadSeconds()) : timed;
            // A dismiss request only takes effect here, on the next update, and only while the
            // card is not already leaving.
            if (this.dismissRequested || (seconds > 0f && this.age >= seconds)) {
                this.leaving = true;
                this.presence.configure(LEAVE_OMEGA, LEAVE_ZETA);
                this.presence.target = 0f;
            }
        }
        // A negative dt is treated as zero for the springs. Example: dt 0.05 runs six sub-steps of
        // 1/120 s.
        float remaining = Math.max(0f, dt);
        while (remaining > 0f) {
            float step = Math.min(MAX_SPRING_STEP, remaining);
            this.presence.step(step);
            this.slot.step(step);
            remaining -= step;
        }
    }

    /** Measures the card at a uiScale, fit to maxWidth. Per-kind footprint:
     *  content -> its own size; icon -> icon column + measured text; text-only ->
     *  compact measured width. */
    void measure(float scale, float maxWidth) {
        var titleFont = Type.HEADLINE.emphasized();
        var messageFont = Type.SUBHEADLINE.regular();
        float padX = PAD_X * scale;
        float padY = PAD_Y * scale;
        // The floor leaves at least 1px of text between the two paddings.
        float floor = padX * 2f + 1f;
        // The ceiling is the MAX_WIDTH cap or the viewport width, whichever is smaller, but never
        // below the floor.
        float ceiling = Math.max(floor, Math.min(MAX_WIDTH * scale, maxWidth));
        ToastContent body = this.spec.getContent();
        if (body != null) {
            this.uiScale = scale;
            this.messageLines = null;
            // Custom content is capped by the larger of ceiling and maxWidth rather than by
            // MAX_WIDTH.
            this.width = Math.min(Math.max(ceiling, maxWidth),
                    padX * 2f + Math.max(1f, body.width(scale)));
            this.height = padY * 2f + Math.max(1f, body.height(scale));
            return;
        }
        float titleSize = Type.HEADLINE.size() * scale;
        float messageSize = Type.SUBHEADLINE.size() * scale;
        float iconSlot = this.spec.resolveIcon() == null ? 0f : (ICON_SIZE + ICON_GAP) * scale;
        String rawTitle = this.spec.getTitle();
        String rawMessage = this.spec.getMessage();
        // Text budget: whatever the frame leaves after padding and the icon column.
        float budget = Math.max(1f, ceiling - padX * 2f - iconSlot);
        float naturalText = Math.max(titleFont.width(rawTitle, titleSize),
                rawMessage == null ? 0f : messageFont.width(rawMessage, messageSize));
        // This gives the MIN_WIDTH card unless the budget is smaller. Example at scale 1 with no
        // icon: budget up to 236 - 24 = 212, lowest 148 - 24 = 124, so a 60px title still yields a
        // 148px card.
        float lowestText = Math.min(budget, MIN_WIDTH * scale - padX * 2f - iconSlot);
        float textWidth = Math.max(lowestText, Math.min(budget, naturalText));
        this.title = rawTitle;
        // The title is measured unwrapped. Anything past textWidth scrolls in the marquee instead
        // of wrapping.
        this.titleWidth = titleFont.width(rawTitle, titleSize);
        this.textWidth = textWidth;
        this.messageLines = rawMessage == null
                ? null : ToastText.wrap(messageFont, rawMessage, messageSize, textWidth, MAX_MESSAGE_LINES);
        int lineCount = this.messageLines == null ? 0 : this.messageLines.size();
        // Example at scale 1 with three message lines: 14 + (1 + 36) = 51 text px, so the card is
        // 14 + 51 = 65 px tall.
        float textHeight = TITLE_LINE * scale
                + (lineCount == 0 ? 0f : (TITLE_MESSAGE_GAP + lineCount * MESSAGE_LINE) * scale);
        this.uiScale = scale;
        this.width = padX * 2f + iconSlot + textWidth;
        // With an icon, the height never drops below the icon square plus padding.
        this.height = padY * 2f + Math.max(textHeight, iconSlot == 0f ? 0f : ICON_SIZE * scale);
    }

    void extract(WLGraphics2D g, float viewportW, float margin, ToastCorner corner) {
        // Nothing is drawn until measure has run since creation or the last replace.
        if (this.uiScale <= 0f) {
            return;
        }
        float s = this.uiScale;
        // Negative presence is treated as 0. Values above 1 pass through so the glide can
        // overshoot.
        float p = Math.max(0f, this.presence.value);

        float appear = smoothstep(p / APPEAR_END);
        // Near-invisible frames are skipped, and the body with them.
        if (appear <= 0.002f) {
            return;
        }

        boolean right = corner.isRight();
        float restX = right ? viewportW - margin - this.width : margin;
        float restY = this.slot.value;

        // The surface drops from above its slot, grows from a small frame and
        // glides in horizontally from its bound edge. Mirrored on the right.
        float descend = smoothstep(p / DESCEND_END);
        float grow = smoothstep((p - GROW_START) / (GROW_END - GROW_START));
        // settle, not smoothstep, so a presence overshoot past 1 carries the card slightly past
        // its rest X.
        float glide = settle((p - GLIDE_START) / (1f - GLIDE_START));

        // --- Surface: the minecraft profile never scales the frame - it keeps the
        // true size and is revealed/dropped/slid whole.
        boolean minecraft = UiStyle.minecraft();
        float factor = minecraft ? 1f : (SMALL_SCALE + (1f - SMALL_SCALE) * grow);
        float cardWidth = this.width * factor;
        float cardHeight = this.height * factor;
        // The drop is enough to start the card fully above the viewport (restY - drop = -(height +
        // margin)), capped at MAX_DROP.
        float drop = Math.min(restY + this.height + margin, MAX_DROP * s);
        float cardY = restY - (1f - descend) * drop;
        float glideDx = (1f - glide) * SLIDE_RIGHT * s;
        // Anchored on the bound side: the right edge for a right corner, the left edge otherwise.
        // A scaled-down card therefore stays pinned to that edge.
        float cardCentreX = right ? restX + this.width + glideDx : restX - glideDx;
        float cardX = right ? cardCentreX - cardWidth : cardCentreX;

        if (minecraft) {
            extractMinecraftFrame(g, cardX, cardY, cardWidth, cardHeight, s, appear);
        } else {
            // The radius is capped at half the shorter side so a shrunken card still forms a valid
            // rounded rect.
            g.glass()
                    .dimensions(cardX, cardY, cardWidth, cardHeight)
                    .cornerRadius(Math.min(CORNER_RADIUS * s, 0.5f * Math.min(cardWidth, cardHeight)))
                    .style(cardStyle(s).fadeKey(this.fadeKey).opacity(appear))
                    .extract();
        }

        // Content fades in only over presence 0.70..0.92, after the surface has mostly grown.
        float content = smoothstep((p - CONTENT_START) / (CONTENT_END - CONTENT_START));
        if (content <= 0.002f) {
            return;
        }
        extractBody(g, cardX, cardY, cardWidth, cardHeight, s, content);
    }

    /** The Minecraft advancement frame stretched 9-slice over the card rect.
     *  Corners keep their pixel size while the middle cells stretch. */
    private static void extractMinecraftFrame(WLGraphics2D g, float x, float y,
                                              float width, float height, float scale, float alpha) {
        // Border size rounded to whole device pixels per texel.
        float dpi = DevicePixels.perLogicalY();
        // Example: at 2 device px per logical px and scale 1.25, round(2.5) = 3 device px per
        // texel, step 1.5, border 6 logical px.
        float step = Math.max(1f, java.lang.Math.round(dpi * scale)) / dpi;
        // Capped at half the shorter side so the middle row and column never get a negative size.
        float border = Math.min(FRAME_BORDER * step, 0.5f * Math.min(width, height));

        // Edges snap to device pixels so neighbouring cells meet on exact seams.
        float left = DevicePixels.snapX(x, g.pose());
        float top = DevicePixels.snapY(y, g.pose());
        float right = DevicePixels.snapX(x + width, g.pose());
        float bottom = DevicePixels.snapY(y + height, g.pose());

        float[] columns = {left, left + border, right - border, right};
        float[] rows = {top, top + border, bottom - border, bottom};
        // These insets match FRAME_BORDER, 4 source px on the 160x32 texture.
        float uLeft = 4f / FRAME_WIDTH;     // left inset 4/160
        float vTop = 4f / FRAME_HEIGHT;     // top inset 4/32
        float uRight = 1f - 4f / FRAME_WIDTH;
        float vBottom = 1f - 4f / FRAME_HEIGHT;
        float[] uColumns = {0f, uLeft, uRight, 1f};
        float[] vRows = {0f, vTop, vBottom, 1f};

        int tint = ColorUtils.withAlpha(0xFFFFFFFF, alpha);
        for (int vy = 0; vy < 3; vy++) {
            for (int ux = 0; ux < 3; ux++) {
                float cellWidth = columns[ux + 1] - columns[ux];
                float cellHeight = rows[vy + 1] - rows[vy];
                // Empty cells are skipped, as happens when the card is no larger than two borders.
                if (cellWidth > 0f && cellHeight > 0f) {
                    g.blitUv(MINECRAFT_FRAME, columns[ux], rows[vy], cellWidth, cellHeight,
                            uColumns[ux], vRows[vy], uColumns[ux + 1], vRows[vy + 1], tint);
                }
            }
        }
    }

    /** Paints the card's content (custom content, or icon + title + message)
     *  inside the padded card rect. */
    private void extractBody(WLGraphics2D g, float cardX, float cardY, float cardWidth, float cardHeight,
                             float s, float fade) {
        float padX = PAD_X * s;
        float padY = PAD_Y * s;
        // Custom content paints into the padded rect of the current, possibly scaled, card.
        ToastContent custom = this.spec.getContent();
        if (custom != null) {
            custom.extract(g, cardX + padX, cardY + padY, cardWidth - padX * 2f,
                    cardHeight - padY * 2f, fade, s, 1001);
            return;
        }
        ToastIcon icon = this.spec.resolveIcon();
        float textX = cardX + padX;
        if (icon != null) {
            float icon0 = ICON_SIZE * s;
            // The icon is centred vertically in the current card height.
            icon.extract(g, cardX + padX, cardY + (cardHeight - icon0) / 2f,
                    icon0, this.spec.resolveAccent(), fade, 1001);
            textX += icon0 + ICON_GAP * s;
        }

        int lineCount = this.messageLines == null ? 0 : this.messageLines.size();
        float textHeight = TITLE_LINE * s + (lineCount == 0 ? 0f : (TITLE_MESSAGE_GAP + lineCount * MESSAGE_LINE) * s);
        // The text block uses the same height formula as measure and is centred vertically in the
        // card.
        float textTop = cardY + (cardHeight - textHeight) / 2f;

        float titleSize = Type.HEADLINE.size() * s;
        int titleColor = ColorUtils.withAlpha(TITLE_COLOR, fade);

        if (titleOverflow() > 0f) {
            // Clip to the text column within the current card so the marquee never
            // reaches past the card edge.
            float revealWidth = Math.max(0f, Math.min(this.textWidth, cardX + cardWidth - padX - textX));
            extractMarquee(g, textX, revealWidth, textTop, cardY, cardHeight, s, titleSize, titleColor);
        } else {
            extractLine(g, Type.HEADLINE.emphasized(), this.title, textX, textTop,
                    TITLE_LINE * s, titleSize, titleColor);
        }

        float y = textTop + (TITLE_LINE + TITLE_MESSAGE_GAP) * s;
        if (lineCount == 0) {
            return;
        }
        float messageSize = Type.SUBHEADLINE.size() * s;
        // The message uses the title colour at 72% of the current fade.
        int messageColor = ColorUtils.withAlpha(TITLE_COLOR, fade * MESSAGE_LABEL_ALPHA);
        for (String line : this.messageLines) {
            extractLine(g, Type.SUBHEADLINE.regular(), line, textX, y, MESSAGE_LINE * s, messageSize, messageColor);
            y += MESSAGE_LINE * s;
        }
    }

    /** The single-line marquee: how much the title overruns the available text
     *  width, or 0 when it fits (no scroll). */
    private float titleOverflow() {
        float overflow = this.titleWidth - this.textWidth;
        // An overflow of half a pixel or less draws the title statically.
        return overflow > MARQUEE_TOLERANCE ? overflow : 0f;
    }

    /** Time the scrolling marquee needs to show the whole title once
     *  (start hold + glide + end hold). 0 when it does not scroll. Drives the
     *  card's on-screen minimum so a long title gets to slide before it leaves. */
    private float marqueeReadSeconds() {
        float overflow = titleOverflow();
        float speed = MARQUEE_SPEED * this.uiScale;
        // speed <= 0 covers the -1 uiScale before the first measure. Example: overflow 60 at scale
        // 1 gives 1.2 + 2 + 1.5 = 4.7 s.
        if (overflow <= 0f || speed <= 0f) {
            return 0f;
        }
        return MARQUEE_START_HOLD + overflow / speed + MARQUEE_END_HOLD;
    }

    /** Scrolls the too-long title leftward behind a clip. After a hold at the
     *  start it glides one title width plus a gap, while a trailing copy scrolls
     *  in from the right, so the loop restart lands on an identical frame. */
    private void extractMarquee(WLGraphics2D g, float textX, float clipWidth, float textTop, float cardY,
                                 float cardHeight, float s, float titleSize, int titleColor) {
        if (clipWidth <= 0f) {
            return; // no room for text: draw nothing
        }
        float speed = MARQUEE_SPEED * s;
        float scroll = this.titleWidth + MARQUEE_GAP * s;     // title plus the gap before the repeat
        // MARQUEE_END_HOLD is not part of the loop; it only pads marqueeReadSeconds. Example: a
        // 250px title gives scroll 278, a glide of about 9.27 s and a cycle of about 10.47 s.
        float cycle = MARQUEE_START_HOLD + scroll / speed;    // hold + glide
        float t = this.marqueeClock % cycle;
        // At the end of a cycle the offset equals scroll, which puts the trailing copy exactly at
        // textX: the same frame as t = 0.
        float offset = t <= MARQUEE_START_HOLD ? 0f : (t - MARQUEE_START_HOLD) * speed;

        var font = Type.HEADLINE.emphasized();
        float lineHeight = TITLE_LINE * s;
        // Scissor to the text column so the scrolling title never paints into the
        // icon column or past the card.
        int scissorLeft = (int) Math.floor(textX);
        // Floor and ceil round outward so partly covered pixels stay visible.
        int scissorTop = (int) Math.floor(cardY);
        int scissorRight = (int) Math.ceil(textX + clipWidth);
        int scissorBottom = (int) Math.ceil(cardY + cardHeight);
        g.enableScissor(scissorLeft, scissorTop, scissorRight, scissorBottom);
        // The scissor is always disabled afterwards, even if drawing throws.
        try {
            // Primary pass, plus a copy scrolled in from the right so the gap
            // reads as one endless line instead of a hard reset.
            extractLine(g, font, this.title, textX - offset, textTop, lineHeight, titleSize, titleColor);
            float trailing = textX - offset + scroll;
            // The trailing copy is drawn only when it starts inside the clip.
            if (trailing < textX + clipWidth) {
                extractLine(g, font, this.title, trailing, textTop, lineHeight, titleSize, titleColor);
            }
        } finally {
            g.disableScissor();
        }
    }

    private static float smoothstep(float t) {
        // Input is clamped to 0..1. For example 0.25 gives 0.15625 and 0.5 gives 0.5.
        float x = Math.max(0f, Math.min(1f, t));
        return x * x * (3f - 2f * x);
    }

    /** Smoothstep below 1, clamped to 0 at the bottom; at or above 1 the input
     *  passes through unchanged, so a spring overshoot carries past the rest spot. */
    private static float settle(float t) {
        if (t <= 0f) {
            return 0f;
        }
        if (t >= 1f) {
            return t;
        }
        return t * t * (3f - 2f * t);
    }

    /** Baseline-aligned line: the font's cap height is centered vertically in the
     *  lineTop/lineHeight box. */
    private static void extractLine(WLGraphics2D g, MsdfFont font, String text, float x, float lineTop,
                                    float lineHeight, float size, int color) {
        // Example: lineTop 0, lineHeight 14, size 14 gives a cap height of about 8.27 and a
        // baseline of about 7 + 4.13 = 11.13.
        float baseline = lineTop + lineHeight / 2f + size * CAP_HEIGHT_RATIO * 0.5f;
        font.extract(g, text, x, font.topForBaseline(baseline, size), size, color);
    }

    /** The toast card's glass style, tinted from the appearance config. */
    private static GlassStyle cardStyle(float scale) {
        WalksyLib lib = WalksyLib.getInstance();
        AppearanceConfig appearance = lib.getAppearancePage();
        // Rebuilt on every call, so tint and opacity changes on the appearance page apply on the
        // next frame.
        return LiquidKnob.bevelKnobStyle(1000)
                .blurRadius(CARD_BLUR)
                .tint(appearance.toastTint(), CARD_TINT_ALPHA * appearance.toastOpacityScale())
                .refractionThickness(CARD_LENS_THICKNESS)
                .refractionReach(CARD_LENS_REACH)
                .refractionDispersion(0f)
                .toneRange(0.16f, 0.72f)
                .chroma(Theme.get().chroma())
                .scaled(scale);
    }

    /** Damped spring, semi-implicit Euler. zeta < 1 overshoots, zeta = 1 lands dead. */
    private static final class Spring {
        private float value;
        private float velocity;
        private float target;
        private float omega = 1f;
        private float zeta = 1f;

        void configure(float omega, float zeta) {
            this.omega = omega;
            this.zeta = zeta;
        }

        void reset(float at) {
            this.value = at;
            this.velocity = 0f;
            this.target = at;
        }

        void step(float dt) {
            float k = this.omega * this.omega;
            float c = 2f * this.zeta * this.omega;
            // Velocity updates first and the new velocity moves the value, with k = omega² and c =
            // 2·zeta·omega. At SLOT zeta 1 the slot reaches its target without overshoot.
            this.velocity += (k * (this.target - this.value) - c * this.velocity) * dt;
            this.value += this.velocity * dt;
        }
    }
}
