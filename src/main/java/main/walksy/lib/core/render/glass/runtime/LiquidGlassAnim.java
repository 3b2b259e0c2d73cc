package main.walksy.lib.core.render.glass.runtime;

import main.walksy.lib.core.gui.style.Theme;

/**
 * The global glass defaults that unset {@code GlassStyle} channels read. Each value eases toward its target (the
 * theme's shadow, fixed values for the rest), so a theme switch glides instead of jumping.
 */
public final class LiquidGlassAnim {

    private static final float EASE_PER_SECOND = 8F;

    private static final int TINT_ALPHA = 0, SMOOTHING = 1, BLUR_RADIUS = 2, SHADOW_EXPAND = 3, SHADOW_FACTOR = 4,
        SHADOW_OFFSET_X = 5, SHADOW_OFFSET_Y = 6, REF_STRENGTH = 7, REF_THICKNESS = 8, REF_FACTOR = 9,
        REF_DISPERSION = 10, FRESNEL_RANGE = 11, FRESNEL_HARDNESS = 12, FRESNEL_FACTOR = 13, GLARE_RANGE = 14,
        GLARE_HARDNESS = 15, GLARE_CONVERGENCE = 16, GLARE_OPPOSITE_FACTOR = 17, GLARE_FACTOR = 18, GLARE_ANGLE = 19;

    private final float[] values = targets();

    /** Moves every default toward its target. */
    public void update(double deltaSeconds) {
        float[] targets = targets();
        float k = 1F - (float) Math.exp(-EASE_PER_SECOND * deltaSeconds);
        for (int i = 0; i < this.values.length; i++) {
            this.values[i] += (targets[i] - this.values[i]) * k;
        }
    }

    private static float[] targets() {
        Theme theme = Theme.get();
        return new float[] {
            0.12F, 0.003F, 12F, theme.shadowExpand(), theme.shadowFactor(), 0F, theme.shadowOffsetY(),
            1F, 10F, 1.5F, 0.5F, 8F, 2F, 0.3F, 10F, 2F, 1F, 0.5F, 0.3F, (float) Math.toRadians(-45.0)
        };
    }

    public float tintAlpha() { return this.values[TINT_ALPHA]; }

    public float smoothing() { return this.values[SMOOTHING]; }

    public int blurRadiusInt() { return Math.round(this.values[BLUR_RADIUS]); }

    public float shadowExpand() { return this.values[SHADOW_EXPAND]; }

    public float shadowFactor() { return this.values[SHADOW_FACTOR]; }

    public float shadowOffsetX() { return this.values[SHADOW_OFFSET_X]; }

    public float shadowOffsetY() { return this.values[SHADOW_OFFSET_Y]; }

    public float refStrength() { return this.values[REF_STRENGTH]; }

    public float refThickness() { return this.values[REF_THICKNESS]; }

    public float refFactor() { return this.values[REF_FACTOR]; }

    public float refDispersion() { return this.values[REF_DISPERSION]; }

    public float refFresnelRange() { return this.values[FRESNEL_RANGE]; }

    public float refFresnelHardness() { return this.values[FRESNEL_HARDNESS]; }

    public float refFresnelFactor() { return this.values[FRESNEL_FACTOR]; }

    public float glareRange() { return this.values[GLARE_RANGE]; }

    public float glareHardness() { return this.values[GLARE_HARDNESS]; }

    public float glareConvergence() { return this.values[GLARE_CONVERGENCE]; }

    public float glareOppositeFactor() { return this.values[GLARE_OPPOSITE_FACTOR]; }

    public float glareFactor() { return this.values[GLARE_FACTOR]; }

    public float glareAngleRad() { return this.values[GLARE_ANGLE]; }
}
