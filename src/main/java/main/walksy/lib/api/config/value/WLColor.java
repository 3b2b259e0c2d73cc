package main.walksy.lib.api.config.value;

import java.awt.Color;
import java.util.Objects;

/**
 * A mutable colour option value: RGB with alpha, plus hue, saturation and brightness kept alongside
 * so a hue survives greys and blacks while it is being picked.
 *
 * <p>The {@link Additions} animate the colour when ticked: rainbow cycles the hue and pulse sweeps the
 * brightness down and back up, both at the rainbow speed (0 to 100).
 */
public final class WLColor implements CopyableValue<WLColor>, Tickable {

    /**
     * The speed every new colour starts with.
     */
    private static final int DEFAULT_RAINBOW_SPEED = 50;

    /** The extras a colour carries beside its channels. */
    public record Additions(boolean rainbow, int rainbowSpeed, boolean pulse) {
    }

    private int red;
    private int green;
    private int blue;
    private int alpha;

    private float hue;
    private float saturation;
    private float brightness;

    /**
     * Additions is an immutable record, so setters replace it and copies may share it.
     */
    private Additions additions = new Additions(false, DEFAULT_RAINBOW_SPEED, false);

    /** Whether a pulse is on its way back up. */
    private boolean pulseRising;

    /** An opaque colour from {@code 0xRRGGBB}; any alpha byte is ignored. */
    public WLColor(int rgb) {
        // 0x336699 gives red 51, green 102 and blue 153.
        this((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF, 255);
    }

    public WLColor(int red, int green, int blue, int alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
        // A grey gives hue 0 and saturation 0 here. getHSBColor keeps a hue set by hand instead.
        float[] hsb = Color.RGBtoHSB(red, green, blue, null);
        this.hue = hsb[0];
        this.saturation = hsb[1];
        this.brightness = hsb[2];
    }

    /** An opaque colour from hue, saturation and brightness, each in {@code [0, 1]}. */
    public static WLColor getHSBColor(float hue, float saturation, float brightness) {
        // The given HSB overwrites what the RGB round trip would yield, so a hue survives zero
        // saturation or brightness.
        WLColor color = new WLColor(Color.HSBtoRGB(hue, saturation, brightness));
        color.hue = hue;
        color.saturation = saturation;
        color.brightness = brightness;
        return color;
    }

    /** Recomputes the channels from the hue, saturation and brightness. */
    public void syncValueFromHsb() {
        // Alpha is left as it is.
        int rgb = Color.HSBtoRGB(this.hue, this.saturation, this.brightness);
        this.red = (rgb >> 16) & 0xFF;
        this.green = (rgb >> 8) & 0xFF;
        this.blue = rgb & 0xFF;
    }

    /** Advances the rainbow and the pulse by one tick. */
    @Override
    public void tick() {
        if (!this.additions.rainbow() && !this.additions.pulse()) {
            return;
        }
        // At full speed a cycle takes one second
        float step = this.additions.rainbowSpeed() / 2000F;
        if (this.additions.rainbow()) {
            // Full speed adds 0.05 per tick, so the hue wraps after 20 ticks; at speed 50 it takes
            // 40.
            this.hue = (this.hue + step) % 1F;
        }
        if (this.additions.pulse()) {
            // Brightness moves at twice the hue step: at full speed it takes 10 ticks from 1 down
            // to 0 and 10 back up.
            this.brightness += this.pulseRising ? step * 2F : -step * 2F;
            if (this.brightness <= 0F || this.brightness >= 1F) {
                // Clamped to [0, 1]. The pulse turns upward at 0 and downward at 1.
                this.brightness = Math.max(0F, Math.min(1F, this.brightness));
                this.pulseRising = this.brightness <= 0F;
            }
        }
        // The channels follow the animated hue and brightness, so getRGB reflects this tick.
        this.syncValueFromHsb();
    }

    /** {@code 0xAARRGGBB}. */
    public int getRGB() {
        // With alpha in the top byte, any alpha above 127 makes the int negative.
        return (this.alpha << 24) | (this.red << 16) | (this.green << 8) | this.blue;
    }

    public int getRed() {
        return this.red;
    }

    public int getGreen() {
        return this.green;
    }

    public int getBlue() {
        return this.blue;
    }

    public int getAlpha() {
        return this.alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public float getHue() {
        return this.hue;
    }

    /**
     * The HSB setters leave the channels alone until syncValueFromHsb() is called.
     */
    public void setHue(float hue) {
        this.hue = hue;
    }

    public float getSaturation() {
        return this.saturation;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    public float getBrightness() {
        return this.brightness;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public boolean isRainbow() {
        return this.additions.rainbow();
    }

    public void setRainbow(boolean rainbow) {
        this.additions = new Additions(rainbow, this.additions.rainbowSpeed(), this.additions.pulse());
    }

    public int getRainbowSpeed() {
        return this.additions.rainbowSpeed();
    }

    public void setRainbowSpeed(int speed) {
        this.additions = new Additions(this.additions.rainbow(), speed, this.additions.pulse());
    }

    public boolean isPulse() {
        return this.additions.pulse();
    }

    public Additions getAdditions() {
        return this.additions;
    }

    /** Takes over another colour's extras, e.g. when a typed RGB replaces the colour. */
    public void setAdditions(Additions additions) {
        this.additions = additions;
    }

    @Override
    public WLColor copy() {
        WLColor copy = new WLColor(this.red, this.green, this.blue, this.alpha);
        copy.hue = this.hue;
        copy.saturation = this.saturation;
        copy.brightness = this.brightness;
        copy.additions = this.additions;
        copy.pulseRising = this.pulseRising;
        return copy;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares packed ARGB and additions only, so the kept hue, saturation, brightness and
        // pulse direction don't count.
        return obj instanceof WLColor other && this.getRGB() == other.getRGB()
                && this.additions.equals(other.additions);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.getRGB(), this.additions);
    }

    @Override
    public String toString() {
        // Opaque colours print as #RRGGBB, others as #AARRGGBB.
        return this.alpha == 255
                ? String.format("#%06X", this.getRGB() & 0xFFFFFF)
                : String.format("#%08X", this.getRGB());
    }
}
