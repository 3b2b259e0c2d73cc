package main.walksy.lib.core.gui.liquid;

import java.util.ArrayList;
import java.util.List;

import main.walksy.lib.core.gui.animation.ScreenAnimation;
import main.walksy.lib.core.gui.style.UiStyle;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.glass.api.GlassStyle;

import net.minecraft.util.Mth;

/**
 * Liquid clip-open transition: a glass blob blended from {@code from} to
 * {@code to}, shaped by a {@link LiquidProfile}. It computes the blobs for the
 * current progress and emits them as glass.
 */
public final class LiquidTransition
{
    /** Fixed speed of {@link #close}. */
    private static final float CLOSE_SPEED = 1.5f;
    private static final float TWO_PI = 6.2831855f;
    /**
     * Shared counter; each construction takes the next value.
     */
    private static long NEXT_ID = 1L;

    /** Per-transition identity, used to derive a unique fade key for each blob. */
    private final long id = LiquidTransition.NEXT_ID++;

    private final LiquidProfile profile;

    private LiquidRect from, to;
    /**
     * Progress normally stays within 0..1 and target is only ever 0 or 1.
     */
    private float progress, target, openSpeed, speed;
    /** Swallow the next update after a reset instead of advancing. */
    private boolean skipNextUpdate;
    /** While set, {@link #value()} reads fully open. */
    private boolean reshaping;

    /**
     * openSpeed is the rate in update(); larger means faster, in inverse units of delta.
     */
    public LiquidTransition(LiquidProfile profile, float openSpeed)
    {
        this.profile = profile;
        this.openSpeed = openSpeed;
        this.speed = openSpeed;
    }

    public LiquidProfile profile() { return profile; }

    /**
     * Recycle this transition for a fresh open: progress and target back to 0,
     * the open speed restored and any reshape cleared. The next update is
     * skipped.
     */
    public void reset()
    {
        progress = 0f;
        target = 0f;
        speed = openSpeed;
        // The first update after a reset leaves progress at 0, so one frame shows the starting
        // shape.
        skipNextUpdate = true;
        reshaping = false;
    }

    /**
     * Open toward {@code panel}, growing out of a round seed at the panel's
     * centre unless an origin is already set.
     */
    public LiquidTransition open(LiquidRect panel)
    {
        to = panel;
        // An origin already set by setEndpoints, morphTo or reshape is kept rather than reseeded.
        if (from == null) from = LiquidRect.seed(panel, profile.seedSize);
        target = 1f;
        speed = openSpeed;
        return this;
    }

    public boolean isClosing() { return target < 0.5f; }
    /**
     * The exponential approach never reaches 0 exactly, so closing counts as done below 0.01.
     */
    public boolean isDoneClosing() { return isClosing() && progress < 0.01f; }
    public boolean isSettled() { return Math.abs(progress - target) < 0.001f; }
    public float value() {
        // Only value() reads fully open while reshaping; compute() still follows progress.
        if (reshaping) return 1f;
        return ScreenAnimation.ease(profile.easing, Mth.clamp(progress, 0f, 1f));
    }

    /** Advance progress exponentially toward the target. */
    public void update(float delta)
    {
        // Clearing the skip here stops a pending reset skip from surviving into another style.
        if (UiStyle.minecraft())
        {
            // The Minecraft style doesn't animate: snap straight to the target.
            skipNextUpdate = false;
            progress = target;
            return;
        }
        if (skipNextUpdate)
        {
            skipNextUpdate = false;
            return;
        }
        // Frame-rate independent: speed 1.5 and delta 1 give k of about 0.78, closing 78% of the
        // gap. With non-negative speed and delta, k stays below 1, so progress never overshoots
        // the target.
        float k = 1f - (float) Math.exp(-speed * delta);
        progress += (target - progress) * k;
    }

    /** Start a fresh morph from the current primary shape to {@code next}. */
    public void morphTo(LiquidRect next)
    {
        // Must run before to is replaced; the new morph starts from the blob as currently drawn,
        // so there is no jump.
        from = currentPrimary();
        to = next;
        progress = 0f;
        target = 1f;
        speed = openSpeed;
    }

    /** Repoint the destination without touching progress. */
    public void retarget(LiquidRect to)
    {
        this.to = to;
    }

    /** Collapse back toward the origin at the fixed close speed. */
    public void close()
    {
        target = 0f;
        // Same value as CLOSE_SPEED.
        speed = 1.5f;
        reshaping = false;
    }

    /** Collapse back toward the origin at the open speed. */
    public void closeSymmetric()
    {
        target = 0f;
        speed = openSpeed;
        reshaping = false;
    }

    /** Same as {@link #close}. */
    public void collapse()
    {
        close();
    }

    /** Head back toward fully open from wherever progress stands. */
    public void expand()
    {
        target = 1f;
        speed = openSpeed;
    }

    /** Morph from {@code from} to {@code to} from the start; {@link #value()} reads fully open meanwhile. */
    public void reshape(LiquidRect from, LiquidRect to)
    {
        this.from = from;
        this.to = to;
        progress = 0f;
        target = 1f;
        speed = openSpeed;
        reshaping = true;
    }

    /** Replace both endpoints without touching progress. */
    public LiquidTransition setEndpoints(LiquidRect from, LiquidRect to)
    {
        this.from = from;
        this.to = to;
        return this;
    }

    /** Set progress directly, clamped to 0..1. */
    public void setProgress(float p) { progress = Mth.clamp(p, 0f, 1f); }

    /**
     * The primary shape at the current eased progress, with its radius clamped
     * to its bounds. Falls back to whichever endpoint is set.
     */
    public LiquidRect currentPrimary()
    {
        // Returns null only when neither endpoint is set.
        if (to == null) return from;
        if (from == null) return to;
        float t = ScreenAnimation.ease(profile.easing, Mth.clamp(progress, 0f, 1f));
        LiquidRect r = LiquidRect.lerp(from, to, t);
        return new LiquidRect(r.x(), r.y(), r.w(), r.h(), r.clampedRadius());
    }

    /**
     * Every blob at the current progress: the squashed primary plus the anchor
     * residue, the bridge ball and the droplets, the latter two scaled by
     * {@code melt = sin(πt)} (zero at rest, peak mid-morph). Empty while either
     * endpoint is missing.
     */
    public LiquidShape compute()
    {
        // No blobs until both endpoints exist.
        if (to == null || from == null) return new LiquidShape(List.of(), profile.restSmoothing);

        float raw = Mth.clamp(progress, 0f, 1f);
        float t = ScreenAnimation.ease(profile.easing, raw);

        // Raw progress keeps melt within 0..1 whatever the easing returns.
        float melt = (float) Math.sin(raw * Math.PI); // peaks mid-morph; 0 at rest

        LiquidRect base = LiquidRect.lerp(from, to, t);
        // Elastic squash: width and height swing in opposite directions, fading out as progress settles.
        float squash = 0f;
        if (profile.wobble != 0f && profile.wobbleCycles > 0)
        {
            // wobble 0.1, 2 cycles, raw 0.125: sin gives 1, times 0.875 gives 0.0875, so width
            // x1.0875 and height x0.9125. It is 0 at raw 0 and 1.
            squash = profile.wobble * (float) Math.sin(raw * TWO_PI * profile.wobbleCycles)
                * (1f - raw);
        }
        float pcx = base.centerX(), pcy = base.centerY();
        // The 1 px floor keeps the size positive even if easing or squash drive it to zero or
        // below.
        float pw = Math.max(1f, base.w() * (1f + squash));
        float ph = Math.max(1f, base.h() * (1f - squash));
        // Corner radius capped by the squashed bounds.
        List<LiquidRect> blobs = new ArrayList<>(3 + profile.droplets);
        float radius = Math.min(base.cornerRadius(), 0.5f * Math.min(pw, ph));
        if (profile.roundnessSwell > 0f)
        {
            // Hold the corners rounder early, releasing as the eased progress reaches 1.
            float floor = profile.roundnessSwell * (1f - t) * 0.5f * Math.min(pw, ph);
            // Capped at half the shorter side so the radius stays drawable; swell 1 at t 0 makes
            // the primary fully round.
            radius = Math.max(radius, Math.min(floor, 0.5f * Math.min(pw, ph)));
        }
        LiquidRect primary = new LiquidRect(pcx - 0.5f * pw, pcy - 0.5f * ph, pw, ph, radius);
        blobs.add(primary);

        // Minecraft style draws the primary alone with no blending.
        if (UiStyle.minecraft()) return new LiquidShape(blobs, 0f);

        // -- ANCHOR RESIDUE: the origin rect, shrinking away with a smoothstep over the first anchorResidue of progress.
        if (profile.anchorResidue > 0f)
        {
            // The guard above rules out dividing by zero. Residue 0.25 at raw 0.125 gives s 0.5,
            // and smoothstep keeps it 0.5; from raw 0.25 on the residue is gone.
            float s = 1f - Mth.clamp(raw / profile.anchorResidue, 0f, 1f);
            s = s * s * (3f - 2f * s);
            float rw = from.w() * s, rh = from.h() * s;
            // Residue under 1.5 px is dropped rather than drawn.
            if (rw > 1.5f && rh > 1.5f)
            {
                blobs.add(new LiquidRect(
                    from.centerX() - 0.5f * rw, from.centerY() - 0.5f * rh, rw, rh,
                    Math.min(from.clampedRadius(), 0.5f * Math.min(rw, rh))
                ));
            }
        }

        // -- BRIDGE: a ball between the two centres that swells mid-morph.
        if (profile.bridge > 0f && melt > 0.001f)
        {
            // Mth.lerp takes the fraction first, then start and end.
            float bx = Mth.lerp(t, from.centerX(), to.centerX());
            float by = Mth.lerp(t, from.centerY(), to.centerY());
            // Scales with the squashed primary, so the bridge pulses with the wobble.
            float bs = profile.bridge * Math.min(pw, ph) * melt;
            if (bs > 1.5f) blobs.add(LiquidRect.circle(bx, by, bs));
        }

        // DROPLETS: small blobs circling the primary, drawing in as progress rises and growing with the melt.
        if (profile.droplets > 0 && melt > 0.001f)
        {
            // Sized from the target, so the droplets do not follow the squash.
            float targetMin = Math.min(to.w(), to.h());
            float spread = profile.dropletSpread * targetMin * (1f - raw);
            float dsize = profile.dropletSize * targetMin * melt;
            if (dsize > 1.5f)
            {
                for (int i = 0; i < profile.droplets; i++)
                {
                    // Evenly spaced around the primary, the ring turning 1.2 radians over the
                    // whole progress.
                    float ang = i * TWO_PI / profile.droplets + raw * 1.2f;
                    float dx = pcx + (float) Math.cos(ang) * spread;
                    float dy = pcy + (float) Math.sin(ang) * spread;
                    blobs.add(LiquidRect.circle(dx, dy, dsize));
                }
            }
        }

        // Blend softly mid-morph so the components melt together, crisp at rest.
        float k = Mth.lerp(melt, profile.restSmoothing, profile.meltSmoothing);
        // Melt 1 gives meltSmoothing (0.04 by default); at rest it is restSmoothing.
        return new LiquidShape(blobs, k);
    }

    /**
     * Emit every blob of the current shape as glass at compositor
     * {@code layer}. {@code baseStyle} is copied per blob, so the caller's
     * style is never mutated. Blobs thinner than half a pixel are skipped.
     */
    public void emit(WLGraphics2D ctx, GlassStyle baseStyle, int layer)
    {
        emit(ctx, baseStyle, layer, -1f);
    }

    /**
     * minecraftAmount is passed through unchanged to every blob.
     */
    public void emit(WLGraphics2D ctx, GlassStyle baseStyle, int layer, float minecraftAmount)
    {
        LiquidShape shape = compute();
        List<LiquidRect> blobs = shape.blobs();
        for (int i = 0; i < blobs.size(); i++)
        {
            LiquidRect b = blobs.get(i);
            // Blobs under half a pixel in either dimension are never emitted.
            if (b.w() < 0.5f || b.h() < 0.5f) continue;
            // id * 64 + i stays distinct across transitions only while a shape holds at most 64
            // blobs.
            GlassStyle s = baseStyle.copy().layer(layer).smoothing(shape.smoothing()).fadeKey(id * 64 + i);
            ctx.glass()
                .dimensions(b.x(), b.y(), b.w(), b.h())
                .cornerRadius(b.clampedRadius())
                .style(s)
                .minecraftAmount(minecraftAmount)
                .extract();
        }
    }
}
