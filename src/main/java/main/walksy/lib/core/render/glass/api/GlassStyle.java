/*
 * Holds one glass surface's rendering parameters as a mutable, fluent builder whose setters return
 * the receiver, so calls chain. Most channels pair a value with a has-flag: the getter returns the
 * stored value when the flag is set, and otherwise reads WLRenderSystem.glassAnim() or a fixed
 * constant, so an unset channel follows the global defaults at each read. A second group of plain
 * fields carries its own initial defaults instead. Derived styles come from copy, flat, inactive,
 * scaled, hoverDarken and lerp: flat and the setters change the receiver in place, while the
 * others build a new instance, except that hoverDarken returns the receiver when hover is near
 * zero. The scaleApplied flag records whether the pixel-sized channels are already in device
 * pixels.
 */
package main.walksy.lib.core.render.glass.api;

import main.walksy.lib.core.gui.style.Theme;
import main.walksy.lib.core.render.DevicePixels;
import main.walksy.lib.core.render.WLRenderSystem;
import main.walksy.lib.core.utils.ColorUtils;

import net.minecraft.util.Mth;

import org.joml.Matrix3x2fc;

/**
 * Per-surface glass properties, each one optional. Most unset properties fall back to the global
 * glass animation defaults, so {@code GlassStyle.create().tint(c, a)} changes only the fill colour.
 */
public final class GlassStyle {

    /** Inactive surface: the theme's flat surface colour at 30% tint. */
    public static final GlassStyle INACTIVE = new GlassStyle().tint(Theme.get().flatSurface(), 0.30f);

    /**
     * Fill alpha that inactive() applies when a flattened source's tint is near invisible; it
     * matches the 0.30 used for INACTIVE.
     */
    private static final float INACTIVE_FILL_ALPHA = 0.30f;

    // each has* flag marks its channel as set; unset channels read their default
    private boolean hasTint;
    private int tintColor;
    private float tintAlpha;
    private boolean hasSmoothing;
    private float smoothingFactor;
    private boolean hasBlurRadius;
    private int blurRadius;
    /**
     * Plain flag with no has-flag: it is false until set and is returned as stored by
     * hasBlurFalloff.
     */
    private boolean blurFalloff;
    private boolean hasLayer;
    private int layer;
    private boolean hasFadeKey;
    /**
     * Only meaningful together with hasFadeKey; copy carries both.
     */
    private long fadeKey;
    private boolean hasShadowExpand;
    /**
     * The sign selects a mode: outlineWithShadow writes the negated outline width here, and both
     * scaled and lerp treat a negative value as discrete rather than as a distance.
     */
    private float shadowExpand;
    private boolean hasShadowFactor;
    /**
     * The sign also acts as a mode in lerp; outlineDirectional forces it negative.
     */
    private float shadowFactor;
    private boolean hasShadowOffset;
    private float shadowOffsetX;
    private float shadowOffsetY;
    private boolean hasShadowColor;
    private int shadowColor;
    private float shadowColorAlpha;
    private boolean hasRefStrength;
    private float refStrength;
    private boolean hasRefThickness;
    private float refThickness;
    private boolean hasRefFactor;
    private float refFactor;
    private boolean hasRefDispersion;
    private float refDispersion;
    private boolean hasRefFresnelRange;
    private float refFresnelRange;
    private boolean hasRefFresnelHardness;
    private float refFresnelHardness;
    private boolean hasRefFresnelFactor;
    private float refFresnelFactor;
    private boolean hasGlareRange;
    private float glareRange;
    private boolean hasGlareHardness;
    private float glareHardness;
    private boolean hasGlareConvergence;
    private float glareConvergence;
    private boolean hasGlareOppositeFactor;
    private float glareOppositeFactor;
    private boolean hasGlareFactor;
    private float glareFactor;
    private boolean hasGlareAngleRad;
    private float glareAngleRad;
    private boolean hasEdgeDarken;
    /**
     * Signed. sideDarken stores a negative amount, the edgeDarken setters clamp to 0..1, and lerp
     * writes this field directly so that either sign survives.
     */
    private float edgeDarken;
    /**
     * No has-flag: the colour is always read as stored, and it stays black until an edgeDarken or
     * sideDarken call that takes a colour sets it.
     */
    private int edgeDarkenColor = 0x000000;
    private boolean hasBrightEdge;
    /**
     * Starts at 1, and getBrightEdge also reports 1 while the channel is unset, so an unset
     * channel and brightEdge(1) read the same.
     */
    private float brightEdgeStrength = 1.0f;
    private boolean hasRimLight;
    private float rimLightIntensity;
    /**
     * Like edgeDarkenColor, getRimLightColor reads this with no has-flag; it stays white until
     * rimLight sets it.
     */
    private int rimLightColor = 0xFFFFFF;

    // --- Value properties (no global default; these initializers are the defaults) ---
    private float opacity = 1.0f;
    /** -1..1 signed refraction balance. */
    private float refractionReach = 0.0f;
    private float bevelHeight = 0.0f;
    private float refractionShift = 0.0f;
    private float innerShadow = 0.0f;
    private float lensFold = 0.0f;
    /**
     * Defaults to true; copy and lerp carry it over, and flat leaves it as it is.
     */
    private boolean bakesText = true;
    private boolean softLens;
    private float textScale = 1.0f;
    private float textRefract = 1.0f;
    /**
     * Both bounds start at 0, and toneRange clamps each to 0..1 on its own.
     */
    private float toneFloor = 0.0f;
    private float toneCeiling = 0.0f;
    private float chroma = 1.0f;

    /** Set by {@link #nativePixels()} and {@link #scaled}: this style is in device pixels. */
    private boolean scaleApplied;

    public static GlassStyle create() {
        return new GlassStyle();
    }

    /**
     * Interpolates two styles at {@code t} in [0,1]: numeric channels (colours included) lerp,
     * integer channels round, discrete channels (blurFalloff/bakesText/softLens/layer) flip at
     * the midpoint.
     */
    public static GlassStyle lerp(GlassStyle from, GlassStyle to, float t) {
        // The clamp comes first so every lerp below stays between its endpoints: a t of -0.2
        // behaves as 0, and a t of 1.7 behaves as 1.
        t = Math.max(0f, Math.min(1f, t));
        // Every channel below goes through a setter or a direct write, so the result has every
        // has-flag except the fade key set. The global defaults read for unset endpoints are
        // therefore frozen at their values now.
        GlassStyle s = new GlassStyle();
        // both endpoints scale-resolved ⇒ the lerp is too
        s.scaleApplied = from.scaleApplied && to.scaleApplied;
        s.tint(lerpColor(from.getTintColor(), to.getTintColor(), t), Mth.lerp(t, from.getTintAlpha(), to.getTintAlpha()));
        s.smoothing(Mth.lerp(t, from.getSmoothing(), to.getSmoothing()));
        // Integer channel: 3 to 8 at t = 0.5 gives 5.5, which rounds to 6; blurRadius also clamps
        // negatives to 0.
        s.blurRadius(Math.round(Mth.lerp(t, from.getBlurRadius(), to.getBlurRadius())));
        s.blurFalloff(t < 0.5f ? from.hasBlurFalloff() : to.hasBlurFalloff());
        // Discrete channel: any t below 0.5 keeps from's layer, and t = 0.5 already takes to's.
        s.layer(t < 0.5f ? from.getLayer() : to.getLayer());
        // the SIGN of expand and factor is a mode, not a magnitude: on a sign flip the value
        // switches at the midpoint and the shadow alpha fades out and back in around it
        float expandFrom = from.getShadowExpand();
        float expandTo = to.getShadowExpand();
        float factorFrom = from.getShadowFactor();
        float factorTo = to.getShadowFactor();
        // A swap happens when either expand or factor changes sign between the endpoints, for
        // example an outline with expand -1 moving toward a drop shadow with expand 4.
        boolean modeSwap = (expandFrom < 0f) != (expandTo < 0f) || (factorFrom < 0f) != (factorTo < 0f);
        // With the same sign this is a plain lerp, so 2 to 6 at t = 0.25 gives 3. With opposite
        // signs the value stays at -1 until t reaches 0.5 and then jumps to 4, so no in-between
        // value ever crosses zero.
        float expand = (expandFrom < 0f) == (expandTo < 0f)
                ? Mth.lerp(t, expandFrom, expandTo)
                : (t < 0.5f ? expandFrom : expandTo);
        float factor = (factorFrom < 0f) == (factorTo < 0f)
                ? Mth.lerp(t, factorFrom, factorTo)
                : (t < 0.5f ? factorFrom : factorTo);
        s.shadow(expand,
                factor,
                Mth.lerp(t, from.getShadowOffsetX(), to.getShadowOffsetX()),
                Mth.lerp(t, from.getShadowOffsetY(), to.getShadowOffsetY()));
        float shadowAlpha = Mth.lerp(t, from.getShadowColorAlpha(), to.getShadowColorAlpha());
        // The factor |2t - 1| is 1 at both ends and 0 at the midpoint, which hides the jump: at t
        // = 0.25 the alpha is halved, and at t = 0.5 it vanishes.
        if (modeSwap) shadowAlpha *= Math.abs(2f * t - 1f);
        s.shadowColor(lerpColor(from.getShadowColor(), to.getShadowColor(), t), shadowAlpha);
        s.refractionStrength(Mth.lerp(t, from.getRefStrength(), to.getRefStrength()));
        s.refractionThickness(Mth.lerp(t, from.getRefThickness(), to.getRefThickness()));
        s.refractionFactor(Mth.lerp(t, from.getRefFactor(), to.getRefFactor()));
        s.refractionDispersion(Mth.lerp(t, from.getRefDispersion(), to.getRefDispersion()));
        s.fresnelRange(Mth.lerp(t, from.getRefFresnelRange(), to.getRefFresnelRange()));
        s.fresnelHardness(Mth.lerp(t, from.getRefFresnelHardness(), to.getRefFresnelHardness()));
        s.fresnelFactor(Mth.lerp(t, from.getRefFresnelFactor(), to.getRefFresnelFactor()));
        s.glareRange(Mth.lerp(t, from.getGlareRange(), to.getGlareRange()));
        s.glareHardness(Mth.lerp(t, from.getGlareHardness(), to.getGlareHardness()));
        s.glareConvergence(Mth.lerp(t, from.getGlareConvergence(), to.getGlareConvergence()));
        s.glareOppositeFactor(Mth.lerp(t, from.getGlareOppositeFactor(), to.getGlareOppositeFactor()));
        s.glareFactor(Mth.lerp(t, from.getGlareFactor(), to.getGlareFactor()));
        s.glareAngleRad(Mth.lerp(t, from.getGlareAngleRad(), to.getGlareAngleRad()));
        // the edge-darken amount is signed (negative brightens), so it is written directly
        // instead of through the clamping setter
        s.hasEdgeDarken = true;
        s.edgeDarkenColor = lerpColor(from.getEdgeDarkenColor(), to.getEdgeDarkenColor(), t);
        // Example: -0.4 to 0.2 at t = 0.5 gives -0.1, which edgeDarken(float) would have clamped
        // up to 0.
        s.edgeDarken = Mth.lerp(t, from.getEdgeDarken(), to.getEdgeDarken());
        // getBrightEdge reports 1 for an unset endpoint, so an unset side lerps as full strength.
        s.brightEdge(Mth.lerp(t, from.getBrightEdge(), to.getBrightEdge()));
        // colour lerps alongside the intensity it tints
        s.rimLight(lerpColor(from.getRimLightColor(), to.getRimLightColor(), t),
                Mth.lerp(t, from.getRimLightIntensity(), to.getRimLightIntensity()));
        // The value channels from here on carry no has-flags, and their setters still clamp the
        // lerped results.
        s.opacity(Mth.lerp(t, from.getOpacity(), to.getOpacity()));
        s.refractionReach(Mth.lerp(t, from.getRefractionReach(), to.getRefractionReach()));
        s.bevel(Mth.lerp(t, from.getBevelHeight(), to.getBevelHeight()));
        s.refractionShift(Mth.lerp(t, from.getRefractionShift(), to.getRefractionShift()));
        s.innerShadow(Mth.lerp(t, from.getInnerShadow(), to.getInnerShadow()));
        s.lensFold(Mth.lerp(t, from.getLensFold(), to.getLensFold()));
        // Same midpoint rule as blurFalloff and layer.
        s.bakesText(t < 0.5f ? from.getBakesText() : to.getBakesText());
        s.softLens(t < 0.5f ? from.isSoftLens() : to.isSoftLens());
        s.textScale(Mth.lerp(t, from.getTextScale(), to.getTextScale()));
        s.textRefract(Mth.lerp(t, from.getTextRefract(), to.getTextRefract()));
        s.toneRange(Mth.lerp(t, from.getToneFloor(), to.getToneFloor()),
                Mth.lerp(t, from.getToneCeiling(), to.getToneCeiling()));
        s.chroma(Mth.lerp(t, from.getChroma(), to.getChroma()));
        return s;
    }

    /** Per-channel colour lerp, alpha byte masked off: a tint's alpha is its own {@code tintAlpha}. */
    private static int lerpColor(int from, int to, float t) {
        // The mask clears whatever alpha byte ColorUtils.lerpColor returns, so colours stored here
        // are plain RGB.
        return ColorUtils.lerpColor(from, to, t) & 0xFFFFFF;
    }

    /** Zeroes every refraction, lighting and shadow channel of this style; tint, blur, layer and
     *  opacity are untouched. */
    public GlassStyle flat() {
        // Mutates and returns this style, so a caller that wants to keep the original must copy()
        // first, as inactive does. refractionFactor is set to 1 rather than 0, and the rim-light
        // and shadow colours are reset to theme colours with zero intensity or alpha. Glare
        // convergence, opposite factor and angle are left as they were. Every setter sets its
        // has-flag, so the flattened channels stop following the globals.
        return refractionStrength(0f).refractionThickness(0f).refractionFactor(1f)
                .refractionDispersion(0f).refractionReach(0f).refractionShift(0f)
                .bevel(0f).lensFold(0f)
                .fresnelRange(0f).fresnelHardness(0f).fresnelFactor(0f)
                .glareRange(0f).glareHardness(0f).glareFactor(0f).edgeDarken(0f)
                .brightEdge(0f)
                .innerShadow(0f)
                .rimLight(Theme.get().rimLightColor(), 0f)
                .shadow(0f, 0f, 0f, 0f)
                .shadowColor(Theme.get().shadowColor(), 0f);
    }

    /** A flattened copy of {@code source}; a near-invisible tint is replaced by the theme's flat
     *  surface colour. A null source gets a copy of {@link #INACTIVE}. */
    public static GlassStyle inactive(GlassStyle source) {
        // A null source yields a fresh copy, so the caller can mutate the result without changing
        // the shared constant.
        if (source == null) return INACTIVE.copy();
        GlassStyle flat = source.copy().flat();
        // getTintAlpha falls back to the global default when the source has no tint, so an
        // untinted source is judged by glassAnim().tintAlpha(). A tint alpha of 0.003 is replaced,
        // while 0.005 is kept.
        if (flat.getTintAlpha() <= 0.004f) flat.tint(Theme.get().flatSurface(), INACTIVE_FILL_ALPHA);
        return flat;
    }

    /** Mutation-safe copy — callers that derive variations ({@link #flat}, {@link #inactive}) never
     *  scribble on a shared style. */
    public GlassStyle copy() {
        // Copies field by field. A field added to the class must be added here as well, or copy,
        // flat, inactive, scaled and hoverDarken will drop it.
        GlassStyle s = new GlassStyle();
        s.hasTint = hasTint; s.tintColor = tintColor; s.tintAlpha = tintAlpha;
        s.hasSmoothing = hasSmoothing; s.smoothingFactor = smoothingFactor;
        s.hasBlurRadius = hasBlurRadius; s.blurRadius = blurRadius; s.blurFalloff = blurFalloff;
        s.hasLayer = hasLayer; s.layer = layer;
        s.hasFadeKey = hasFadeKey; s.fadeKey = fadeKey;
        s.hasShadowExpand = hasShadowExpand; s.shadowExpand = shadowExpand;
        s.hasShadowFactor = hasShadowFactor; s.shadowFactor = shadowFactor;
        s.hasShadowOffset = hasShadowOffset; s.shadowOffsetX = shadowOffsetX; s.shadowOffsetY = shadowOffsetY;
        s.hasShadowColor = hasShadowColor; s.shadowColor = shadowColor; s.shadowColorAlpha = shadowColorAlpha;
        s.hasRefStrength = hasRefStrength; s.refStrength = refStrength;
        s.hasRefThickness = hasRefThickness; s.refThickness = refThickness;
        s.hasRefFactor = hasRefFactor; s.refFactor = refFactor;
        s.hasRefDispersion = hasRefDispersion; s.refDispersion = refDispersion;
        s.hasRefFresnelRange = hasRefFresnelRange; s.refFresnelRange = refFresnelRange;
        s.hasRefFresnelHardness = hasRefFresnelHardness; s.refFresnelHardness = refFresnelHardness;
        s.hasRefFresnelFactor = hasRefFresnelFactor; s.refFresnelFactor = refFresnelFactor;
        s.hasGlareRange = hasGlareRange; s.glareRange = glareRange;
        s.hasGlareHardness = hasGlareHardness; s.glareHardness = glareHardness;
        s.hasGlareConvergence = hasGlareConvergence; s.glareConvergence = glareConvergence;
        s.hasGlareOppositeFactor = hasGlareOppositeFactor; s.glareOppositeFactor = glareOppositeFactor;
        s.hasGlareFactor = hasGlareFactor; s.glareFactor = glareFactor;
        s.hasGlareAngleRad = hasGlareAngleRad; s.glareAngleRad = glareAngleRad;
        s.hasEdgeDarken = hasEdgeDarken; s.edgeDarken = edgeDarken;
        s.edgeDarkenColor = edgeDarkenColor;
        s.hasBrightEdge = hasBrightEdge; s.brightEdgeStrength = brightEdgeStrength;
        s.hasRimLight = hasRimLight; s.rimLightIntensity = rimLightIntensity;
        s.rimLightColor = rimLightColor;
        // Carried over, so isScaleResolved on the copy matches the source.
        s.scaleApplied = scaleApplied;
        s.opacity = opacity; s.refractionReach = refractionReach; s.bevelHeight = bevelHeight;
        s.refractionShift = refractionShift; s.innerShadow = innerShadow;
        s.lensFold = lensFold; s.bakesText = bakesText; s.softLens = softLens;
        s.textScale = textScale; s.textRefract = textRefract; s.toneFloor = toneFloor;
        s.toneCeiling = toneCeiling; s.chroma = chroma;
        return s;
    }

    /** Whether this style is already in device pixels (see {@link #nativePixels} and {@link #scaled}). */
    public boolean isScaleResolved() {
        return scaleApplied;
    }

    /** Marks this style as already in device pixels. */
    public GlassStyle nativePixels() {
        // Changes only the flag, in place; no channel value is converted.
        scaleApplied = true;
        return this;
    }

    /** Returns a copy with every pixel-sized channel scaled by {@code k}. A negative shadow expand
     *  (outline band) is a mode, not a distance, so it stays unscaled. */
    public GlassStyle scaled(float k) {
        // Works on a copy. The getters read through to the global defaults, so an unset channel is
        // scaled from the current default and stored with its has-flag set. With k = 2, a
        // thickness of 10 becomes 20 and an expand of 4 becomes 8, while an expand of -1.5 stays
        // -1.5.
        GlassStyle s = copy();
        s.scaleApplied = true;
        s.refractionThickness(getRefThickness() * k);
        s.refractionShift(getRefractionShift() * k);
        // bevel clamps to 0, so a negative k collapses the bevel height to 0.
        s.bevel(getBevelHeight() * k);
        s.fresnelRange(getRefFresnelRange() * k);
        s.glareRange(getGlareRange() * k);
        float expand = getShadowExpand();
        // shadowRadius is used rather than shadow, so the factor keeps its copied value.
        s.shadowRadius(expand < 0f ? expand : expand * k);
        s.shadowOffset(getShadowOffsetX() * k, getShadowOffsetY() * k);
        return s;
    }

    /**
     * A hovered glass deepens its tint toward black: half-way at tint alphas up to 0.175, less
     * above that, and the tint alpha rises by up to 0.02 (capped at 1.25).
     */
    public GlassStyle hoverDarken(float hover) {
        // A near-zero hover returns the receiver itself; any other value returns a modified copy,
        // and a hover above 1 is treated as 1.
        if (hover <= 0.001f) return this;
        float k = Math.min(1f, hover);
        float alpha = getTintAlpha();
        // Example: a tint alpha of 0.35 with hover 1 gives mixFor = 0.5 × 0.175 / 0.35 = 0.25. A
        // red channel of 200 then becomes 150, and the alpha becomes 0.37.
        return copy().tint(towardBlack(getTintColor(), mixFor(alpha) * k),
                Math.min(1.25f, alpha + 0.02f * k));
    }

    /** Darkening fraction for a tint alpha — 0.5 up to 0.175, scaled down inversely above it. */
    private static float mixFor(float tintAlpha) {
        // At 0.175 both branches give 0.5, so the curve is continuous; an alpha of 0.7 gives
        // 0.125. A zero alpha takes the first branch, so the division never sees 0.
        return tintAlpha <= 0.175f ? 0.5f : 0.5f * (0.175f / tintAlpha);
    }

    /** Per-channel mix toward black, alpha byte untouched. */
    private static int towardBlack(int rgb, float t) {
        // Each 8-bit channel is scaled by 1 - t and rounded, so 128 at t = 0.5 gives 64;
        // hoverDarken passes a t of at most 0.5.
        int r = Math.round(((rgb >> 16) & 0xFF) * (1f - t));
        int g = Math.round(((rgb >> 8) & 0xFF) * (1f - t));
        int b = Math.round((rgb & 0xFF) * (1f - t));
        // The top byte passes through unchanged.
        return (rgb & 0xFF000000) | (r << 16) | (g << 8) | b;
    }

    public GlassStyle tint(int color, float alpha) {
        // No clamping here: the alpha may go above 1 (hoverDarken allows up to 1.25), and the
        // colour is stored exactly as given.
        this.hasTint = true;
        this.tintColor = color; this.tintAlpha = alpha;
        return this;
    }

    public GlassStyle smoothing(float factor) {
        this.hasSmoothing = true;
        this.smoothingFactor = factor;
        return this;
    }

    /** Draw order; 10 is the default. */
    public GlassStyle layer(int v) {
        // getLayer returns 10 while this is unset; lerp always sets it.
        this.hasLayer = true;
        this.layer = v;
        return this;
    }

    public GlassStyle fadeKey(long key) {
        this.hasFadeKey = true;
        this.fadeKey = key;
        return this;
    }

    public GlassStyle blurRadius(int radius) {
        this.hasBlurRadius = true;
        // Negative radii clamp to 0, so -3 stores 0.
        this.blurRadius = Math.max(0, radius);
        return this;
    }

    public GlassStyle blurFalloff(boolean falloff) {
        this.blurFalloff = falloff;
        return this;
    }

    /** The full shadow in one call — shape, falloff factor and placement. */
    public GlassStyle shadow(float expand, float factor, float offsetX, float offsetY) {
        // Sets all three shadow has-flags at once; the colour and its alpha are set separately
        // through shadowColor.
        this.hasShadowExpand = true;
        this.shadowExpand = expand;
        this.hasShadowFactor = true;
        this.shadowFactor = factor;
        this.hasShadowOffset = true;
        this.shadowOffsetX = offsetX;
        this.shadowOffsetY = offsetY;
        return this;
    }

    /** Shadow SHAPE only. */
    public GlassStyle shadowRadius(float expand) {
        this.hasShadowExpand = true;
        this.shadowExpand = expand;
        return this;
    }

    /** Shadow FACTOR only. */
    public GlassStyle shadowFactor(float factor) {
        this.hasShadowFactor = true;
        this.shadowFactor = factor;
        return this;
    }

    /** Shadow PLACEMENT only. */
    public GlassStyle shadowOffset(float offsetX, float offsetY) {
        this.hasShadowOffset = true;
        this.shadowOffsetX = offsetX;
        this.shadowOffsetY = offsetY;
        return this;
    }

    /** An outline band of {@code widthPx} with no extra shadow. */
    public GlassStyle outline(float widthPx, int color, float alpha) {
        // A zero peak and zero shadowExpand give factor 1 and an X offset of 0 in
        // outlineWithShadow, leaving only the band of the given width.
        return outlineWithShadow(widthPx, color, alpha, 0f, 0f, 0f);
    }

    public GlassStyle standardShadow() {
        // All three arguments are read from the current theme at call time.
        return standardShadowDirectional(Theme.get().outlineWidth(), Theme.get().shadowColor(),
                Theme.get().outlineAlpha());
    }

    public GlassStyle innerShadow(float amount) {
        // Clamped to 0..4, so 5 stores 4.
        this.innerShadow = Math.max(0f, Math.min(4f, amount));
        return this;
    }

    public float getInnerShadow() {
        return innerShadow;
    }

    /** Lens fold amount (0..1). */
    public GlassStyle lensFold(float amount) {
        this.lensFold = Math.max(0f, Math.min(1f, amount));
        return this;
    }

    public float getLensFold() {
        return lensFold;
    }

    /** Signed refraction balance, clamped to -1..1. */
    public GlassStyle refractionReach(float v) {
        this.refractionReach = Math.max(-1f, Math.min(1f, v));
        return this;
    }

    public float getRefractionReach() {
        return refractionReach;
    }

    /** Bevel height in layout px (never negative). */
    public GlassStyle bevel(float px) {
        this.bevelHeight = Math.max(0f, px);
        return this;
    }

    public float getBevelHeight() {
        return bevelHeight;
    }

    /** Translation of the lens, in layout px. */
    public GlassStyle refractionShift(float px) {
        // Unclamped and signed, unlike bevel; scaled multiplies it by k.
        this.refractionShift = px;
        return this;
    }

    public float getRefractionShift() {
        return refractionShift;
    }

    public GlassStyle standardShadowDirectional(float widthPx, int flankColor, float outlineAlpha) {
        // Applies the theme's inner shadow, then a directional outline with peak 0.07, expand 1.25
        // and Y offset 3. With an outline alpha of 0.35, the factor is 0.07 / (0.35 × 0.6) ≈
        // 0.333, stored as -0.333, and the X offset becomes 1.25.
        return innerShadow(Theme.get().innerShadow())
                .outlineDirectional(widthPx, flankColor, outlineAlpha, 0.07f,
                        1.25f, 3f);
    }

    public GlassStyle bakesText(boolean value) {
        this.bakesText = value;
        return this;
    }

    public boolean getBakesText() {
        return bakesText;
    }

    public GlassStyle softLens(boolean value) {
        this.softLens = value;
        return this;
    }

    public boolean isSoftLens() {
        return softLens;
    }

    /** Half the pose-scaled height plus {@code growPx} converted from device to logical pixels. */
    public static float centreLensBand(Matrix3x2fc pose, float height, float growPx) {
        // Example: a height of 20 under a pose with m11 = -2 gives 20, because abs removes the
        // flip. A growPx of 4 with 2 device pixels per logical pixel adds 2, for a total of 22.
        return height / 2f * Math.abs(pose.m11())
                + growPx / DevicePixels.perLogicalY();
    }

    /** Text magnification, 1 = identity, clamped to 0.05..4. */
    public GlassStyle textScale(float value) {
        this.textScale = Math.max(0.05f, Math.min(4f, value));
        return this;
    }

    public float getTextScale() {
        return textScale;
    }

    public GlassStyle textRefract(float value) {
        this.textRefract = Math.max(0f, Math.min(1f, value));
        return this;
    }

    public float getTextRefract() {
        return textRefract;
    }

    public GlassStyle toneRange(float lo, float hi) {
        // Each bound is clamped to 0..1 independently of the other.
        this.toneFloor = Math.max(0f, Math.min(1f, lo));
        this.toneCeiling = Math.max(0f, Math.min(1f, hi));
        return this;
    }

    public float getToneFloor() {
        return toneFloor;
    }

    public float getToneCeiling() {
        return toneCeiling;
    }

    /** 0..1 visibility of the material's dispersion colour. */
    public GlassStyle chroma(float k) {
        this.chroma = Math.max(0f, Math.min(1f, k));
        return this;
    }

    public float getChroma() {
        return chroma;
    }

    /** {@link #outlineWithShadow} with the shadow factor forced negative. */
    public GlassStyle outlineDirectional(float widthPx, int flankColor, float outlineAlpha,
                                         float shadowPeak, float shadowExpand, float shadowOffsetY) {
        outlineWithShadow(widthPx, flankColor, outlineAlpha, shadowPeak, shadowExpand, shadowOffsetY);
        // The abs makes the stored factor negative whatever sign outlineWithShadow produced: 0.25
        // becomes -0.25, and the fallback 1 becomes -1.
        this.shadowFactor = -Math.abs(this.shadowFactor);
        return this;
    }

    public GlassStyle outlineWithShadow(float widthPx, int color, float outlineAlpha,
                                        float shadowPeak, float shadowExpand, float shadowOffsetY) {
        // a negative expand selects the outline band of widthPx
        hasShadowExpand = true;
        // Widths below 0.05 are raised to 0.05, so a zero width still yields an outline band of
        // -0.05 and never flips into a positive expand.
        this.shadowExpand = -Math.max(0.05f, widthPx);
        hasShadowFactor = true;
        // the factor brings the shadow to shadowPeak relative to the outline alpha
        float clampedAlpha = Math.max(0.001f, outlineAlpha);
        // The shadowExpand parameter shadows the field here. A positive argument enables the peak
        // ratio, so a peak of 0.07 with alpha 0.5 gives 0.07 / 0.3 ≈ 0.233, while a zero or
        // negative argument gives factor 1.
        this.shadowFactor = shadowExpand > 0f ? shadowPeak / (clampedAlpha * 0.6f) : 1f;
        hasShadowOffset = true;
        // The shadowExpand argument becomes the X offset, floored at 0, while the field keeps the
        // negative outline width.
        this.shadowOffsetX = Math.max(0f, shadowExpand);
        this.shadowOffsetY = shadowOffsetY;
        // The shadow colour carries the unclamped outlineAlpha, the same alpha the factor above
        // was derived from.
        return shadowColor(color, outlineAlpha);
    }

    public GlassStyle shadowColor(int color, float alpha) {
        hasShadowColor = true;
        shadowColor = color;
        shadowColorAlpha = alpha;
        return this;
    }

    public GlassStyle refractionStrength(float v) {
        this.hasRefStrength = true;
        // Strength floors at 0, whereas the other refraction, fresnel and glare setters store
        // their values unclamped.
        this.refStrength = Math.max(0f, v);
        return this;
    }

    public GlassStyle refractionThickness(float v) {
        this.hasRefThickness = true;
        this.refThickness = v;
        return this;
    }

    public GlassStyle refractionFactor(float v) {
        this.hasRefFactor = true;
        this.refFactor = v;
        return this;
    }

    public GlassStyle refractionDispersion(float v) {
        this.hasRefDispersion = true;
        this.refDispersion = v;
        return this;
    }

    public GlassStyle fresnelRange(float v) {
        this.hasRefFresnelRange = true;
        this.refFresnelRange = v;
        return this;
    }

    public GlassStyle fresnelHardness(float v) {
        this.hasRefFresnelHardness = true;
        this.refFresnelHardness = v;
        return this;
    }

    public GlassStyle fresnelFactor(float v) {
        this.hasRefFresnelFactor = true;
        this.refFresnelFactor = v;
        return this;
    }

    public GlassStyle glareRange(float v) {
        this.hasGlareRange = true;
        this.glareRange = v;
        return this;
    }

    public GlassStyle glareHardness(float v) {
        this.hasGlareHardness = true;
        this.glareHardness = v;
        return this;
    }

    public GlassStyle glareConvergence(float v) {
        this.hasGlareConvergence = true;
        this.glareConvergence = v;
        return this;
    }

    public GlassStyle glareOppositeFactor(float v) {
        this.hasGlareOppositeFactor = true;
        this.glareOppositeFactor = v;
        return this;
    }

    public GlassStyle glareFactor(float v) {
        this.hasGlareFactor = true;
        this.glareFactor = v;
        return this;
    }

    public GlassStyle glareAngleRad(float v) {
        this.hasGlareAngleRad = true;
        this.glareAngleRad = v;
        return this;
    }

    /** Rim-darken amount only (0..1), colour held. */
    public GlassStyle edgeDarken(float v) {
        hasEdgeDarken = true;
        // The clamp discards the sign, so the inverted mode is reachable only through sideDarken
        // or lerp.
        edgeDarken = Math.max(0f, Math.min(1f, v));
        return this;
    }

    /** Rim darken toward an explicit colour, amount clamped to 0..1. */
    public GlassStyle edgeDarken(int color, float amount) {
        hasEdgeDarken = true;
        edgeDarkenColor = color;
        edgeDarken = Math.max(0f, Math.min(1f, amount));
        return this;
    }

    /** Like {@link #edgeDarken(int, float)}, but stored negative to select the inverted mode. */
    public GlassStyle sideDarken(int color, float amount) {
        hasEdgeDarken = true;
        edgeDarkenColor = color;
        // An amount of 0.6 stores -0.6, and an amount of 1.5 stores -1.
        edgeDarken = -Math.max(0f, Math.min(1f, amount));
        return this;
    }

    public GlassStyle brightEdge(float v) {
        hasBrightEdge = true;
        brightEdgeStrength = Math.max(0f, Math.min(1f, v));
        return this;
    }

    public float getBrightEdge() {
        return hasBrightEdge ? brightEdgeStrength : 1f;
    }

    /** Rim-light colour and intensity (intensity never negative). */
    public GlassStyle rimLight(int color, float intensity) {
        this.hasRimLight = true;
        this.rimLightColor = color;
        this.rimLightIntensity = Math.max(0f, intensity);
        return this;
    }

    public GlassStyle opacity(float v) {
        this.opacity = Math.max(0f, Math.min(1f, v));
        return this;
    }

    public float getOpacity() {
        return opacity;
    }

    public boolean hasDirectionalGlare() {
        // Reports only whether glareFactor has been set, not its value; flat and lerp both set it,
        // so their results report true even at 0.
        return hasGlareFactor;
    }

    public int getTintColor() {
        // An unset tint reads as colour 0, while its alpha falls back to the global default.
        return hasTint ? tintColor : 0;
    }

    public float getTintAlpha() {
        return hasTint ? tintAlpha : WLRenderSystem.glassAnim().tintAlpha();
    }

    public float getSmoothing() {
        return hasSmoothing ? smoothingFactor : WLRenderSystem.glassAnim().smoothing();
    }

    public int getLayer() {
        return hasLayer ? layer : 10;
    }

    public boolean hasFadeKey() {
        return hasFadeKey;
    }

    /** The fade key (only meaningful when {@link #hasFadeKey()}). */
    public long getFadeKey() {
        // Returns 0 when no key was ever set.
        return fadeKey;
    }

    public int getBlurRadius() {
        return hasBlurRadius ? blurRadius : WLRenderSystem.glassAnim().blurRadiusInt();
    }

    public boolean hasBlurFalloff() {
        return blurFalloff;
    }

    public float getShadowExpand() {
        return hasShadowExpand ? shadowExpand : WLRenderSystem.glassAnim().shadowExpand();
    }

    public float getShadowFactor() {
        return hasShadowFactor ? shadowFactor : WLRenderSystem.glassAnim().shadowFactor();
    }

    public float getShadowOffsetX() {
        return hasShadowOffset ? shadowOffsetX : WLRenderSystem.glassAnim().shadowOffsetX();
    }

    public float getShadowOffsetY() {
        return hasShadowOffset ? shadowOffsetY : WLRenderSystem.glassAnim().shadowOffsetY();
    }

    public int getShadowColor() {
        // An unset shadow colour reads as 0 with an alpha of 1, per the getter below.
        return hasShadowColor ? shadowColor : 0;
    }

    public float getShadowColorAlpha() {
        return hasShadowColor ? shadowColorAlpha : 1f;
    }

    public float getRefStrength() {
        return hasRefStrength ? refStrength : WLRenderSystem.glassAnim().refStrength();
    }

    public float getRefThickness() {
        return hasRefThickness ? refThickness : WLRenderSystem.glassAnim().refThickness();
    }

    public float getRefFactor() {
        return hasRefFactor ? refFactor : WLRenderSystem.glassAnim().refFactor();
    }

    public float getRefDispersion() {
        return hasRefDispersion ? refDispersion : WLRenderSystem.glassAnim().refDispersion();
    }

    public float getRefFresnelRange() {
        return hasRefFresnelRange ? refFresnelRange : WLRenderSystem.glassAnim().refFresnelRange();
    }

    public float getRefFresnelHardness() {
        return hasRefFresnelHardness ? refFresnelHardness : WLRenderSystem.glassAnim().refFresnelHardness();
    }

    public float getRefFresnelFactor() {
        return hasRefFresnelFactor ? refFresnelFactor : WLRenderSystem.glassAnim().refFresnelFactor();
    }

    public float getGlareRange() {
        return hasGlareRange ? glareRange : WLRenderSystem.glassAnim().glareRange();
    }

    public float getGlareHardness() {
        return hasGlareHardness ? glareHardness : WLRenderSystem.glassAnim().glareHardness();
    }

    public float getGlareConvergence() {
        return hasGlareConvergence ? glareConvergence : WLRenderSystem.glassAnim().glareConvergence();
    }

    public float getGlareOppositeFactor() {
        return hasGlareOppositeFactor ? glareOppositeFactor : WLRenderSystem.glassAnim().glareOppositeFactor();
    }

    public float getGlareFactor() {
        return hasGlareFactor ? glareFactor : WLRenderSystem.glassAnim().glareFactor();
    }

    public float getGlareAngleRad() {
        return hasGlareAngleRad ? glareAngleRad : WLRenderSystem.glassAnim().glareAngleRad();
    }

    /** Signed rim-darken amount of this glass (negative = inverted mode), 0 when unset. */
    public float getEdgeDarken() {
        return hasEdgeDarken ? edgeDarken : 0f;
    }

    public int getEdgeDarkenColor() {
        return edgeDarkenColor;
    }

    public float getRimLightIntensity() {
        // An unset rim light reads as intensity 0, while getRimLightColor still returns the stored
        // white default.
        return hasRimLight ? rimLightIntensity : 0f;
    }

    public int getRimLightColor() {
        return rimLightColor;
    }
}
