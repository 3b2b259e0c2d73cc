package main.walksy.lib.api.config.value;

import net.minecraft.resources.Identifier;

/**
 * A texture with the region of it that is shown, as UVs in {@code [0, 1]}. {@link #NONE} holds no
 * texture.
 */
public record CroppedTexture(Identifier texture, float u0, float v0, float u1, float v1) {

    /**
     * Full UVs with no texture. withCrop on it keeps the texture null.
     */
    public static final CroppedTexture NONE = new CroppedTexture(null, 0F, 0F, 1F, 1F);

    /** The whole texture. */
    public static CroppedTexture of(Identifier texture) {
        return new CroppedTexture(texture, 0F, 0F, 1F, 1F);
    }

    /**
     * The largest centered region of a {@code width}x{@code height} texture with the given
     * {@code width:height} aspect; the whole texture when {@code aspect <= 0}.
     */
    public static CroppedTexture centered(Identifier texture, int width, int height, float aspect) {
        if (aspect <= 0F) {
            return of(texture);
        }
        // For a 200x100 texture with aspect 1, cropW and cropH are both 100, giving UVs (0.25, 0,
        // 0.75, 1).
        float cropW = Math.min(width, height * aspect);
        float cropH = cropW / aspect;
        float u0 = (width - cropW) / 2F / width;
        float v0 = (height - cropH) / 2F / height;
        return new CroppedTexture(texture, u0, v0, 1F - u0, 1F - v0);
    }

    public CroppedTexture withCrop(float u0, float v0, float u1, float v1) {
        return new CroppedTexture(this.texture, u0, v0, u1, v1);
    }

    public boolean isEmpty() {
        return this.texture == null;
    }
}
