package main.walksy.lib.core.render;

import java.util.List;

import main.walksy.lib.core.gui.style.MinecraftSurface;
import main.walksy.lib.core.render.element.CheckerCircleRenderState;
import main.walksy.lib.core.render.element.RoundedBlitRenderState;
import main.walksy.lib.core.render.element.RoundedGradientRectangleState;
import main.walksy.lib.core.render.element.StretchedBlitRenderState;
import main.walksy.lib.core.render.element.WLBlitRenderState;
import main.walksy.lib.core.render.element.WLColoredRectangleRenderState;
import main.walksy.lib.core.render.element.WLElement;
import main.walksy.lib.core.render.element.WLElementKind;
import main.walksy.lib.core.render.element.WLRect;
import main.walksy.lib.core.render.glass.api.GlassStyle;
import main.walksy.lib.core.render.gpu.WLTexture;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;

/**
 * The 2D drawing facade. Each primitive becomes a {@link WLElement} under the current pose and scissor, which goes to
 * the active content stratum (top, dev, popover, then row) or, when none is active, into vanilla's GUI render state.
 * Glass shapes are queued for the liquid-glass compositor.
 */
public final class WLGraphics2D {

    /** Where elements go instead while {@link #capture} runs. */
    @Nullable
    private static List<WLElement> captured;

    private final GuiContext context;

    /**
     * Only this package creates one, around a GuiContext.
     */
    WLGraphics2D(GuiContext context) {
        this.context = context;
    }

    /** Collects the elements drawn during {@code body} into {@code out} instead of drawing them. */
    public static void capture(List<WLElement> out, Runnable body) {
        // The previous list is restored in finally, so captures nest, and an exception in body
        // cannot leave later drawing captured.
        List<WLElement> previous = captured;
        captured = out;
        try {
            body.run();
        } finally {
            captured = previous;
        }
    }

    public GuiContext context() {
        return this.context;
    }

    public Matrix3x2fStack pose() {
        return this.context.pose();
    }

    @Nullable
    public WLRect scissor() {
        return this.context.scissor();
    }

    public void enableScissor(int x0, int y0, int x1, int y1) {
        this.context.enableScissor(x0, y0, x1, y1);
    }

    /** A scissor rounded inward to whole units, so it never reaches past the given rectangle. */
    public void enableScissorWithin(float x0, float y0, float x1, float y1) {
        // e.g. (1.2, 1.8, 10.7, 20.0) becomes (2, 2, 10, 20), always inside or on the float
        // rectangle.
        this.context.enableScissor(Mth.ceil(x0), Mth.ceil(y0), Mth.floor(x1), Mth.floor(y1));
    }

    public void disableScissor() {
        this.context.disableScissor();
    }

    public int guiWidth() {
        return this.context.guiWidth();
    }

    public int guiHeight() {
        return this.context.guiHeight();
    }

    /** A flat rectangle; a non-null {@code bottomArgb} makes it a vertical gradient down to that colour. */
    public void fill(float x0, float y0, float x1, float y1, int argb, @Nullable Integer bottomArgb) {
        // A null bottom colour becomes argb, so a flat fill is a gradient whose two ends are
        // equal.
        this.submit(new WLColoredRectangleRenderState(this.posed(), x0, y0, x1, y1, argb,
            bottomArgb == null ? argb : bottomArgb, this.scissor()));
    }

    public void fillRoundedGradient(float x0, float y0, float x1, float y1, int colTL, int colTR, int colBR, int colBL,
                                    float radius) {
        this.submit(new RoundedGradientRectangleState(this.posed(), x0, y0, x1, y1, colTL, colTR, colBR, colBL, radius,
            this.scissor()));
    }

    public void fillCheckerCircle(float cx, float cy, float radius, float alpha, boolean flip) {
        this.submit(new CheckerCircleRenderState(this.posed(), cx, cy, radius, alpha, flip, this.scissor()));
    }

    /** Draws the {@code uWidth x vHeight} texel region at ({@code u},{@code v}) of a texture over {@code width x height}. */
    public void blit(Identifier texture, float x, float y, float u, float v, float width, float height, int uWidth,
                     int vHeight, int textureWidth, int textureHeight, int argb) {
        // Texel coordinates to UV: u 16 with uWidth 32 on a 256-wide texture gives u0 = 16/256 =
        // 0.0625 and u1 = 48/256 = 0.1875.
        this.blitUv(texture, x, y, width, height, u / textureWidth, v / textureHeight, (u + uWidth) / textureWidth,
            (v + vHeight) / textureHeight, argb);
    }

    /** Draws the UV rectangle of a texture; stretched with the current {@link ContentStretch} when one is set. */
    public void blitUv(Identifier texture, float x, float y, float width, float height, float u0, float v0, float u1,
                       float v1, int argb) {
        WLTexture wrapped = this.context.texture(texture);
        ContentStretch stretch = ContentStretch.current();
        // The stretch is read when the element is built, so it follows the ContentStretch current
        // at this call.
        this.submit(stretch == null
            ? new WLBlitRenderState(WLElementKind.TEXTURED, wrapped, this.posed(), x, y, x + width, y + height,
                u0, u1, v0, v1, argb, this.scissor())
            : new StretchedBlitRenderState(WLElementKind.TEXTURED, wrapped, this.posed(), x, y, x + width, y + height,
                u0, u1, v0, v1, argb, stretch, this.scissor()));
    }

    /**
     * {@link #blit} with rounded corners: smooth shader-rounded corners in a stratum, triangle fans on the vanilla path
     * (whose textured pipeline can't read the corner coordinates).
     */
    public void blitRounded(Identifier texture, float x, float y, float u, float v, float width, float height,
                            int uWidth, int vHeight, int textureWidth, int textureHeight, int argb, float radius) {
        ContentStratum strata = WLRenderSystem.contentStratum();
        // Any of the four strata counts, the same ones submit routes to. Outside them, the corners
        // fall back to the vanilla textured kind.
        boolean stratum = strata.isTopActive() || strata.isDevActive() || strata.isPopoverActive() || strata.isActive();
        this.submit(new RoundedBlitRenderState(stratum ? WLElementKind.ROUNDED_TEXTURED : WLElementKind.TEXTURED,
            this.context.texture(texture), this.posed(), x, y, x + width, y + height,
            u / textureWidth, (u + uWidth) / textureWidth, v / textureHeight, (v + vHeight) / textureHeight,
            argb, radius, ContentStretch.current(), this.scissor()));
    }

    /** A sprite of the GUI atlas, through vanilla. */
    public void blitSprite(Identifier sprite, int x, int y, int width, int height) {
        this.context.blitSprite(sprite, x, y, width, height);
    }

    /** @throws IllegalArgumentException when {@code atlas} is not a texture atlas */
    public TextureAtlasSprite getSprite(Identifier atlas, Identifier texture) {
        return this.context.sprite(atlas, texture);
    }

    public void item(ItemStack stack, int x, int y) {
        this.context.item(stack, x, y);
    }

    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
        this.context.itemDecorations(font, stack, x, y);
    }

    public void widget(AbstractWidget widget, int mouseX, int mouseY, float delta) {
        this.context.widget(widget, mouseX, mouseY, delta);
    }

    /** Routes an element to the capture list, the active stratum, or vanilla's render state. */
    public void submit(WLElement element) {
        ContentStratum strata = WLRenderSystem.contentStratum();
        // Capture is checked before every stratum, so it collects elements even while a stratum is
        // active. After that, only the first active stratum gets the element, in the order top,
        // dev, popover, row.
        if (captured != null) {
            captured.add(element);
        } else if (strata.isTopActive()) {
            strata.addTop(element);
        } else if (strata.isDevActive()) {
            strata.addDev(element);
        } else if (strata.isPopoverActive()) {
            strata.addPopover(element);
        } else if (strata.isActive()) {
            strata.add(element);
        } else {
            this.context.submit(element);
        }
    }

    /** A builder for one glass shape. */
    public Glass glass() {
        return new Glass();
    }

    private Matrix3x2f posed() {
        // A copy, so a submitted element keeps the pose of this moment after the stack is pushed
        // or popped.
        return new Matrix3x2f(this.pose());
    }

    /** One glass shape, queued for the compositor by {@link #extract}. */
    public final class Glass {
        private float x;
        private float y;
        private float width;
        private float height;
        private float radius;
        /**
         * Until style is called, a shape draws in the inactive style.
         */
        private GlassStyle style = GlassStyle.INACTIVE;
        private float hover;
        private float focus;
        private float warpX;
        private float warpY;
        /**
         * -1 means not set. Extract blends only for values above 0, so 0 and negatives leave the
         * style as it is.
         */
        private float minecraftAmount = -1F;

        private Glass() {
        }

        public Glass dimensions(float x, float y, float width, float height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Glass cornerRadius(float radius) {
            this.radius = radius;
            return this;
        }

        public Glass style(GlassStyle style) {
            this.style = style;
            return this;
        }

        /** Hover amount 0..1: deepens the tint ({@link GlassStyle#hoverDarken}). */
        public Glass hover(float hover) {
            this.hover = hover;
            return this;
        }

        /** Focus amount 0..1: brightens the rim. */
        public Glass focus(float focus) {
            this.focus = focus;
            return this;
        }

        /** Pulls the shape toward ({@code warpX}, {@code warpY}) the way {@link ContentStretch} pulls its content. */
        public Glass stretch(float warpX, float warpY) {
            this.warpX = warpX;
            this.warpY = warpY;
            return this;
        }

        /** How far (0..1) the surface is flattened into the Minecraft style; negative leaves it as styled. */
        public Glass minecraftAmount(float amount) {
            this.minecraftAmount = amount;
            return this;
        }

        /**
         * Nothing is queued until this runs, so a builder that is dropped draws nothing.
         */
        public void extract() {
            // Hover darkening is applied first, and the Minecraft blend goes on top of the
            // darkened style.
            GlassStyle drawn = this.style.hoverDarken(this.hover);
            if (this.minecraftAmount > 0F) {
                drawn = MinecraftSurface.blend(drawn, this.minecraftAmount);
            }
            Matrix3x2f pose = WLGraphics2D.this.posed();
            // The radius is scaled by the pose's absolute x scale, so radius 4 under a scale of 2,
            // mirrored or not, gives 8. Pose, scissor and top-stratum state are all taken now, at
            // extract.
            WLRenderSystem.glassUniforms().add(pose, this.x, this.y, this.width, this.height,
                this.radius * Math.abs(pose.m00()), drawn, this.focus,
                ContentStretch.of(pose, this.x, this.y, this.width, this.height, this.warpX, this.warpY, 1F),
                WLGraphics2D.this.scissor(), WLRenderSystem.contentStratum().isTopActive());
        }
    }
}
