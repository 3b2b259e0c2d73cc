package main.walksy.lib.core.render.font.msdf;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import main.walksy.lib.core.gui.style.UiStyle;
import main.walksy.lib.core.render.ContentStretch;
import main.walksy.lib.core.render.DevicePixels;
import main.walksy.lib.core.render.OverlayBounds;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.WLRenderSystem;
import main.walksy.lib.core.render.element.WLRect;
import main.walksy.lib.core.render.gpu.WLMapping;
import main.walksy.lib.core.render.gpu.WLUniformBuffer;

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
 * A font read from an OTF/TTF file with STB. A size is the font's height from ascender to
 * descender in GUI units; widths and positions are GUI units too. Unscaled text is drawn from a
 * {@link BitmapFontAtlas} rasterised at the device pixel size, scaled, rotated or stretched text
 * from a signed distance field (one grey channel in RGB, so the MSDF median reads it), and the
 * Minecraft UI style draws the Minecraft glyphs of {@link PixelFont}. Characters the font or its
 * charset lack are skipped.
 */
public final class MsdfFont {
    /**
     * Pairs of inclusive first and last code points. All lie below 0x10000, so each fits in one
     * char and in 16 bits of a kerning key.
     */
    private static final int[] RANGES = {0x20, 0x7E, 0xA0, 0xFF, 0x2010, 0x2027, 0x2030, 0x203A, 0x20AC, 0x20AC,
            0x2122, 0x2122, 0x2190, 0x2193, 0x2212, 0x2212};
    private static final String ELLIPSIS = "…";
    /** Pixel height of the distance field and its reach on either side of an edge. */
    private static final int SDF_PX = 32;
    private static final int SDF_PADDING = 4;
    /**
     * Atlas pixels kept free on each side of a glyph, so neighbouring glyphs sit 2 * GUTTER apart.
     */
    private static final int GUTTER = 1;
    /** Device pixel sizes above this use the distance field even when unscaled. */
    private static final int MAX_BITMAP_PX = 64;

    /**
     * Shared by every font, since its one value depends only on SDF_PADDING.
     */
    @Nullable
    private static WLUniformBuffer paramsUbo;

    /** The font file, kept alive for STB, which reads it in place. */
    private final ByteBuffer data;
    private final STBTTFontinfo info = STBTTFontinfo.create();
    /** Font units to size units. */
    private final float unitScale;
    /** Baseline below the text top, in size units. */
    private final float ascent;
    /**
     * Advance in size units for each code point the font has a glyph for. A missing key means the
     * character is skipped.
     */
    private final Map<Integer, Float> advances = new HashMap<>();
    /** Kerning in size units by pair ({@code prev << 16 | code}), asked of STB once per pair. */
    private final Map<Integer, Float> kernings = new HashMap<>();
    private final String charset;
    /**
     * One bitmap atlas per device pixel size, kept for the font's lifetime.
     */
    private final Map<Integer, BitmapFontAtlas> bitmaps = new HashMap<>();
    /**
     * Null until sdf() first runs; texture is set in the same call.
     */
    @Nullable
    private Map<Integer, MsdfGlyph> glyphs;
    @Nullable
    private DynamicTexture texture;

    private MsdfFont(Identifier otf) {
        try (InputStream in = Minecraft.getInstance().getResourceManager().open(otf)) {
            byte[] bytes = in.readAllBytes();
            // STB reads native memory, so this must be a direct buffer; flip leaves it positioned
            // at the start of the file.
            this.data = BufferUtils.createByteBuffer(bytes.length).put(bytes).flip();
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read font " + otf, e);
        }
        if (!STBTruetype.stbtt_InitFont(this.info, this.data)) {
            throw new IllegalStateException("Not a font: " + otf);
        }
        // Scale for a height of 1, so metrics become fractions of the ascender-to-descender
        // height. Multiplying by a size then gives GUI units.
        this.unitScale = STBTruetype.stbtt_ScaleForPixelHeight(this.info, 1f);
        int[] asc = {0}, desc = {0}, gap = {0};
        STBTruetype.stbtt_GetFontVMetrics(this.info, asc, desc, gap);
        // The line gap is counted above the ascender. With asc 800, desc -200 and gap 100,
        // unitScale is 1/1000 and ascent is 0.9, so size 10 puts the baseline 9 below the top.
        this.ascent = (asc[0] + gap[0]) * this.unitScale;
        StringBuilder chars = new StringBuilder();
        int[] advance = {0}, bearing = {0};
        for (int r = 0; r < RANGES.length; r += 2) {
            for (int code = RANGES[r]; code <= RANGES[r + 1]; code++) {
                // Index 0 is the missing glyph. Such code points stay out of advances and the
                // charset, so they are neither measured nor drawn.
                if (STBTruetype.stbtt_FindGlyphIndex(this.info, code) != 0) {
                    STBTruetype.stbtt_GetCodepointHMetrics(this.info, code, advance, bearing);
                    this.advances.put(code, advance[0] * this.unitScale);
                    chars.append((char) code);
                }
            }
        }
        this.charset = chars.toString();
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Rasterises the bitmap atlas this size is drawn from. */
    public void warm(float size) {
        int px = devicePx(size);
        // Larger sizes get no bitmap, because extract draws them from the distance field.
        if (px <= MAX_BITMAP_PX) {
            bitmap(px);
        }
    }

    /** Builds the distance field that stretched text of every size is drawn from. */
    public void warmStretched(float size) {
        // The size is not used: one field serves all sizes.
        sdf();
    }

    /** Advance width of {@code text} in GUI units, kerning included. */
    public float width(String text, float size) {
        BitmapFontAtlas pixel = pixelAtlas();
        if (pixel != null) {
            return PixelFont.width(pixel, text, size);
        }
        float width = 0f;
        int prev = -1;
        for (int i = 0; i < text.length(); i++) {
            int code = text.charAt(i);
            Float advance = this.advances.get(code);
            // Characters without a glyph leave prev alone, so kerning pairs the neighbours on
            // either side of them, as buildVerticesRaw does.
            if (advance != null) {
                width += advance + kern(prev, code);
                prev = code;
            }
        }
        return width * size;
    }

    /** The text top that puts the baseline at {@code baseline}. */
    public float topForBaseline(float baseline, float size) {
        return baseline - (pixelAtlas() != null ? PixelFont.ascent(size) : this.ascent * size);
    }

    /** True when text is drawn as pixel art (the Minecraft UI style). */
    public boolean pixelated(float size) {
        return pixelAtlas() != null;
    }

    /** The left edge that centres {@code text} on {@code cx}, on a device pixel. */
    public float leftForPixelCenter(float cx, String text, float size) {
        return DevicePixels.snapX(cx - width(text, size) / 2f);
    }

    /** The pixel-art text top that centres the capitals on {@code cy}, on a device pixel. */
    public float topForPixelCenter(float cy, float size) {
        return DevicePixels.snapY(cy - PixelFont.ascent(size) / 2f);
    }

    /** Queues {@code text} with its top-left at {@code (x, top)} under the graphics' pose and scissor. */
    public void extract(WLGraphics2D graphics, String text, float x, float top, float size, int argb) {
        // Copied so the queued text keeps this call's pose even if the graphics' pose changes
        // afterwards.
        Matrix3x2f pose = new Matrix3x2f(graphics.pose());
        WLRect scissor = graphics.scissor();
        BitmapFontAtlas pixel = pixelAtlas();
        if (pixel != null) {
            String shown = PixelFont.normalize(text);
            float scale = PixelFont.layoutScale(size);
            float shadow = PixelFont.shadowOffset(size);
            // The shadow is queued before the text and offset by shadowOffset on both axes.
            BitmapTextRenderQueue.enqueue(pixel, scale, shown, pose, x + shadow, top + shadow,
                    PixelFont.shadowColor(argb), scissor);
            BitmapTextRenderQueue.enqueue(pixel, scale, shown, pose, x, top, argb, scissor);
            return;
        }
        int px = devicePx(size);
        // The bitmap is used only when it maps close to one texel per device pixel: a small size,
        // no stretch and a nearly unscaled pose.
        if (px <= MAX_BITMAP_PX && ContentStretch.current() == null && DevicePixels.isNearlyUnscaled(pose)) {
            // The scale absorbs the rounding in devicePx. Size 9.3 at 2 device pixels per unit
            // gives px 19 and scale 18.6 / 19 ≈ 0.98.
            BitmapTextRenderQueue.enqueue(bitmap(px), size * DevicePixels.perLogicalY() / px, text, pose, x, top, argb, scissor);
        } else {
            MsdfRenderQueue.enqueue(this, text, pose, x, top, size, argb, scissor);
        }
    }

    /** {@code text} cut to {@code maxWidth} with an ellipsis, or unchanged when it fits. */
    public String truncate(String text, float size, float maxWidth) {
        if (width(text, size) <= maxWidth) {
            return text;
        }
        // The trailing space is stripped before the ellipsis. When not even the ellipsis fits, fit
        // gives 0 and the result is the ellipsis alone.
        return text.substring(0, fit(text, ELLIPSIS, size, maxWidth)).stripTrailing() + ELLIPSIS;
    }

    /**
     * {@code text} broken into lines no wider than {@code maxWidth}: at line breaks, between words,
     * and inside words too long for a line.
     */
    public List<String> wrap(String text, float size, float maxWidth) {
        List<String> lines = new ArrayList<>();
        // The -1 limit keeps trailing empty paragraphs, so "a\n" yields the lines "a" and "".
        for (String paragraph : text.split("\n", -1)) {
            String line = "";
            // A run of spaces gives empty words. Inside a line they keep their spaces; at the
            // start of a line they vanish.
            for (String word : paragraph.split(" ")) {
                String joined = line.isEmpty() ? word : line + " " + word;
                // An empty line is never emitted, even when the first word alone is too wide.
                if (!line.isEmpty() && width(joined, size) > maxWidth) {
                    lines.add(line);
                    joined = word;
                }
                // Splitting stops at one character, and Math.max(1, …) takes at least one, so a
                // character wider than maxWidth becomes its own line instead of looping.
                while (joined.length() > 1 && width(joined, size) > maxWidth) {
                    int n = Math.max(1, fit(joined, "", size, maxWidth));
                    lines.add(joined.substring(0, n));
                    joined = joined.substring(n);
                }
                line = joined;
            }
            // Every paragraph ends in a line, even an empty one, so "" yields one empty line.
            lines.add(line);
        }
        return lines;
    }

    /** The longest prefix length of {@code text} that fits {@code maxWidth} with {@code suffix} after it. */
    private int fit(String text, String suffix, float size, float maxWidth) {
        // Binary search over prefix lengths, treating width as growing with length. mid rounds up
        // so lo = mid always narrows the range. For "abcd" where two characters fit: mid 2 fits,
        // mid 3 doesn't, giving 2. Returns 0 when no prefix fits.
        int lo = 0;
        int hi = text.length();
        while (lo < hi) {
            int mid = (lo + hi + 1) >>> 1;
            if (width(text.substring(0, mid) + suffix, size) <= maxWidth) {
                lo = mid;
            } else {
                hi = mid - 1;
            }
        }
        return lo;
    }

    /**
     * Counts exactly the glyphs that buildVerticesRaw writes a quad for: present and renderable.
     */
    int countRenderable(String text) {
        Map<Integer, MsdfGlyph> glyphs = sdf();
        int n = 0;
        for (int i = 0; i < text.length(); i++) {
            MsdfGlyph glyph = glyphs.get((int) text.charAt(i));
            if (glyph != null && glyph.isRenderable()) {
                n++;
            }
        }
        return n;
    }

    /** Writes one quad per renderable glyph of {@code text}, whose top-left is at {@code (x, y)}. */
    void buildVerticesRaw(ByteBuffer buf, Matrix3x2f pose, String text, float size, float x, float y, int argb,
                          @Nullable OverlayBounds bounds, @Nullable ContentStretch stretch) {
        Map<Integer, MsdfGlyph> glyphs = sdf();
        float pen = x;
        float baseline = y + this.ascent * size;
        int prev = -1;
        for (int i = 0; i < text.length(); i++) {
            int code = text.charAt(i);
            MsdfGlyph glyph = glyphs.get(code);
            if (glyph == null) {
                continue;
            }
            // Kerning applies before non-renderable glyphs too, keeping the pen in step with
            // width().
            pen += kern(prev, code) * size;
            // Both branches advance the pen; for a drawn glyph the step is whatever emitRaw
            // returns.
            pen += glyph.isRenderable()
                    ? glyph.emitRaw(buf, pose, size, pen, baseline, argb, bounds, stretch)
                    : glyph.getAdvance() * size;
            prev = code;
        }
    }

    /** The distance field parameters: its range in atlas pixels, as {@code float PxRange}. */
    WLUniformBuffer getParamsUbo() {
        if (paramsUbo == null) {
            paramsUbo = WLRenderSystem.uniformBuffer("walksylib msdf params", 16);
            try (WLMapping mapping = paramsUbo.map()) {
                // stbtt_GetCodepointSDF below uses 128 at the edge and 128 / SDF_PADDING = 32 per
                // pixel. The values therefore span SDF_PADDING pixels on each side, a range of 8.
                mapping.writer().putFloat(2 * SDF_PADDING);
            }
        }
        return paramsUbo;
    }

    AbstractTexture getTexture() {
        sdf();
        return this.texture;
    }

    private float kern(int prev, int code) {
        // prev < 0 marks the first character. Both codes fit 16 bits, so the key is unique per
        // pair.
        return prev < 0 ? 0f : this.kernings.computeIfAbsent(prev << 16 | code,
                pair -> STBTruetype.stbtt_GetCodepointKernAdvance(this.info, prev, code) * this.unitScale);
    }

    private static int devicePx(float size) {
        // At least 1, so tiny sizes still get a usable atlas. Size 9 at 2 device pixels per unit
        // gives 18.
        return Math.max(1, Math.round(size * DevicePixels.perLogicalY()));
    }

    @Nullable
    private static BitmapFontAtlas pixelAtlas() {
        return UiStyle.minecraft() ? PixelFont.atlas() : null;
    }

    private BitmapFontAtlas bitmap(int px) {
        return this.bitmaps.computeIfAbsent(px, p -> BitmapFontAtlas.create(this.info, this.charset, p));
    }

    /** The distance-field glyphs, rasterised by STB and packed into one texture on first use. */
    private Map<Integer, MsdfGlyph> sdf() {
        if (this.glyphs != null) {
            return this.glyphs;
        }
        float scale = STBTruetype.stbtt_ScaleForPixelHeight(this.info, SDF_PX);
        List<GlyphBitmap> bitmaps = new ArrayList<>();
        int[] w = {0}, h = {0}, xoff = {0}, yoff = {0};
        for (int i = 0; i < this.charset.length(); i++) {
            int code = this.charset.charAt(i);
            ByteBuffer pixels = STBTruetype.stbtt_GetCodepointSDF(this.info, scale, code, SDF_PADDING, (byte) 128,
                    128f / SDF_PADDING, w, h, xoff, yoff);
            // Glyphs without an SDF still get a zero-sized entry, so bitmaps and packed keep the
            // same indexes.
            bitmaps.add(pixels == null
                    ? new GlyphBitmap(code, null, 0, 0, 0, 0)
                    : new GlyphBitmap(code, pixels, w[0], h[0], xoff[0], yoff[0]));
        }
        // Starts at 256 and doubles until everything fits, so the atlas is always a power-of-two
        // square.
        int size = 256;
        List<PackPos> packed;
        while ((packed = pack(bitmaps, size)) == null) {
            size *= 2;
        }
        NativeImage image = new NativeImage(NativeImage.Format.RGBA, size, size, true);
        Map<Integer, MsdfGlyph> glyphs = new HashMap<>();
        for (int i = 0; i < bitmaps.size(); i++) {
            GlyphBitmap bm = bitmaps.get(i);
            PackPos pos = packed.get(i);
            if (bm.pixels() != null) {
                AtlasGlyphWriter.writeGrayscaleGlyphWithGutter(image, bm.pixels(), pos.u0(), pos.v0(), bm.w(), bm.h(), GUTTER);
                // The SDF memory is allocated by STB and freed right after it is copied into the
                // image.
                STBTruetype.stbtt_FreeSDF(bm.pixels());
            }
            // Plane bounds in size units with y flipped up; they include the padding. xoff -4,
            // yoff -28, w 20, h 36 give left -0.125, top 0.875, right 0.5, bottom -0.25. advances
            // has every charset code.
            glyphs.put(bm.code(), MsdfGlyph.fromRaw(bm.code(), this.advances.get(bm.code()),
                    bm.xoff() / (float) SDF_PX, -bm.yoff() / (float) SDF_PX,
                    (bm.xoff() + bm.w()) / (float) SDF_PX, -(bm.yoff() + bm.h()) / (float) SDF_PX,
                    pos.u0(), pos.v0(), pos.u0() + bm.w(), pos.v0() + bm.h(), size, size));
        }
        this.texture = new DynamicTexture(image::toString, image);
        Minecraft.getInstance().getTextureManager().register(
                Identifier.fromNamespaceAndPath("walksylib", "msdf_font_atlas/" + System.identityHashCode(this)), this.texture);
        // Set last, after texture, so getTexture never finds glyphs built with no texture.
        this.glyphs = glyphs;
        return glyphs;
    }

    /** Shelf-packs the glyphs with a gutter around each; null when they don't fit a {@code size} square. */
    @Nullable
    private static List<PackPos> pack(List<GlyphBitmap> bitmaps, int size) {
        List<PackPos> packed = new ArrayList<>();
        int x = GUTTER;
        int y = GUTTER;
        int rowHeight = 0;
        for (GlyphBitmap bm : bitmaps) {
            // Starts a new row when the glyph plus its right gutter would pass the edge.
            if (x + bm.w() + GUTTER > size) {
                x = GUTTER;
                // Rows are 2 * GUTTER apart: the bottom gutter of one row plus the top gutter of
                // the next.
                y += rowHeight + 2 * GUTTER;
                rowHeight = 0;
            }
            if (y + bm.h() + GUTTER > size) {
                return null;
            }
            packed.add(new PackPos(x, y));
            x += bm.w() + 2 * GUTTER;
            rowHeight = Math.max(rowHeight, bm.h());
        }
        return packed;
    }

    public static final class Builder {
        private Identifier otf;

        private Builder() {}

        public Builder otf(Identifier otf) {
            this.otf = otf;
            return this;
        }

        public MsdfFont build() {
            return new MsdfFont(this.otf);
        }
    }
}
