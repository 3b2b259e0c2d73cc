/*
 * Holds one glyph's atlas UVs, as fractions of the atlas size, and its plane box in em units. It
 * is built either from parsed font data or from a raw pixel rect, and turns that data into a
 * four-vertex quad at draw time. emitRaw scales the box by fontSize around a baseline point,
 * writes its corners through writeVertex, and returns the scaled advance so the caller can move
 * the pen. writeVertex applies the pose and the optional stretch and writes one 24-byte vertex.
 */
package main.walksy.lib.core.render.font.msdf;

import java.nio.ByteBuffer;

import main.walksy.lib.core.render.ContentStretch;
import main.walksy.lib.core.render.OverlayBounds;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2f;

/**
 * Per-glyph quad data: normalized atlas UVs and em-scaled plane bounds.
 */
public final class MsdfGlyph {

    private final int code;

    private final float minU;
    private final float maxU;
    private final float minV;
    private final float maxV;
    /**
     * Advance in em units; emitRaw multiplies it by fontSize.
     */
    private final float advance;

    private final float left;
    /**
     * Height from the baseline to the box top in em units, positive upward, since emitRaw
     * subtracts it from baseY.
     */
    private final float topPosition;
    private final float width;
    private final float height;

    /**
     * Builds a glyph from parsed font data. Atlas bounds are normalized by the atlas size;
     * missing bounds leave the UVs or the plane size at zero.
     */
    public MsdfGlyph(FontData.GlyphData data, float atlasWidth, float atlasHeight) {
        code = data.unicode();
        advance = (float) data.advance();

        FontData.BoundsData atlasBounds = data.atlasBounds();
        if (atlasBounds != null) {
            this.minU = (float) (atlasBounds.left() / atlasWidth);
            this.maxU = (float) (atlasBounds.right() / atlasWidth);
            // V comes straight from top and bottom: top 10 and bottom 42 in a 256-high atlas give
            // minV 0.039 and maxV 0.164.
            this.minV = (float) (atlasBounds.top() / atlasHeight);
            this.maxV = (float) (atlasBounds.bottom() / atlasHeight);
        } else {
            minU = minV = maxU = maxV = 0f;
        }

        FontData.BoundsData planeBounds = data.planeBounds();
        if (planeBounds != null) {
            left = (float) planeBounds.left();
            width = (float) (planeBounds.right() - planeBounds.left());
            // Height is top minus bottom because plane y grows upward: top 0.7 and bottom -0.2
            // give a height of 0.9.
            height = (float) (planeBounds.top() - planeBounds.bottom());
            topPosition = (float) planeBounds.top();
        } else {
            left = 0f;
            // Without plane bounds the glyph has zero size, so isRenderable is false while its
            // advance still counts.
            topPosition = height = width = 0f;
        }
    }

    /**
     * Builds a glyph from raw plane bounds and an atlas rect in atlas pixels.
     */
    static MsdfGlyph fromRaw(int code, float advance, float planeLeft, float planeTop,
                             float planeRight, float planeBottom, float localAtlasU0, float localAtlasV0,
                             float localAtlasU1, float localAtlasV1, float atlasWidth, float atlasHeight) {
        return new MsdfGlyph(code, advance, planeLeft, planeTop, planeRight, planeBottom,
                localAtlasU0, localAtlasV0, localAtlasU1, localAtlasV1, atlasWidth, atlasHeight);
    }

    private MsdfGlyph(int code, float advance, float planeLeft, float planeTop,
                              float planeRight, float planeBottom, float localAtlasU0, float localAtlasV0,
                              float localAtlasU1, float localAtlasV1, float atlasWidth, float atlasHeight) {
        this.code = code;
        this.advance = advance;

        this.left = planeLeft;
        this.width = planeRight - planeLeft;
        this.height = planeTop - planeBottom;
        this.topPosition = planeTop;

        // The pixel rect is divided by the atlas size: u0 64 in a 512-wide atlas gives minU 0.125.
        this.minU = localAtlasU0 / atlasWidth;
        this.maxU = localAtlasU1 / atlasWidth;
        this.minV = localAtlasV0 / atlasHeight;
        this.maxV = localAtlasV1 / atlasHeight;
    }

    /**
     * Writes this glyph's quad (four vertices) into `buf`, transformed by `pose` and the optional
     * stretch, recording the transformed positions into `bounds` when given. Returns the advance
     * scaled by fontSize.
     */
    float emitRaw(ByteBuffer buf, Matrix3x2f pose, float fontSize, float baseX, float baseY,
                  int packedARGB, @Nullable OverlayBounds bounds, @Nullable ContentStretch stretch) {
        // Example: baseX 100, left 0.05 and fontSize 20 give x0 101; with topPosition 0.7 and
        // baseY 50, y0 is 36.
        float x0 = baseX + left * fontSize;
        float y0 = baseY - topPosition * fontSize;
        float x1 = x0 + width * fontSize;
        float y1 = y0 + height * fontSize;

        // Corner order before the pose is top-left, bottom-left, bottom-right, top-right.
        writeVertex(buf, pose, x0, y0, minU, minV, packedARGB, bounds, stretch);
        writeVertex(buf, pose, x0, y1, minU, maxV, packedARGB, bounds, stretch);
        writeVertex(buf, pose, x1, y1, maxU, maxV, packedARGB, bounds, stretch);
        writeVertex(buf, pose, x1, y0, maxU, minV, packedARGB, bounds, stretch);

        return advance * fontSize;
    }

    static void writeVertex(ByteBuffer buf, Matrix3x2f pose, float x, float y, float u, float v, int argb,
                                    @Nullable OverlayBounds bounds, @Nullable ContentStretch stretch) {
        // 2D affine pose: m00, m01, m10 and m11 form the linear part, and m20 and m21 are the
        // translation.
        float px = pose.m00() * x + pose.m10() * y + pose.m20();
        float py = pose.m01() * x + pose.m11() * y + pose.m21();
        // Each stretched axis reads both posed coordinates, so stretch applies after the pose and
        // before bounds are recorded.
        float tx = stretch == null ? px : stretch.stretchedX(px, py);
        float ty = stretch == null ? py : stretch.stretchedY(px, py);
        if (bounds != null) {
            bounds.add(tx, ty);
        }
        buf.putFloat(tx).putFloat(ty).putFloat(0f); // pos (vec3)
        buf.putFloat(u).putFloat(v); // uv
        // Packed ARGB is written as R, G, B, A bytes; 0x80FF0000 writes FF 00 00 80.
        buf.put((byte) ((argb >> 16) & 0xff));
        buf.put((byte) ((argb >> 8) & 0xff));
        buf.put((byte) (argb & 0xff));
        buf.put((byte) ((argb >> 24) & 0xff));
    }

    float getAdvance() {
        return advance;
    }

    int getCode() {
        return code;
    }

    /**
     * A zero or negative width or height means the glyph gets no quad.
     */
    boolean isRenderable() {
        return width > 0f && height > 0f;
    }
}
