package main.walksy.lib.core.gui.style;

import main.walksy.lib.core.render.glass.api.GlassStyle;
import main.walksy.lib.core.utils.ColorUtils;

import net.minecraft.util.Mth;

/**
 * Surface math for the Minecraft style: flattens a {@link GlassStyle}'s glass effects ({@link #blend}) and
 * optionally applies a highlight tint ({@link #of}).
 */
public final class MinecraftSurface {
    /** Highlight step: share by which the source tint is lerped toward white. */
    private static final float HIGHLIGHT_MIX = 0.35f;
    /** Highlight step: amount added to the source tint alpha. */
    private static final float HIGHLIGHT_ALPHA = 0.12f;
    /** Upper bound for the highlighted tint alpha. */
    private static final float TINT_CEILING = 1.25f;

    private MinecraftSurface() {
    }

    /**
     * The fully flattened surface, {@link #blend blend(source, 1)}, plus a lighter, stronger tint when
     * {@code highlighted}. The source style is not modified.
     */
    public static GlassStyle of(GlassStyle source, boolean highlighted) {
        // blend returns a copy, so the tint below changes only that copy and never the source.
        GlassStyle surface = blend(source, 1f);
        if (highlighted) {
            // Each tint channel moves 35% toward white. Example: a channel of 64 becomes 64 + 0.35
            // * 191, about 131. Alpha 0.9 becomes 1.02; 1.2 is capped at 1.25.
            surface.tint(ColorUtils.lerpColor(source.getTintColor(), 0xFFFFFF, HIGHLIGHT_MIX),
                    Math.min(TINT_CEILING, source.getTintAlpha() + HIGHLIGHT_ALPHA));
        }
        return surface;
    }

    /**
     * Returns a copy of {@code source} with its effect magnitudes (refraction, bevel, lens fold, Fresnel, glare,
     * edge, inner shadow, rim light intensity, smoothing) scaled by {@code 1 - amount} and its refraction factor
     * lerped toward 1. {@code amount} is clamped to [0, 1]; tint and rim light colour are kept.
     */
    public static GlassStyle blend(GlassStyle source, float amount) {
        // Example with amount 0.25: keep is 0.75, a strength of 0.8 becomes 0.6, and a factor of
        // 1.5 becomes 1.5 + 0.25 * (1 - 1.5) = 1.375. With amount 1 every magnitude is 0 and the
        // factor is 1.
        float mix = Mth.clamp(amount, 0f, 1f);
        float keep = 1f - mix;
        return source.copy()
                .refractionStrength(source.getRefStrength() * keep)
                .refractionThickness(source.getRefThickness() * keep)
                .refractionFactor(Mth.lerp(mix, source.getRefFactor(), 1f))
                .refractionDispersion(source.getRefDispersion() * keep)
                .refractionReach(source.getRefractionReach() * keep)
                .refractionShift(source.getRefractionShift() * keep)
                .bevel(source.getBevelHeight() * keep)
                .lensFold(source.getLensFold() * keep)
                .fresnelRange(source.getRefFresnelRange() * keep)
                .fresnelHardness(source.getRefFresnelHardness() * keep)
                .fresnelFactor(source.getRefFresnelFactor() * keep)
                .glareRange(source.getGlareRange() * keep)
                .glareHardness(source.getGlareHardness() * keep)
                .glareFactor(source.getGlareFactor() * keep)
                .edgeDarken(source.getEdgeDarken() * keep)
                .brightEdge(source.getBrightEdge() * keep)
                .innerShadow(source.getInnerShadow() * keep)
                .rimLight(source.getRimLightColor(), source.getRimLightIntensity() * keep)
                .smoothing(source.getSmoothing() * keep);
    }
}
