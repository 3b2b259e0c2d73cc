/*
 * Draws an animated glass highlight behind a mod list entry. It fades in while the entry is
 * hovered or selected and fades out otherwise. highlightRect derives the padded rectangle from the
 * entry's edges, with a minimum size based on the icon size for the current list mode. Each frame,
 * extract eases a per-instance opacity toward its target and, while the highlight is visible,
 * draws glass with a copy of STYLE at that opacity.
 */
package main.walksy.lib.core.render;

import com.terraformersmc.modmenu.config.ModMenuConfig;
import com.terraformersmc.modmenu.gui.widget.ModListWidget;
import com.terraformersmc.modmenu.util.mod.Mod;

import java.awt.Color;

import main.walksy.lib.core.gui.liquid.LiquidRect;
import main.walksy.lib.core.render.glass.api.GlassStyle;

public final class ModListEntryContentExtractor {
    /**
     * Shared base style. extract copies it before setting opacity rather than changing this shared
     * instance.
     */
    public static final GlassStyle STYLE = new GlassStyle()
        .layer(0)
        .blurRadius(0)
        .tint(0xFFFFFF, 0.05f)
        .refractionStrength(2f)
        .refractionThickness(9f)
        .refractionFactor(3f)
        .refractionDispersion(3f)
        .edgeDarken(Color.WHITE.getRGB(), 2f)
        .shadow(22f, 0.16f, 0f, 4f)
        .shadowColor(0, 0.5f)
        .nativePixels();

    private static final int FULL_ICON_SIZE = 32;
    private static final int COMPACT_ICON_SIZE = 19;
    private static final int ICON_PADDING = 4;
    public static final float CORNER_RADIUS = 6f;

    public ModListEntryContentExtractor(Mod mod, ModListWidget list) {
    }

    private static int iconSize() {
        return ModMenuConfig.COMPACT_LIST.getValue() ? COMPACT_ICON_SIZE : FULL_ICON_SIZE;
    }

    public static LiquidRect highlightRect(int left, int contentTop, int right, int bottom) {
        int x = left - ICON_PADDING;
        int y = contentTop - ICON_PADDING;

        // In compact mode this is 19 + 8 = 27, so the highlight is at least 27 by 27 before the
        // inset applied at return.
        int collapsedSize = iconSize() + (ICON_PADDING * 2);
        int w = Math.max(collapsedSize, right - x);
        int h = Math.max(collapsedSize, bottom - y);

        // Shifts the top down by 2 and shrinks the height by 4. For example, full mode with left
        // 10, contentTop 20, right 200 and bottom 40 gives x 6, y 16, w 194 and h max(40, 24) =
        // 40, returned as (6, 18, 194, 36).
        return new LiquidRect(x, y + 2, w, h - 4, CORNER_RADIUS);
    }

    /**
     * On the first extract, opacity snaps to its target, so an entry that is already selected when
     * first drawn does not fade in.
     */
    private float opacity = 0f;
    private boolean settled = false;

    public void extract(
        WLGraphics2D drawContext,
        int left,
        int contentTop,
        int right,
        int bottom,
        boolean hovered,
        boolean selected,
        float delta
    ) {
        float target = selected || hovered ? 1f : 0f;

        if (!settled) {
            settled = true;
            opacity = target;
        } else {
            // dt is capped at 0.05 s, so even a long frame gap moves opacity at most about 51% of
            // the way, since 1 - e^(-0.05/0.07) ≈ 0.51.
            double dt = Math.min(0.05, WLRenderSystem.frameDeltaSeconds());
            opacity = smoothToward(opacity, target, dt, 0.07f);
        }

        if (opacity <= 0.001f) {
            return;
        }

        LiquidRect r = highlightRect(left, contentTop, right, bottom);

        drawContext.glass()
            .dimensions(Math.round(r.x()), Math.round(r.y()), Math.round(r.w()), Math.round(r.h()))
            .cornerRadius(r.cornerRadius())
            .style(STYLE.copy().opacity(opacity))
            .extract();
    }

    private static float smoothToward(float current, float target, double dt, float tau) {
        // A tau near zero would divide by almost nothing, so the value jumps straight to target.
        if (tau <= 1.0e-5f) {
            return target;
        }

        // Exponential smoothing: a is the fraction of the remaining gap covered in dt. A negative
        // dt is clamped to 0, which leaves the value unchanged.
        float a = (float) (1.0 - Math.exp(-Math.max(0.0, dt) / tau));
        float v = current + (target - current) * a;

        // Snaps to target within 1e-4, so opacity ends at exactly 0 or 1 instead of creeping
        // toward it.
        return Math.abs(v - target) < 1.0e-4f ? target : v;
    }
}
