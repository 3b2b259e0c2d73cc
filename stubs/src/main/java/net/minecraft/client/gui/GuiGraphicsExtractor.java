// Host stand-in for Minecraft's net.minecraft.client.gui.GuiGraphicsExtractor: not the real class; only what WalksyLib calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.platform.cursor.CursorType;
import com.mojang.blaze3d.platform.cursor.CursorTypes;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.font.TextRenderable;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.item.TrackingItemStackRenderState;
import net.minecraft.client.renderer.state.gui.BlitRenderState;
import net.minecraft.client.renderer.state.gui.ColoredRectangleRenderState;
import net.minecraft.client.renderer.state.gui.GlyphRenderState;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;
import net.minecraft.client.renderer.state.gui.GuiItemRenderState;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.sprite.SpriteId;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;

/**
 * Turns GUI draw calls into render states in a {@link GuiRenderState}, under the current pose and scissor.
 * Nothing is drawn: each call records an element (or nothing, when there is nothing to show).
 */
public class GuiGraphicsExtractor {
    private static final int WHITE = 0xFFFFFFFF;

    public final GuiRenderState guiRenderState;
    public final ScissorStack scissorStack = new ScissorStack();
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final int guiWidth;
    private final int guiHeight;
    @Nullable
    private CursorType pendingCursor;

    public GuiGraphicsExtractor(int guiWidth, int guiHeight, GuiRenderState guiRenderState) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
        this.guiRenderState = guiRenderState;
    }

    /** Sized to the window's GUI-scaled size. */
    public GuiGraphicsExtractor(Minecraft minecraft, GuiRenderState guiRenderState) {
        this(minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight(), guiRenderState);
    }

    public int guiWidth() {
        return this.guiWidth;
    }

    public int guiHeight() {
        return this.guiHeight;
    }

    public Matrix3x2fStack pose() {
        return this.pose;
    }

    public void nextStratum() {
        this.guiRenderState.nextStratum();
    }

    public void blurBeforeThisStratum() {
        this.guiRenderState.blurBeforeThisStratum();
    }

    // ——— cursor ———

    public void requestCursor(CursorType cursor) {
        this.pendingCursor = cursor;
    }

    @Nullable
    public CursorType pendingCursor() {
        return this.pendingCursor;
    }

    /** Selects the requested cursor on the window, or the arrow when none was requested. */
    public void applyCursor(Window window) {
        window.selectCursor(this.pendingCursor != null ? this.pendingCursor : CursorTypes.ARROW);
    }

    // ——— scissor ———

    /** Clips to ({@code x0},{@code y0})-({@code x1},{@code y1}) under the current pose, within the current scissor. */
    public void enableScissor(int x0, int y0, int x1, int y1) {
        ScreenRectangle area = GuiElementRenderState.boundsOf(x0, y0, x1, y1, this.pose, null);
        this.scissorStack.push(area);
    }

    public void disableScissor() {
        this.scissorStack.pop();
    }

    public boolean containsPointInScissor(int x, int y) {
        return this.scissorStack.containsPoint(x, y);
    }

    // ——— fills ———

    public void fill(RenderPipeline pipeline, int x0, int y0, int x1, int y1, int color) {
        fillGradient(pipeline, x0, y0, x1, y1, color, color);
    }

    public void fillGradient(int x0, int y0, int x1, int y1, int topColor, int bottomColor) {
        fillGradient(RenderPipelines.GUI, x0, y0, x1, y1, topColor, bottomColor);
    }

    private void fillGradient(RenderPipeline pipeline, int x0, int y0, int x1, int y1, int topColor, int bottomColor) {
        if (x0 == x1 || y0 == y1) {
            return;
        }
        this.guiRenderState.addGuiElement(new ColoredRectangleRenderState(pipeline, TextureSetup.noTexture(),
                new Matrix3x2f(this.pose), Math.min(x0, x1), Math.min(y0, y1), Math.max(x0, x1), Math.max(y0, y1),
                topColor, bottomColor, this.scissorStack.peek()));
    }

    // ——— blits ———

    /** Blits a sprite of the GUI atlas ({@link Sheets#GUI_SHEET}) stretched over the area. */
    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
        blitSprite(pipeline, sprite, x, y, width, height, WHITE);
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height, int color) {
        // This stub always stretches the sprite over the area, unlike Minecraft, which reads the
        // GUI sprite's scaling metadata and can tile it or nine-slice it instead.
        blitSprite(pipeline, getSprite(new SpriteId(Sheets.GUI_SHEET, sprite)), x, y, width, height, color);
    }

    public void blitSprite(RenderPipeline pipeline, TextureAtlasSprite sprite, int x, int y, int width, int height, int color) {
        if (width == 0 || height == 0) {
            return;
        }
        AbstractTexture atlas = Minecraft.getInstance().getTextureManager().getTexture(sprite.atlasLocation());
        submitBlit(pipeline, TextureSetup.singleTexture(atlas.getTextureView(), atlas.getSampler()),
                x, y, x + width, y + height, sprite.getU0(), sprite.getU1(), sprite.getV0(), sprite.getV1(), color);
    }

    /** The named sprite of a texture atlas; throws {@link IllegalArgumentException} when the atlas is not one. */
    public TextureAtlasSprite getSprite(SpriteId sprite) {
        AbstractTexture texture = Minecraft.getInstance().getTextureManager().getTexture(sprite.atlasLocation());
        if (!(texture instanceof TextureAtlas atlas)) {
            throw new IllegalArgumentException("Not a texture atlas: " + sprite.atlasLocation());
        }
        return atlas.getSprite(sprite.texture());
    }

    private void submitBlit(RenderPipeline pipeline, TextureSetup textures, int x0, int y0, int x1, int y1,
                            float u0, float u1, float v0, float v1, int color) {
        this.guiRenderState.addGuiElement(new BlitRenderState(pipeline, textures, new Matrix3x2f(this.pose),
                x0, y0, x1, y1, u0, u1, v0, v1, color, this.scissorStack.peek()));
    }

    // ——— text ———

    /** Lays the text out with the font and records each glyph; nothing for empty text or a transparent colour. */
    public void text(Font font, @Nullable String text, int x, int y, int color, boolean shadow) {
        if (text == null || text.isEmpty() || (color >>> 24) == 0) {
            return;
        }
        Matrix3x2f pose = new Matrix3x2f(this.pose);
        ScreenRectangle scissor = this.scissorStack.peek();
        font.prepareText(text, x, y, color, shadow, 0).visit(new Font.GlyphVisitor() {
            @Override
            public void acceptRenderable(TextRenderable renderable) {
                GuiGraphicsExtractor.this.guiRenderState.addGlyphToCurrentLayer(
                        new GlyphRenderState(pose, renderable, scissor));
            }
        });
    }

    // ——— items ———

    /** Resolves the stack's GUI model and records it at ({@code x},{@code y}); nothing for an empty stack. */
    public void item(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) {
            return;
        }
        TrackingItemStackRenderState state = new TrackingItemStackRenderState();
        // This stub resolves the model with no level, no entity and seed 0, unlike Minecraft,
        // which passes the client's level and the local player when it draws an item in the GUI.
        Minecraft.getInstance().getItemModelResolver().updateForTopItem(state, stack, ItemDisplayContext.GUI, null, null, 0);
        this.guiRenderState.addItem(new GuiItemRenderState(stack.getItem().toString(), new Matrix3x2f(this.pose), state,
                x, y, this.scissorStack.peek()));
    }

    /** The durability bar (when damaged) and the count (when not one), laid out on the 16x16 cell. */
    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
        if (stack.isEmpty()) {
            return;
        }
        // This stub draws only the durability bar and the count, unlike Minecraft, which also
        // shades the slot of an item that the local player has on cooldown.
        if (stack.isDamaged()) {
            int max = Math.max(1, stack.getMaxDamage());
            float left = Math.max(0.0F, (max - stack.getDamageValue()) / (float) max);
            int barWidth = Math.round(left * 13.0F);
            fill(RenderPipelines.GUI, x + 2, y + 13, x + 15, y + 15, 0xFF000000);
            fill(RenderPipelines.GUI, x + 2, y + 13, x + 2 + barWidth, y + 14, 0xFF000000 | Mth.hsvToRgb(left / 3.0F, 1.0F, 1.0F));
        }
        if (stack.getCount() != 1) {
            String count = String.valueOf(stack.getCount());
            text(font, count, x + 19 - 2 - font.width(count), y + 6 + 3, WHITE, true);
        }
    }

    /** Nested clip rectangles; each pushed one is cut by the one below. */
    public static final class ScissorStack {
        private final Deque<ScreenRectangle> stack = new ArrayDeque<>();

        public ScreenRectangle push(@Nullable ScreenRectangle area) {
            ScreenRectangle below = this.stack.peekLast();
            ScreenRectangle clipped = area == null ? ScreenRectangle.empty() : area;
            if (below != null) {
                ScreenRectangle overlap = below.intersection(clipped);
                clipped = overlap == null ? ScreenRectangle.empty() : overlap;
            }
            this.stack.addLast(clipped);
            return clipped;
        }

        @Nullable
        public ScreenRectangle pop() {
            if (this.stack.isEmpty()) {
                throw new IllegalStateException("Scissor stack underflow");
            }
            this.stack.removeLast();
            return this.stack.peekLast();
        }

        @Nullable
        public ScreenRectangle peek() {
            return this.stack.peekLast();
        }

        public boolean containsPoint(int x, int y) {
            ScreenRectangle top = this.stack.peekLast();
            return top == null || top.containsPoint(x, y);
        }
    }
}
