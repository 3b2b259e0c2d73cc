/*
 * Holds an atlas texture plus glyph metrics and kerning per codepoint. create rasterises each
 * charset character with STB, doubles a square atlas from 256 until fits reports that all glyphs
 * pack or 4096 is reached, then packs them in rows with a gutter, records UVs, gathers kerning
 * pairs and registers the image as a texture. buildVerticesRaw and width walk text the same way:
 * they apply kerning from the previous found glyph and move by each glyph's advance, and
 * buildVerticesRaw emits four vertices per renderable glyph.
 */
package main.walksy.lib.core.render.font.msdf;

import com.mojang.blaze3d.platform.NativeImage;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import main.walksy.lib.core.render.ContentStretch;
import main.walksy.lib.core.render.DevicePixels;
import main.walksy.lib.core.render.OverlayBounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2f;
import org.lwjgl.BufferUtils;
import org.lwjgl.stb.STBTTFontinfo;
import org.lwjgl.stb.STBTruetype;

/**
 * A pre-rasterised glyph atlas. Two modes:
 * <ul>
 *   <li><b>Rasterised</b> — glyphs of a TTF/OTF font are rendered by STB at {@code physicalSize}
 *       pixels height and packed as grayscale into a square atlas.
 *   <li><b>Pixel-art passthrough</b> — glyphs are read directly from an existing texture laid out
 *       on a 16-column grid, with no rasterisation.
 * </ul>
 * Produces the same vertex layout as MSDF atlases.
 */
final class BitmapFontAtlas {
    /**
     * Pixels copied around each glyph on every side, so a packed cell is the glyph size plus twice
     * this.
     */
    private static final int GLYPH_GUTTER = 2;
    private static final int MIN_ATLAS_SIZE = 256;
    /**
     * Doubling stops here even if the glyphs still do not fit; glyphs that then overflow are
     * dropped while packing.
     */
    private static final int MAX_ATLAS_SIZE = 4096;

    private final AbstractTexture texture;
    /**
     * Keyed by codepoint; characters without an entry are skipped both when drawing and when
     * measuring.
     */
    private final Map<Integer, Glyph> glyphs;
    /**
     * Maps first codepoint to second codepoint to extra advance in atlas pixels; only non-zero
     * pairs are stored.
     */
    private final Map<Integer, Map<Integer, Float>> kernings;
    /**
     * Distance in atlas pixels from the line top down to the baseline, multiplied by layoutScale
     * when drawing.
     */
    private final float baselinePx;
    /** Pixel height the atlas was built for. */
    private final int physicalSize;
    /** True for atlases built by {@link #pixel}. */
    private boolean pixelArt;

    private BitmapFontAtlas(AbstractTexture texture, Map<Integer, Glyph> glyphs, Map<Integer, Map<Integer, Float>> kernings, float baselinePx, int physicalSize) {
        this.texture = texture;
        this.glyphs = glyphs;
        this.kernings = kernings;
        this.baselinePx = baselinePx;
        this.physicalSize = physicalSize;
    }

    /**
     * Build a passthrough pixel-art atlas. Glyphs live on a 16-column grid in the source image;
     * {@code cellWidths[codepoint]} gives each glyph's actual pixel width (from the left edge),
     * a negative width means no glyph and zero a blank glyph. Advance is {@code cellWidth + 1}.
     */
    static BitmapFontAtlas pixel(AbstractTexture texture, int textureWidth, int textureHeight, int[] cellWidths, int cell, int stride, int ascent) {
        Map<Integer, Glyph> glyphs = new HashMap<>();
        for (int code = 0; code < cellWidths.length; code++) {
            int width = cellWidths[code];
            if (width < 0) continue;
            float advance = width + 1;
            if (width == 0) {
                glyphs.put(code, new Glyph(advance, 0, 0, 0, 0, 0, 0, 0, 0));
                continue;
            }
            // Cell origin on the 16-column grid; e.g. code 65 with stride 10 is column 1, row 4,
            // so frame (10, 40).
            int frameX = (code % 16) * stride;
            int frameY = (code / 16) * stride;
            // The quad begins one pixel left of the pen and ascent+1 above the baseline and is
            // width+2 by cell+2. Its UVs cover the same region from the frame corner, giving a
            // one-pixel margin around the glyph.
            glyphs.put(code, new Glyph(advance, -1, -ascent - 1, width + 2, cell + 2,
                    (frameX) / (float) textureWidth, (frameY) / (float) textureHeight,
                    (frameX + width + 2) / (float) textureWidth, (frameY + cell + 2) / (float) textureHeight));
        }
        // The baseline is the ascent, the physical size reported is cell + 1, and there is no
        // kerning.
        BitmapFontAtlas atlas = new BitmapFontAtlas(texture, glyphs, Map.of(), ascent, cell + 1);
        atlas.pixelArt = true;
        return atlas;
    }

    /**
     * Dry run of the row packing in create. Cells go left to right with a one-pixel gap and wrap
     * below the tallest cell of the row. The check fails as soon as a cell would pass the bottom
     * edge, and empty glyphs take no space.
     */
    private static boolean fits(List<int[]> glyphSizes, int atlasSize) {
        int curX = 0, curY = 0, rowH = 0;
        for (int[] size : glyphSizes) {
            if (size[0] <= 0 || size[1] <= 0) continue;
            int packedW = size[0] + GLYPH_GUTTER * 2, packedH = size[1] + GLYPH_GUTTER * 2;
            if (curX + packedW > atlasSize) { curX = 0; curY += rowH + 1; rowH = 0; }
            if (curY + packedH > atlasSize) return false;
            rowH = Math.max(rowH, packedH);
            curX += packedW + 1;
        }
        return true;
    }

    static BitmapFontAtlas create(STBTTFontinfo info, String charset, int physicalSize) {
        // Scale from font units to pixels such that ascent minus descent spans physicalSize
        // pixels.
        float scale = STBTruetype.stbtt_ScaleForPixelHeight(info, physicalSize);

        IntBuffer ascBuf = BufferUtils.createIntBuffer(1);
        IntBuffer dscBuf = BufferUtils.createIntBuffer(1);
        IntBuffer gapBuf = BufferUtils.createIntBuffer(1);
        STBTruetype.stbtt_GetFontVMetrics(info, ascBuf, dscBuf, gapBuf);
        // Baseline sits ascent plus line gap below the top of the line, in pixels.
        float baselinePx = (ascBuf.get(0) + gapBuf.get(0)) * scale;

        // One-element out-parameters shared by every STB call in the loop; each value is read
        // right after the call that fills it.
        IntBuffer wb = BufferUtils.createIntBuffer(1);
        IntBuffer hb = BufferUtils.createIntBuffer(1);
        IntBuffer xb = BufferUtils.createIntBuffer(1);
        IntBuffer yb = BufferUtils.createIntBuffer(1);
        IntBuffer advBuf = BufferUtils.createIntBuffer(1);
        IntBuffer lsbBuf = BufferUtils.createIntBuffer(1);

        record GlyphBitmap(int code, ByteBuffer pixels, int w, int h, int xoff, int yoff, float advance) {}
        Map<Integer, GlyphBitmap> bitmaps = new HashMap<>();

        for (int i = 0; i < charset.length(); i++) {
            // charAt yields UTF-16 units, so only codepoints that fit in one char are covered.
            int cp = charset.charAt(i);
            STBTruetype.stbtt_GetCodepointHMetrics(info, cp, advBuf, lsbBuf);
            float advance = advBuf.get(0) * scale;
            ByteBuffer bm = STBTruetype.stbtt_GetCodepointBitmap(info, 0, scale, cp, wb, hb, xb, yb);
            int w = wb.get(0), h = hb.get(0);
            // Blank glyphs such as a space keep their advance but get no pixels and no atlas
            // space.
            if (bm != null && w > 0 && h > 0) {
                bitmaps.put(cp, new GlyphBitmap(cp, bm, w, h, xb.get(0), yb.get(0), advance));
            } else {
                bitmaps.put(cp, new GlyphBitmap(cp, null, 0, 0, 0, 0, advance));
            }
        }

        List<int[]> glyphSizes = new ArrayList<>(bitmaps.size());
        for (GlyphBitmap bm : bitmaps.values()) glyphSizes.add(new int[]{bm.w(), bm.h()});
        int atlasSize = MIN_ATLAS_SIZE;
        while (atlasSize < MAX_ATLAS_SIZE && !fits(glyphSizes, atlasSize)) atlasSize *= 2;

        NativeImage img = new NativeImage(NativeImage.Format.RGBA, atlasSize, atlasSize, true);
        // All channels are set to zero, so untouched atlas areas are transparent.
        img.fillRect(0, 0, atlasSize, atlasSize, 0);

        int curX = 0, curY = 0, rowH = 0;
        Map<Integer, Glyph> glyphs = new HashMap<>();
        // Walks the same unmodified map as the size check, in the same order, so the packing here
        // matches what fits measured.
        for (GlyphBitmap bm : bitmaps.values()) {
            if (bm.w() <= 0 || bm.h() <= 0) {
                glyphs.put(bm.code(), new Glyph(bm.advance(), 0, 0, 0, 0, 0, 0, 0, 0));
                continue;
            }
            int packedW = bm.w() + GLYPH_GUTTER * 2, packedH = bm.h() + GLYPH_GUTTER * 2;
            if (curX + packedW > atlasSize) { curX = 0; curY += rowH + 1; rowH = 0; }
            // A glyph that still does not fit is freed and left out of glyphs, so drawing and
            // measuring skip it.
            if (curY + packedH > atlasSize) { STBTruetype.stbtt_FreeBitmap(bm.pixels()); continue; }
            // Glyph pixels start inside the gutter, and the UVs below cover only the glyph, not
            // the gutter.
            int glyphX = curX + GLYPH_GUTTER;
            int glyphY = curY + GLYPH_GUTTER;
            AtlasGlyphWriter.writeGrayscaleGlyphWithGutter(img, bm.pixels(), glyphX, glyphY, bm.w(), bm.h(), GLYPH_GUTTER);
            float u0 = (float) glyphX / atlasSize, v0 = (float) glyphY / atlasSize;
            float u1 = (float) (glyphX + bm.w()) / atlasSize, v1 = (float) (glyphY + bm.h()) / atlasSize;
            glyphs.put(bm.code(), new Glyph(bm.advance(), bm.xoff(), bm.yoff(), bm.w(), bm.h(), u0, v0, u1, v1));
            STBTruetype.stbtt_FreeBitmap(bm.pixels());
            // Leaves a one-pixel gap between cells in addition to the gutter, matching fits.
            rowH = Math.max(rowH, packedH); curX += packedW + 1;
        }

        Map<Integer, Map<Integer, Float>> kernings = new HashMap<>();
        // Queries every ordered pair, so n charset characters cost n squared calls.
        for (int ci = 0; ci < charset.length(); ci++)
            for (int cj = 0; cj < charset.length(); cj++) {
                int first = charset.charAt(ci), second = charset.charAt(cj);
                int kern = STBTruetype.stbtt_GetCodepointKernAdvance(info, first, second);
                if (kern != 0) kernings.computeIfAbsent(first, k -> new HashMap<>()).put(second, kern * scale);
            }

        DynamicTexture dynTex = new DynamicTexture(img::toString, img);
        // The id combines the size and the identity hash of the font info, so atlases of different
        // sizes or font objects get separate ids, e.g. bitmap_font_atlas/24x_ followed by the
        // hash.
        Identifier texId = Identifier.fromNamespaceAndPath("walksylib", "bitmap_font_atlas/" + physicalSize + "x_" + System.identityHashCode(info));
        Minecraft.getInstance().getTextureManager().register(texId, dynTex);
        return new BitmapFontAtlas(dynTex, glyphs, kernings, baselinePx, physicalSize);
    }

    AbstractTexture texture() { return this.texture; }
    /**
     * Counts the glyphs that buildVerticesRaw turns into quads for the same text; characters that
     * are missing or blank are not counted.
     */
    int countRenderable(String text) {
        int n = 0;
        for (int i = 0; i < text.length(); i++) {
            Glyph g = this.glyphs.get((int) text.charAt(i));
            if (g != null && g.renderable()) n++;
        }
        return n;
    }
    /** True for pixel-art passthrough atlases. */
    boolean pixelArt() { return this.pixelArt; }
    int physicalSize() { return this.physicalSize; }

    void buildVerticesRaw(ByteBuffer buf, Matrix3x2f pose, String text, float x, float y, int color, @Nullable OverlayBounds bounds, float layoutScale, @Nullable ContentStretch stretch, boolean snap) {
        // The pen works in device pixels: logical x and y are multiplied by the per-logical
        // factors here and divided back when vertices are written.
        float sx = DevicePixels.perLogicalX(), sy = DevicePixels.perLogicalY();
        float penXPx = x * sx;
        float baselineYPx = y * sy + baselinePx * layoutScale;
        float rawBaseY = baselineYPx / sy;
        // With snap, the baseline is rounded through the pose in logical units and then converted
        // back to device pixels.
        float baseYPx = (snap ? DevicePixels.snapY(rawBaseY, pose) : rawBaseY) * sy;
        // -1 means there is no previous glyph, so the first character gets no kerning.
        int prev = -1;
        for (int i = 0; i < text.length(); i++) {
            int ch = text.charAt(i);
            Glyph g = this.glyphs.get(ch);
            // Missing characters add no advance and do not become prev, so kerning pairs across
            // them.
            if (g == null) continue;
            Map<Integer, Float> kern = this.kernings.get(prev);
            if (kern != null) penXPx += kern.getOrDefault(ch, 0f) * layoutScale;
            if (g.renderable()) {
                float glyphXPx = snap ? DevicePixels.snapX(penXPx / sx, pose) * sx : penXPx;
                g.emitRaw(buf, pose, glyphXPx, baseYPx, sx, sy, color, bounds, layoutScale, stretch);
            }
            // Advance and kerning are in atlas pixels times layoutScale; e.g. an advance of 10 at
            // layoutScale 0.5 moves the pen 5.
            penXPx += g.advance() * layoutScale;
            prev = ch;
        }
    }

    /**
     * Unlike buildVerticesRaw, this ignores layoutScale and snapping, giving logical width at the
     * atlas's own size.
     */
    float width(String text) {
        float w = widthPx(text);
        return w / DevicePixels.perLogicalX();
    }

    private float widthPx(String text) {
        float w = 0f; int prev = -1;
        for (int i = 0; i < text.length(); i++) {
            int ch = text.charAt(i);
            Glyph g = this.glyphs.get(ch);
            if (g == null) continue;
            Map<Integer, Float> kern = this.kernings.get(prev);
            if (kern != null) w += kern.getOrDefault(ch, 0f);
            w += g.advance();
            prev = ch;
        }
        return w;
    }

    @Override public String toString() { return "BitmapFontAtlas{" + this.physicalSize + "px}"; }

    /**
     * Offsets and size are in atlas pixels relative to the pen and the baseline, and the UVs are
     * normalised texture coordinates.
     */
    private record Glyph(float advance, int xoff, int yoff, int w, int h, float u0, float v0, float u1, float v1) {
        boolean renderable() { return this.w > 0 && this.h > 0; }

        void emitRaw(ByteBuffer buf, Matrix3x2f pose, float xPx, float baselineYPx, float sx, float sy, int color, @Nullable OverlayBounds bounds, float layoutScale, @Nullable ContentStretch stretch) {
            // Corners are found in device pixels and divided by sx and sy to get the logical
            // coordinates that writeVertex takes.
            float px0 = (xPx + this.xoff * layoutScale) / sx;
            float py0 = (baselineYPx + this.yoff * layoutScale) / sy;
            float px1 = (xPx + (this.xoff + this.w) * layoutScale) / sx;
            float py1 = (baselineYPx + (this.yoff + this.h) * layoutScale) / sy;

            // Corner order is top-left, bottom-left, bottom-right, top-right.
            MsdfGlyph.writeVertex(buf, pose, px0, py0, this.u0, this.v0, color, bounds, stretch);
            MsdfGlyph.writeVertex(buf, pose, px0, py1, this.u0, this.v1, color, bounds, stretch);
            MsdfGlyph.writeVertex(buf, pose, px1, py1, this.u1, this.v1, color, bounds, stretch);
            MsdfGlyph.writeVertex(buf, pose, px1, py0, this.u1, this.v0, color, bounds, stretch);
        }
    }
}
