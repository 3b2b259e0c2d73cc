/*
 * Morphs a rounded rectangle between a small anchor rect and a panel rect, using one spring per
 * edge (left, top, right, bottom) and one for the corner radius. open() puts every spring on the
 * anchor. It then either unfolds straight toward the panel, or first swells around the anchor for
 * SWELL_TICKS before release() sends it to the panel. close() either contracts straight back, or
 * for springy morphs first collapses to the swollen anchor for COLLAPSE_TICKS, then contracts.
 * update(delta) advances the clocks and springs, compute() turns the spring state into blob rects
 * plus a smoothing amount, and emit() draws each blob as a glass element. UiStyle.minecraft()
 * snaps every spring to its target instead.
 */
package main.walksy.lib.core.gui.liquid;

import java.util.ArrayList;
import java.util.List;

import main.walksy.lib.core.gui.style.UiStyle;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.glass.api.GlassStyle;

import net.minecraft.util.Mth;

public final class LiquidMorph {

    /**
     * Shared counter that gives each instance its own id, which emit() uses to build per-blob fade
     * keys.
     */
    private static long NEXT_ID = 1L;

    private final long id = NEXT_ID++;

    /**
     * Largest integration step; update() splits bigger deltas into steps of at most this size.
     */
    private static final float MAX_STEP = 0.25f;
    private static final float SWELL_TICKS = 1.2f;
    private static final float SWELL_FACTOR = 2.0f;
    private static final float SWELL_BIAS = 0.25f;
    private static final float SWELL_OMEGA = 1.3f;
    private static final float SWELL_ZETA = 0.95f;
    private static final float FLIGHT_OMEGA_X = 1.0f;
    private static final float FLIGHT_ZETA_X = 0.78f;
    private static final float FLIGHT_OMEGA_Y = 0.86f;
    private static final float FLIGHT_ZETA_Y = 0.68f;
    private static final float DAMPED_OMEGA = 0.95f;
    private static final float DAMPED_ZETA = 1.0f;
    private static final float UNFOLD_LEAD_OMEGA = 0.95f;
    private static final float UNFOLD_LEAD_ZETA = 0.62f;
    private static final float COLLAPSE_OMEGA_X = 1.05f;
    private static final float COLLAPSE_ZETA_X = 0.74f;
    private static final float COLLAPSE_OMEGA_Y = 0.92f;
    private static final float COLLAPSE_ZETA_Y = 0.66f;
    /**
     * Length of the collapse phase before contracting, divided by profile.closeSpeed when checked.
     */
    private static final float COLLAPSE_TICKS = 2.4f;

    private static final float CONTRACT_OMEGA = 1.0f;
    private static final float CONTRACT_ZETA = 0.95f;

    private static final float RADIUS_OMEGA = 0.9f;

    /**
     * While closing, the roundness swell fades out as value() falls from this fraction to 0.
     */
    private static final float ROUND_LAND_SPAN = 0.30f;

    /**
     * Baseline blob smoothing; motion adds up to MELT_CAP on top, scaled by MELT_GAIN.
     */
    private static final float REST_SMOOTHING = 0.003f;

    private static final float MELT_GAIN = 0.04f;

    private static final float MELT_CAP = 0.045f;

    private final Spring x0 = new Spring();
    private final Spring y0 = new Spring();
    private final Spring x1 = new Spring();
    private final Spring y1 = new Spring();
    private final Spring radius = new Spring();

    /**
     * Both stay null until open(); value(), compute() and anchorDeviation() check for that.
     */
    private LiquidRect anchor;
    private LiquidRect panel;
    private boolean closing;
    private boolean swelling;
    private float swellClock;
    private boolean springy;
    private boolean contracting;
    private float collapseClock;
    /**
     * Set to 1 by open(). Once value() reaches profile.roundSetAt it decays to 0, and while
     * closing it climbs back toward 1 - value().
     */
    private float roundness;
    private MorphProfile profile = MorphProfile.apple();
    private boolean bridged = true;

    // Damped harmonic spring integrated with semi-implicit Euler.
    private static final class Spring {
        float value;
        float velocity;
        float target;
        float omega;
        float zeta;

        void configure(float omega, float zeta) {
            this.omega = omega;
            this.zeta = zeta;
        }

        void reset(float at) {
            value = at;
            velocity = 0.0f;
            target = at;
        }

        /**
         * Velocity is updated first and position then uses the new velocity. Example: omega 1,
         * zeta 1, value 0, target 10, dt 0.25 gives velocity 2.5 and value 0.625. A zeta below 1
         * lets the edge overshoot.
         */
        void step(float dt) {
            final float k = omega * omega;
            final float c = 2.0f * zeta * omega;
            velocity += (k * (target - value) - c * velocity) * dt;
            value += velocity * dt;
        }

        boolean settled(float eps) {
            // Needs both position and velocity near rest, so a spring passing through its target
            // at speed does not count.
            return Math.abs(target - value) < eps && Math.abs(velocity) < eps;
        }

        void snap() {
            value = target;
            velocity = 0.0f;
        }
    }

    public LiquidMorph() {
    }

    public LiquidMorph profile(MorphProfile v) {
        // null falls back to the apple profile, so profile is never null.
        this.profile = v == null ? MorphProfile.apple() : v;
        return this;
    }

    public MorphProfile profile() {
        return profile;
    }

    public LiquidMorph bridged(boolean v) {
        this.bridged = v;
        return this;
    }

    /**
     * anchor and panel must be non-null here because they are dereferenced at once. All edge
     * springs start at rest on the anchor's edges.
     */
    public void open(LiquidRect anchor, LiquidRect panel, boolean springy) {
        this.anchor = anchor;
        this.panel = panel;
        this.closing = false;
        this.contracting = false;
        this.roundness = 1.0f;
        x0.reset(anchor.x());
        y0.reset(anchor.y());
        x1.reset(anchor.x() + anchor.w());
        y1.reset(anchor.y() + anchor.h());
        radius.reset(anchor.clampedRadius());
        radius.configure(RADIUS_OMEGA, 1.0f);
        // Minecraft style forces the plain unfold path and skips the swell.
        this.springy = springy && !UiStyle.minecraft();
        if (this.springy) {
            this.swelling = true;
            this.swellClock = 0.0f;
            configureAll(SWELL_OMEGA, SWELL_ZETA, SWELL_OMEGA, SWELL_ZETA);
            targetRect(swollenAnchor());
        } else {
            this.swelling = false;
            configureUnfold();
            targetRect(this.panel);
        }
    }

    /**
     * Ends the swell: edges switch to flight springs, looser on Y than on X, and head for the
     * current panel.
     */
    private void release() {
        swelling = false;
        configureAll(FLIGHT_OMEGA_X, FLIGHT_ZETA_X, FLIGHT_OMEGA_Y, FLIGHT_ZETA_Y);
        targetRect(panel);
    }

    public void close() {
        closing = true;
        swelling = false;
        final float k = profile.closeSpeed;
        // Closing scales every spring's frequency by profile.closeSpeed, starting with the radius.
        radius.configure(RADIUS_OMEGA * k, 1.0f);
        if (!springy) {
            contracting = true;
            configureAll(DAMPED_OMEGA * k, DAMPED_ZETA,
                    DAMPED_OMEGA * k, DAMPED_ZETA);
            // The edge that travelled farthest on opening keeps the same critical damping but is
            // set again explicitly.
            final Spring lead = leadingEdgeIsBottom() ? y1 : y0;
            lead.configure(DAMPED_OMEGA * k, DAMPED_ZETA);
            targetRect(anchorRect());
            return;
        }
        final LiquidRect swollen = swollenAnchor();
        final LiquidRect cur = current();
        // Already no bigger than the swollen anchor: shrink straight back.
        if (cur.w() + cur.h() <= swollen.w() + swollen.h()) {
            contract();
            return;
        }
        // Collapse phase: contracting stays false so update() counts collapseClock, then calls
        // contract().
        contracting = false;
        collapseClock = 0.0f;
        configureAll(COLLAPSE_OMEGA_X * k, COLLAPSE_ZETA_X, COLLAPSE_OMEGA_Y * k,
                COLLAPSE_ZETA_Y);
        targetRect(swollen);
    }

    private void contract() {
        contracting = true;
        final float k = profile.closeSpeed;
        configureAll(CONTRACT_OMEGA * k, CONTRACT_ZETA, CONTRACT_OMEGA * k,
                CONTRACT_ZETA);
        targetRect(anchorRect());
    }

    private LiquidRect swollenAnchor() {
        // Example: anchor 20x10 centred at (10,5), panel centred at (110,105) gives centre (35,30)
        // and a 40x20 rect at (15,20) with radius 10.
        final float cx = Mth.lerp(SWELL_BIAS, anchor.centerX(), panel.centerX());
        final float cy = Mth.lerp(SWELL_BIAS, anchor.centerY(), panel.centerY());
        final float hw = 0.5f * anchor.w() * SWELL_FACTOR;
        final float hh = 0.5f * anchor.h() * SWELL_FACTOR;
        return new LiquidRect(cx - hw, cy - hh, 2.0f * hw, 2.0f * hh, Math.min(hw, hh));
    }

    private LiquidRect anchorRect() {
        return new LiquidRect(anchor.x(), anchor.y(), anchor.w(), anchor.h(), anchor.clampedRadius());
    }

    private void configureUnfold() {
        configureAll(DAMPED_OMEGA, DAMPED_ZETA, DAMPED_OMEGA, DAMPED_ZETA);
        final Spring lead = leadingEdgeIsBottom() ? y1 : y0;
        lead.configure(UNFOLD_LEAD_OMEGA, UNFOLD_LEAD_ZETA);
    }

    private boolean leadingEdgeIsBottom() {
        final float topTravel = Math.abs(panel.y() - anchor.y());
        final float bottomTravel = Math.abs((panel.y() + panel.h()) - (anchor.y() + anchor.h()));
        // Ties go to the bottom edge.
        return bottomTravel >= topTravel;
    }

    private void configureAll(float omegaX, float zetaX, float omegaY, float zetaY) {
        x0.configure(omegaX, zetaX);
        x1.configure(omegaX, zetaX);
        y0.configure(omegaY, zetaY);
        y1.configure(omegaY, zetaY);
    }

    /**
     * Targets are edge positions, not x/width, so width and height come from the gap between
     * opposite springs.
     */
    private void targetRect(LiquidRect r) {
        x0.target = r.x();
        y0.target = r.y();
        x1.target = r.x() + r.w();
        y1.target = r.y() + r.h();
        radius.target = r.cornerRadius();
    }

    public LiquidMorph reanchor(LiquidRect anchor) {
        // Ignored once closing, so value() keeps measuring against the anchor close() aimed at.
        if (anchor != null && !closing) this.anchor = anchor;
        return this;
    }

    public void retarget(LiquidRect next) {
        if (closing) return;
        panel = next;

        // During the swell the new panel is only stored; release() targets it later.
        if (!swelling) targetRect(panel);
    }

    public void update(float delta) {
        if (UiStyle.minecraft()) {

            swelling = false;
            roundness = 0.0f;
            // Starts the contract phase if needed so that isDone() can become true in this style
            // too.
            if (closing && !contracting) {
                contract();
            }
            x0.snap();
            y0.snap();
            x1.snap();
            y1.snap();
            radius.snap();
            return;
        }

        if (swelling && !closing) {
            swellClock += Math.max(0.0f, delta);
            if (swellClock >= SWELL_TICKS) release();
        }
        // Example: closeSpeed 2 ends the collapse after 1.2 ticks.
        if (closing && !contracting) {
            collapseClock += Math.max(0.0f, delta);
            if (collapseClock >= COLLAPSE_TICKS / profile.closeSpeed) contract();
        }
        // Sub-step so large frame deltas stay stable.
        float dt = Math.max(0.0f, delta);
        // Example: delta 0.6 runs steps of 0.25, 0.25 and 0.1.
        while (dt > 0.0f) {
            final float h = Math.min(MAX_STEP, dt);
            x0.step(h);
            y0.step(h);
            x1.step(h);
            y1.step(h);
            radius.step(h);
            dt -= h;
        }
        if (closing) {
            // Takes the max, so roundness only grows during a close.
            roundness = Math.max(roundness, 1.0f - value());
        } else if (value() >= profile.roundSetAt) {
            // Floor of 0.01 avoids division by zero; roundness falls linearly to 0 over
            // roundSetTicks.
            final float ticks = Math.max(0.01f, profile.roundSetTicks);
            roundness = Math.max(0.0f, roundness - Math.max(0.0f, delta) / ticks);
        }
    }

    public boolean isClosing() {
        return closing;
    }

    public boolean isDone() {
        // True only in the contract phase with every spring within 0.35 of its target and nearly
        // still.
        return closing && contracting
                && x0.settled(0.35f) && y0.settled(0.35f)
                && x1.settled(0.35f) && y1.settled(0.35f)
                && radius.settled(0.35f);
    }

    /**
     * Share of the total edge travel from anchor to panel already covered. Example: anchor edges
     * 0,0,10,10 and panel 0,0,110,110 give total 200. With x1 and y1 at 60 the remaining travel is
     * 100, so value is 0.5. If the two rects nearly coincide it reports 1 while opening and 0
     * while closing.
     */
    public float value() {
        if (anchor == null || panel == null) return 0.0f;
        final float total = Math.abs(panel.x() - anchor.x()) + Math.abs(panel.y() - anchor.y())
                + Math.abs((panel.x() + panel.w()) - anchor.x() - anchor.w())
                + Math.abs((panel.y() + panel.h()) - anchor.y() - anchor.h());
        if (total < 1.0f) return closing ? 0.0f : 1.0f;
        final float remaining = Math.abs(panel.x() - x0.value) + Math.abs(panel.y() - y0.value)
                + Math.abs((panel.x() + panel.w()) - x1.value) + Math.abs((panel.y() + panel.h()) - y1.value);
        return Mth.clamp(1.0f - remaining / total, 0.0f, 1.0f);
    }

    private float anchorSeparation() {
        final float gap = Math.abs(x0.value - anchor.x()) + Math.abs(y0.value - anchor.y())
                + Math.abs(x1.value - (anchor.x() + anchor.w()))
                + Math.abs(y1.value - (anchor.y() + anchor.h()));
        // Smoothstep of the summed edge distance from the anchor over half its perimeter. Example:
        // a 20x10 anchor gives span 15, and a gap of 7.5 gives 0.5.
        final float span = Math.max(1.0f, 0.5f * (anchor.w() + anchor.h()));
        final float t = Mth.clamp(gap / span, 0.0f, 1.0f);
        return t * t * (3.0f - 2.0f * t);
    }

    public float anchorDeviation() {
        // Largest single edge distance from the anchor; with no anchor it returns Float.MAX_VALUE.
        if (anchor == null) return Float.MAX_VALUE;
        final float left = Math.abs(x0.value - anchor.x());
        final float top = Math.abs(y0.value - anchor.y());
        final float right = Math.abs(x1.value - (anchor.x() + anchor.w()));
        final float bottom = Math.abs(y1.value - (anchor.y() + anchor.h()));
        return Math.max(Math.max(left, top), Math.max(right, bottom));
    }

    public float anchorSize() {
        return anchor == null ? 0.0f : Math.min(anchor.w(), anchor.h());
    }

    public LiquidRect current() {
        // Floors of 1 keep the size positive even if opposite springs cross during overshoot.
        final float w = Math.max(1.0f, x1.value - x0.value);
        final float h = Math.max(1.0f, y1.value - y0.value);
        return new LiquidRect(x0.value, y0.value, w, h, bodyRadius(Math.min(w, h)));
    }

    private float bodyRadius(float minDim) {

        // The radius spring can be raised toward a pill shape by the roundness swell; a swell of 1
        // gives half the shorter side. It is always capped there.
        float r = Math.max(0.0f, radius.value);
        final float swell = profile.roundnessSwell * roundness * landingRelease();
        if (swell > 0.0f) {
            r = Math.max(r, swell * 0.5f * minDim);
        }
        return Math.min(r, 0.5f * minDim);
    }

    private float landingRelease() {
        if (!closing) return 1.0f;
        final float t = Mth.clamp(value() / ROUND_LAND_SPAN, 0.0f, 1.0f);
        return t * t * (3.0f - 2.0f * t);
    }

    public LiquidShape compute() {
        if (anchor == null || panel == null) return new LiquidShape(List.of(), REST_SMOOTHING);

        final float w = Math.max(1.0f, x1.value - x0.value);
        final float h = Math.max(1.0f, y1.value - y0.value);
        final float minDim = Math.min(w, h);
        final float g = value();

        final List<LiquidRect> blobs = new ArrayList<>(3);
        blobs.add(new LiquidRect(x0.value, y0.value, w, h, bodyRadius(minDim)));

        if (UiStyle.minecraft()) {
            return new LiquidShape(blobs, 0.0f);
        }

        // Residual blob left behind at the anchor early in the morph.
        if (profile.anchorResidue > 0.0f) {
            // Residue shrinks from full anchor size at g 0 to nothing at g = anchorResidue. It is
            // also scaled by anchorSeparation(), so none shows while the body still covers the
            // anchor.
            float s = 1.0f - Mth.clamp(g / profile.anchorResidue, 0.0f, 1.0f);
            s = s * s * (3.0f - 2.0f * s);
            s *= anchorSeparation();
            final float rw = anchor.w() * s;
            final float rh = anchor.h() * s;
            if (rw > 1.5f && rh > 1.5f) {
                blobs.add(new LiquidRect(anchor.centerX() - 0.5f * rw, anchor.centerY() - 0.5f * rh,
                        rw, rh, Math.min(anchor.clampedRadius(), 0.5f * Math.min(rw, rh))));
            }
        }

        // Connecting blob travelling between anchor and panel, largest mid-flight.
        if (bridged && profile.bridge > 0.0f) {
            // sin(gπ) is 0 at both ends and peaks at g 0.5, which is where the bridge is largest.
            final float envelope = (float) Math.sin(g * Math.PI);
            final float bs = profile.bridge * minDim * envelope;
            if (bs > 1.5f) {
                final float bx = Mth.lerp(g, anchor.centerX(), panel.centerX());
                final float by = Mth.lerp(g, anchor.centerY(), panel.centerY());
                blobs.add(LiquidRect.circle(bx, by, bs));
            }
        }

        // Faster motion melts the blobs together more.
        final float speed = Math.abs(x0.velocity) + Math.abs(y0.velocity)
                + Math.abs(x1.velocity) + Math.abs(y1.velocity);
        // Summed edge speed per unit of size, with a floor of 8. Example: speed 40 and minDim 100
        // give 0.4, so melt is 0.016 and k is 0.019; k never exceeds 0.048.
        final float speedNorm = speed / Math.max(8.0f, minDim);
        final float k = REST_SMOOTHING + Math.min(MELT_CAP, MELT_GAIN * speedNorm);

        return new LiquidShape(blobs, k);
    }

    /**
     * Rounds edges rather than x and width, so the size follows the rounded edges; corners are
     * square.
     */
    private static LiquidRect snapped(LiquidRect r) {
        final int x0 = Math.round(r.x());
        final int y0 = Math.round(r.y());
        final int x1 = Math.round(r.x() + r.w());
        final int y1 = Math.round(r.y() + r.h());
        return new LiquidRect(x0, y0, Math.max(1, x1 - x0), Math.max(1, y1 - y0), 0.0f);
    }

    public void emit(WLGraphics2D ctx, GlassStyle baseStyle, int layer) {
        final LiquidShape shape = compute();
        final List<LiquidRect> blobs = shape.blobs();
        for (int i = 0; i < blobs.size(); i++) {
            final LiquidRect b = UiStyle.minecraft() ? snapped(blobs.get(i)) : blobs.get(i);
            // Blobs under half a pixel on either side are skipped.
            if (b.w() < 0.5f || b.h() < 0.5f) continue;
            // Each blob gets its own copy of the style. With at most three blobs, id * 64 + i
            // gives every blob of every instance a different fade key.
            final GlassStyle s = baseStyle.copy()
                    .layer(layer)
                    .smoothing(shape.smoothing())
                    .fadeKey(id * 64L + i);
            ctx.glass()
                    .dimensions(b.x(), b.y(), b.w(), b.h())
                    .cornerRadius(b.clampedRadius())
                    .style(s)
                    .extract();
        }
    }
}
