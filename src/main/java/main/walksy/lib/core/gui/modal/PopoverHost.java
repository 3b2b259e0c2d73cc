package main.walksy.lib.core.gui.modal;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.Window;

import main.walksy.lib.core.gui.WLScreen;
import main.walksy.lib.core.gui.liquid.LiquidMorph;
import main.walksy.lib.core.gui.liquid.LiquidRect;
import main.walksy.lib.core.gui.style.PopoverStyle;
import main.walksy.lib.core.gui.style.Theme;
import main.walksy.lib.core.gui.widget.ResetButton;
import main.walksy.lib.core.gui.widget.WLButton;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.WLRenderSystem;
import main.walksy.lib.core.render.glass.api.GlassStyle;

import net.minecraft.client.Minecraft;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

/**
 * Shows one floating panel at a time on its glass layer: a {@link PopoverContent} opened out of an
 * anchor rectangle with a {@link LiquidMorph}, placed beside the anchor, centred on the screen or at a
 * point, and collapsed back into the anchor when closed.
 *
 * <p>While a popover is open the host takes the screen's input: clicks inside the panel go to the
 * content, a click outside closes it, and keys go to the content first, Escape closing it when the
 * content doesn't take it. Popovers nest: a content may hold a host of its own on a higher layer, and
 * closing a host first closes every open host above its layer.
 *
 * <p>The statics answer for all the open hosts at once.
 */
public final class PopoverHost {
    private static final float GAP = 6f;
    private static final float MARGIN = 8f;
    private static final float CORNER_RADIUS = 14f;
    private static final int SURFACE_BLUR = 10;
    private static final int KEY_ESCAPE = 41;

    /** Hosts with an open popover, in opening order. */
    private static final List<PopoverHost> OPEN = new ArrayList<>();

    private final int layer;
    @Nullable
    private Popover open;
    /** Closed popovers still collapsing into their anchors. */
    private final List<Popover> closing = new ArrayList<>();

    /** @param layer the glass layer of the panels; popovers start at 30 */
    public PopoverHost(int layer) {
        this.layer = layer;
    }

    public static boolean anyOpen() {
        return !OPEN.isEmpty();
    }

    /** Whether an open panel is under the point. */
    public static boolean anyPanelContains(double x, double y) {
        // Every host in OPEN has a non-null open, because show adds the host after setting it and
        // close removes it right after clearing it.
        for (PopoverHost host : OPEN) {
            if (host.open.contains(x, y)) return true;
        }
        return false;
    }

    /** Whether an open panel on a layer above {@code layer} covers part of the rectangle, as drawn this frame. */
    public static boolean anyPanelIntersects(float x0, float y0, float x1, float y1, int layer) {
        for (PopoverHost host : OPEN) {
            // Only strictly higher layers count, so a host never counts its own panel or those
            // below it.
            if (host.layer <= layer) continue;
            LiquidRect r = host.open.morph.current();
            // This is a half-open overlap test: rectangles that only share an edge do not
            // intersect.
            if (x0 < r.x() + r.w() && x1 > r.x() && y0 < r.y() + r.h() && y1 > r.y()) return true;
        }
        return false;
    }

    /** A new copy of the popover surface glass, unscaled and without a layer. */
    public static GlassStyle surfaceStyle() {
        Theme theme = Theme.get();
        return WLButton.panelLens(new GlassStyle())
                .blurRadius(SURFACE_BLUR)
                .tint(theme.menuTint(), theme.menuTintAlpha())
                .toneRange(theme.toneFloor(), theme.toneCeiling())
                .chroma(theme.chroma())
                .innerShadow(theme.innerShadow())
                .rimLight(theme.rimLightColor(), theme.rimLightPanel())
                .edgeDarken(theme.edgeDarkenColor(), theme.edgeDarken())
                .shadow(theme.popoverShadowExpand(), theme.popoverShadowFactor(), 0f, theme.popoverShadowOffsetY())
                .shadowColor(theme.shadowColor(), theme.popoverShadowAlpha());
    }

    /** Opens the content beside the anchor: below it, or above when there's no room below. */
    public void open(LiquidRect anchor, PopoverContent content) {
        show(new Popover(content, anchor, false, Float.NaN, Float.NaN));
    }

    /** Opens the content centred on the screen, morphing out of the anchor. */
    public void openCentered(LiquidRect anchor, PopoverContent content) {
        show(new Popover(content, anchor, true, Float.NaN, Float.NaN));
    }

    /** Opens the content with its top left corner at the point, morphing out of the anchor. */
    public void openAt(LiquidRect anchor, float x, float y, PopoverContent content) {
        show(new Popover(content, anchor, false, x, y));
    }

    private void show(Popover popover) {
        // Closing first lets a new popover replace the open one: the old one collapses, its
        // onClosed runs, hosts above this layer close, and this host is not in OPEN twice.
        close();
        this.open = popover;
        OPEN.add(this);
        popover.morph.open(popover.anchor, popover.panel(), true);
    }

    /** Closes the open popover, after every open host above this one, and runs its {@link PopoverContent#onClosed}. */
    public void close() {
        if (this.open == null) return;
        // The copy is needed because each close removes its host from OPEN. Each of those hosts
        // also closes the ones above it before itself.
        for (PopoverHost host : List.copyOf(OPEN)) {
            if (host.layer > this.layer) host.close();
        }
        Popover popover = this.open;
        // Clearing open and leaving OPEN before onClosed means a content that calls close from
        // onClosed returns at the null check. A content that opens a new popover there finds this
        // host already closed.
        this.open = null;
        OPEN.remove(this);
        popover.morph.close();
        this.closing.add(popover);
        popover.content.onClosed();
    }

    public boolean isOpen() {
        return this.open != null;
    }

    public boolean containsPoint(int x, int y) {
        return this.open != null && this.open.contains(x, y);
    }

    /** Draws the open popover and the ones still collapsing, stepping their morphs by the frame's ticks. */
    public void extract(WLGraphics2D graphics, int mouseX, int mouseY) {
        float delta = WLRenderSystem.frameDeltaTicks();
        // Finished morphs are dropped before drawing, so a fully collapsed popover is never drawn
        // again.
        this.closing.removeIf(popover -> {
            popover.morph.update(delta);
            return popover.morph.isDone();
        });
        // The copy is needed because drawing can close this host, which adds to closing during the
        // loop.
        for (Popover popover : List.copyOf(this.closing)) {
            popover.extract(graphics, mouseX, mouseY, delta);
        }
        Popover popover = this.open;
        if (popover == null) return;
        // Relayout comes before the update, so a changed content size or screen size retargets the
        // morph before this frame's step.
        popover.relayout();
        popover.morph.update(delta);
        popover.extract(graphics, mouseX, mouseY, delta);
    }

    /** Passes a click inside the panel (or inside a popover nested above it) to the content; a click elsewhere closes it. */
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        Popover popover = this.open;
        if (popover == null) return false;
        // Clicks on a panel nested above also count as inside, so using a child popover does not
        // close this one. The click still reaches this content.
        if (owns(popover, event.x(), event.y())) {
            popover.content.mouseClicked(event, doubleClick, popover.x, popover.y, popover.w, popover.h);
        } else {
            close();
        }
        // A click outside is used up by closing, so the screen below never sees it.
        return true;
    }

    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        Popover popover = this.open;
        return popover != null
                && popover.content.mouseDragged(event, dragX, dragY, popover.x, popover.y, popover.w, popover.h);
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        // Release is not limited to the panel, so a drag that ends outside still lets go.
        Popover popover = this.open;
        return popover != null && popover.content.mouseReleased(event);
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        Popover popover = this.open;
        return popover != null && owns(popover, mouseX, mouseY) && popover.content.mouseScrolled(
                mouseX, mouseY, scrollX, scrollY, popover.x, popover.y, popover.w, popover.h);
    }

    public boolean keyPressed(KeyEvent event) {
        Popover popover = this.open;
        if (popover == null) return false;
        // The content gets the key first, so it can use Escape itself, for example to leave a
        // field, without closing the popover.
        if (popover.content.keyPressed(event)) return true;
        if (event.key() != KEY_ESCAPE) return false;
        close();
        return true;
    }

    public boolean charTyped(CharacterEvent event) {
        Popover popover = this.open;
        return popover != null && popover.content.charTyped(event);
    }

    private boolean owns(Popover popover, double x, double y) {
        if (popover.contains(x, y)) return true;
        for (PopoverHost host : OPEN) {
            if (host.layer > this.layer && host.open.contains(x, y)) return true;
        }
        return false;
    }

    private final class Popover {
        private final PopoverContent content;
        private final LiquidRect anchor;
        private final boolean centered;
        /** The requested top left corner, NaN unless opened at a point. */
        private final float atX;
        private final float atY;
        private final LiquidMorph morph;
        private int x;
        private int y;
        private int w;
        private int h;

        private Popover(PopoverContent content, LiquidRect anchor, boolean centered, float atX, float atY) {
            this.content = content;
            this.anchor = anchor;
            this.centered = centered;
            this.atX = atX;
            this.atY = atY;
            // The morph must exist and place must have run before show opens it toward panel().
            this.morph = new LiquidMorph().bridged(content.bridged());
            place();
        }

        private LiquidRect panel() {
            // The corner radius follows the UI scale, like the margin and gap in place.
            return new LiquidRect(this.x, this.y, this.w, this.h, CORNER_RADIUS * WLScreen.uiScaleFactor());
        }

        private boolean contains(double px, double py) {
            return px >= this.x && px < this.x + this.w && py >= this.y && py < this.y + this.h;
        }

        /** Sizes the panel to the content and places it inside the screen. */
        private void place() {
            Window window = Minecraft.getInstance().getWindow();
            int screenW = window.getGuiScaledWidth();
            int screenH = window.getGuiScaledHeight();
            float s = WLScreen.uiScaleFactor();
            float margin = MARGIN * s;
            // Size is capped to the screen less both margins and never drops below 1. With screenW
            // 320, scale 1 and a preferred width of 400, w is 304.
            this.w = Math.max(1, Math.min(this.content.preferredWidth(), Math.round(screenW - 2f * margin)));
            this.h = Math.max(1, Math.min(this.content.preferredHeight(), Math.round(screenH - 2f * margin)));
            float px;
            float py;
            if (this.centered) {
                px = (screenW - this.w) / 2f;
                py = (screenH - this.h) / 2f;
            } else if (!Float.isNaN(this.atX)) {
                px = this.atX;
                py = this.atY;
            } else {
                px = this.anchor.centerX() - this.w / 2f;
                // When the panel is placed beside the anchor it is centred on it horizontally. It
                // is placed below the anchor, or on the anchor's top when the content grows from
                // the top.
                py = this.content.growFromTop() ? this.anchor.y() : this.anchor.y() + this.anchor.h() + GAP * s;
                // When the panel runs past the bottom margin it flips above the anchor. If that
                // overflows the top, the clamp below pulls it back.
                if (py + this.h > screenH - margin) py = this.anchor.y() - GAP * s - this.h;
            }
            // The max keeps the upper bound from going below the margin on tiny screens, which
            // pins the panel to the left margin. With screenW 320, margin 8, w 100 and px 250, x
            // becomes 212.
            this.x = Math.round(Mth.clamp(px, margin, Math.max(margin, screenW - margin - this.w)));
            this.y = Math.round(Mth.clamp(py, margin, Math.max(margin, screenH - margin - this.h)));
        }

        /** Follows a content whose size changed, or a resized screen. */
        private void relayout() {
            int ox = this.x, oy = this.y, ow = this.w, oh = this.h;
            place();
            // The morph is retargeted only when the rectangle actually changed.
            if (ox != this.x || oy != this.y || ow != this.w || oh != this.h) this.morph.retarget(panel());
        }

        private void extract(WLGraphics2D graphics, int mouseX, int mouseY, float delta) {
            float value = this.morph.value();
            GlassStyle origin = this.content.originStyle();
            // With no origin glass the panel uses the surface glass. Otherwise it keeps the origin
            // glass, or blends from it to the surface glass as the morph value rises.
            GlassStyle style = origin == null ? surface()
                    : this.content.keepsOriginStyle() ? origin : GlassStyle.lerp(origin, surface(), value);
            this.morph.emit(graphics, style, PopoverHost.this.layer);

            // The trigger's own look fades out as the glass leaves the anchor.
            if (PopoverHost.this.open == this && this.content.hasTriggerHandoff()) {
                // Handoff falls with how far the glass has left the anchor. A deviation of 15 on
                // an anchor size of 30 gives 0.5. The max(1, …) guards against a zero anchor size.
                float handoff = 1f - Mth.clamp(this.morph.anchorDeviation() / Math.max(1f, this.morph.anchorSize()), 0f, 1f);
                ResetButton.lift(true, PopoverHost.this.layer, () -> this.content.extractTriggerHandoff(graphics, handoff));
            }
            // A nearly collapsed panel draws its glass but not its content.
            if (value <= 0.001f) return;

            // The content shows only where the glass has reached.
            LiquidRect shape = this.morph.current();
            // Floor and ceil widen the scissor to whole pixels, so no fractional edge of the glass
            // clips the content.
            graphics.enableScissor((int) Math.floor(shape.x()), (int) Math.floor(shape.y()),
                    (int) Math.ceil(shape.x() + shape.w()), (int) Math.ceil(shape.y() + shape.h()));
            // The finally keeps the scissor from leaking into later drawing if the content throws.
            try {
                ResetButton.lift(true, PopoverHost.this.layer, () -> this.content.extract(graphics,
                        this.x, this.y, this.w, this.h, mouseX, mouseY, delta, value));
            } finally {
                graphics.disableScissor();
            }
        }

        /** The surface glass with the content's lens strength and bloom. */
        private GlassStyle surface() {
            GlassStyle surface = surfaceStyle();
            surface.refractionThickness(surface.getRefThickness() * this.content.lensScale());
            int bloom = this.content.bloomColor();
            // Bloom is ARGB: the low 24 bits are the colour and the top byte is alpha. The
            // unsigned shift keeps an alpha of 0xFF positive, so 0x80FF0000 gives red at 128/255.
            if (bloom != 0) surface.shadowColor(bloom & 0xFFFFFF, (bloom >>> 24) / 255f);
            // Scaling comes last, so the lens and bloom changes are scaled with the rest of the
            // style.
            return surface.scaled(WLScreen.uiScaleFactor());
        }
    }

    /**
     * What a popover shows. The host hands every call the panel rectangle; {@code delta} is in ticks and
     * {@code reveal} runs 0..1 as the panel opens and back as it closes.
     */
    public interface PopoverContent {
        int preferredWidth();

        int preferredHeight();

        /** The glass the morph starts from, usually the trigger's; {@code null} starts from the surface glass. */
        @Nullable
        GlassStyle originStyle();

        void extract(WLGraphics2D graphics, int panelX, int panelY, int panelW, int panelH,
                     int mouseX, int mouseY, float delta, float reveal);

        default PopoverStyle style() {
            return PopoverStyle.getDefault();
        }

        /** Runs once when the popover is closed, by the host or by the content itself. */
        default void onClosed() {
        }

        default boolean mouseClicked(MouseButtonEvent event, boolean doubleClick,
                                     int panelX, int panelY, int panelW, int panelH) {
            return false;
        }

        default boolean mouseReleased(MouseButtonEvent event) {
            return false;
        }

        default boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY,
                                     int panelX, int panelY, int panelW, int panelH) {
            return false;
        }

        default boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY,
                                      int panelX, int panelY, int panelW, int panelH) {
            return false;
        }

        default boolean keyPressed(KeyEvent event) {
            return false;
        }

        default boolean charTyped(CharacterEvent event) {
            return false;
        }

        /** Whether the host should draw the trigger's look through {@link #extractTriggerHandoff} while the panel leaves it. */
        default boolean hasTriggerHandoff() {
            return false;
        }

        /** Draws the trigger at {@code handoff}, 1 while the glass sits on the anchor and 0 once it has left. */
        default void extractTriggerHandoff(WLGraphics2D graphics, float handoff) {
        }

        /** Keep the origin glass for the panel instead of turning into the surface glass. */
        default boolean keepsOriginStyle() {
            return false;
        }

        /** Whether a liquid bridge joins the anchor and the panel while it opens. */
        default boolean bridged() {
            return true;
        }

        /** Place the panel with its top on the anchor's top instead of below the anchor. */
        default boolean growFromTop() {
            return false;
        }

        /** ARGB glow around the panel; 0 for the usual shadow. */
        default int bloomColor() {
            return 0;
        }

        /** Scales the surface glass's refraction. */
        default float lensScale() {
            return 1f;
        }
    }
}
