package main.walksy.lib.core.render.glass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.gui.WLScreen;
import main.walksy.lib.core.render.ContentStretch;
import main.walksy.lib.core.render.DevicePixels;
import main.walksy.lib.core.render.WLRenderSystem;
import main.walksy.lib.core.render.element.WLRect;
import main.walksy.lib.core.render.glass.api.GlassStyle;
import main.walksy.lib.core.render.gpu.Std140Writer;
import main.walksy.lib.core.render.gpu.WLMapping;
import main.walksy.lib.core.render.gpu.WLUniformBuffer;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2fc;

/**
 * This frame's glass shapes, in device pixels with a bottom-left origin, and their packing into the
 * {@code GlassShapes} block of {@code program/liquid_glass}. Shapes with a fade key fade in when their key first
 * comes and keep drawing, fading out, for a moment after it stops coming.
 */
public final class LiquidGlassUniforms {

    /** Shapes one composite pass holds; {@code MAX_SHAPES} in {@code program/liquid_glass.fsh}. */
    static final int MAX_SHAPES = 32;
    /** vec4s per shape; {@code SHAPE_VEC4S} in {@code program/liquid_glass.fsh}. */
    private static final int SHAPE_VEC4S = 13;
    static final int BLOCK_SIZE = 16 + MAX_SHAPES * SHAPE_VEC4S * 16;
    private static final float FADE_PER_SECOND = 8F;
    private static final float NO_CLIP = 1.0E6F;

    /** One shape: rectangle and clip ({@code x, y, w, h}, or null) in device pixels. */
    record Shape(float x0, float y0, float x1, float y1, float radius, GlassStyle style, float focus,
                 @Nullable int[] clip, boolean top, float fade) {

        int layer() {
            return this.style.getLayer();
        }

        /** The authored blur radius scaled by the appearance page's strength for this layer. */
        int blurRadius() {
            return WalksyLib.getInstance().getAppearancePage().blurRadius(this.style.getBlurRadius(), this.layer());
        }

        Shape withFade(float fade) {
            return new Shape(this.x0, this.y0, this.x1, this.y1, this.radius, this.style, this.focus, this.clip,
                this.top, fade);
        }
    }

    private final List<Shape> shapes = new ArrayList<>();
    private final Map<Long, Float> fades = new HashMap<>();
    private final Map<Long, Shape> lastByKey = new HashMap<>();
    private final Set<Long> shown = new HashSet<>();
    private final Map<Long, Shape> fadingOut = new HashMap<>();

    /** Drops last frame's shapes and steps every fade key in (still coming) or out (gone). */
    public void beginFrame(double deltaSeconds) {
        float step = (float) deltaSeconds * FADE_PER_SECOND;
        this.shapes.clear();
        this.fadingOut.clear();
        for (Iterator<Map.Entry<Long, Float>> it = this.fades.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Long, Float> entry = it.next();
            boolean came = this.shown.contains(entry.getKey());
            float drawn = entry.getValue();
            float level = Math.max(0F, Math.min(1F, drawn + (came ? step : -step)));
            if (level <= 0F && !came) {
                it.remove();
                this.lastByKey.remove(entry.getKey());
                continue;
            }
            entry.setValue(level);
            // Drawn fading out unless add() brings the key back this frame: at first as it was last drawn.
            this.fadingOut.put(entry.getKey(), this.lastByKey.get(entry.getKey()).withFade(came ? drawn : level));
        }
        this.shown.clear();
    }

    /** Vanilla's background blur is only wanted when no glass below the top layer frosts the backdrop itself. */
    public boolean wantsVanillaBlur() {
        for (Shape shape : this.shapes()) {
            if (!shape.top() && shape.blurRadius() > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Queues one shape: the rectangle under {@code pose}, pulled by {@code stretch}, clipped to {@code scissor};
     * {@code radius} is already posed.
     */
    public void add(Matrix3x2fc pose, float x, float y, float width, float height, float radius, GlassStyle style,
                    float focus, @Nullable ContentStretch stretch, @Nullable WLRect scissor, boolean top) {
        int targetHeight = WLRenderSystem.targetHeight();
        int[] clip = scissor == null ? null : DevicePixels.scissorToRenderPass(scissor, targetHeight);
        if (width <= 0F || height <= 0F || scissor != null && clip == null) {
            return;
        }
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int corner = 0; corner < 4; corner++) {
            float cx = (corner & 1) == 0 ? x : x + width;
            float cy = corner < 2 ? y : y + height;
            float px = pose.m00() * cx + pose.m10() * cy + pose.m20();
            float py = pose.m01() * cx + pose.m11() * cy + pose.m21();
            if (stretch != null) {
                float sx = stretch.stretchedX(px, py);
                py = stretch.stretchedY(px, py);
                px = sx;
            }
            minX = Math.min(minX, px);
            maxX = Math.max(maxX, px);
            minY = Math.min(minY, py);
            maxY = Math.max(maxY, py);
        }
        float scaleX = DevicePixels.perLogicalX(), scaleY = DevicePixels.perLogicalY();
        GlassStyle resolved = style.isScaleResolved() ? style : style.scaled(WLScreen.uiScaleFactor());
        float fade = 1F;
        if (resolved.hasFadeKey()) {
            fade = this.fades.computeIfAbsent(resolved.getFadeKey(), key -> 0F);
            this.shown.add(resolved.getFadeKey());
            this.fadingOut.remove(resolved.getFadeKey());
        }
        float half = Math.min(maxX - minX, maxY - minY) * 0.5F;
        Shape shape = new Shape(minX * scaleX, targetHeight - maxY * scaleY, maxX * scaleX,
            targetHeight - minY * scaleY, Math.min(radius, half) * scaleY, resolved, focus, clip, top, fade);
        this.shapes.add(shape);
        if (resolved.hasFadeKey()) {
            this.lastByKey.put(resolved.getFadeKey(), shape);
        }
    }

    /** This frame's shapes, those fading out included. */
    List<Shape> shapes() {
        List<Shape> all = new ArrayList<>(this.shapes);
        all.addAll(this.fadingOut.values());
        return all;
    }

    /**
     * Writes up to {@link #MAX_SHAPES} shapes into one {@code GlassShapes} block. Pixel channels are taken as logical
     * pixels and scaled to device pixels; a negative shadow expand is an outline width already in device pixels.
     */
    static void pack(WLUniformBuffer block, List<Shape> batch) {
        float px = DevicePixels.perLogicalY();
        int targetHeight = WLRenderSystem.targetHeight();
        try (WLMapping map = block.map()) {
            Std140Writer out = map.writer();
            out.putVec4(batch.size(), 0F, 0F, 0F);
            for (Shape shape : batch) {
                GlassStyle s = shape.style();
                int[] clip = shape.clip();
                float expand = s.getShadowExpand();
                out.putVec4(shape.x0(), shape.y0(), shape.x1(), shape.y1());
                if (clip == null) {
                    out.putVec4(-NO_CLIP, -NO_CLIP, NO_CLIP, NO_CLIP);
                } else {
                    out.putVec4(clip[0], clip[1], clip[0] + clip[2], clip[1] + clip[3]);
                }
                out.putVec4(shape.radius(), s.getSmoothing() * targetHeight, s.getOpacity() * shape.fade(), shape.focus());
                putColor(out, s.getTintColor(), s.getTintAlpha());
                putColor(out, s.getShadowColor(), s.getShadowColorAlpha());
                // Offsets point down the screen; the block's y axis points up.
                out.putVec4(expand < 0F ? expand : expand * px, s.getShadowFactor(), s.getShadowOffsetX() * px,
                    -s.getShadowOffsetY() * px);
                out.putVec4(s.getRefStrength(), s.getRefThickness() * px, s.getRefFactor(), s.getRefDispersion());
                out.putVec4(s.getRefFresnelRange() * px, s.getRefFresnelHardness(), s.getRefFresnelFactor(), s.getChroma());
                out.putVec4(s.getGlareRange() * px, s.getGlareHardness(), s.getGlareFactor(), s.getGlareAngleRad());
                out.putVec4(s.getGlareConvergence(), s.getGlareOppositeFactor(), s.getBrightEdge(), s.getInnerShadow());
                putColor(out, s.getEdgeDarkenColor(), s.getEdgeDarken());
                putColor(out, s.getRimLightColor(), s.getRimLightIntensity());
                out.putVec4(s.getToneFloor(), s.getToneCeiling(), s.hasDirectionalGlare() ? 1F : 0F, 0F);
            }
        }
    }

    private static void putColor(Std140Writer out, int rgb, float w) {
        out.putVec4((rgb >> 16 & 0xFF) / 255F, (rgb >> 8 & 0xFF) / 255F, (rgb & 0xFF) / 255F, w);
    }
}
