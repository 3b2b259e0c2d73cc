/*
 * Wraps one GuiGraphicsExtractor and forwards scissor, pose, strata, sprite, item, text, widget
 * and HUD calls to it. The static graphics method keeps a single WLGraphics2D for the most recent
 * extractor, so repeated calls with the same extractor reuse one handle. WLElement objects reach
 * vanilla's GUI render state through submit, which lowers each element to a GuiElementRenderState.
 * A VanillaElement yields the state it already wraps. Any other element is packed into a
 * VanillaState with a pipeline picked from its kind, a texture setup, and its scissor and bounds
 * converted to ScreenRectangle. When vanilla later asks that state for vertices, the element
 * writes them through ConsumerSink straight into the given VertexConsumer.
 */
package main.walksy.lib.core.render;

import com.mojang.blaze3d.platform.cursor.CursorTypes;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.textures.FilterMode;

import main.walksy.lib.core.render.element.VanillaElement;
import main.walksy.lib.core.render.element.WLElement;
import main.walksy.lib.core.render.element.WLElementKind;
import main.walksy.lib.core.render.element.WLRect;
import main.walksy.lib.core.render.element.WLVertexSink;
import main.walksy.lib.core.render.gpu.WLTexture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.sprite.SpriteId;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2fStack;

/**
 * Routes {@link WLGraphics2D}'s draw intents to the live {@link GuiGraphicsExtractor}, and adapts it to
 * {@link WLElement} so those intents can be submitted into vanilla's GUI render state.
 */
public final class GuiContext {

    /**
     * Single-entry cache shared by every caller of graphics: only the last extractor and its
     * handle are kept, so alternating between two extractors rebuilds the handle on each switch.
     */
    private static GuiGraphicsExtractor lastExtractor;
    private static WLGraphics2D lastGraphics;

    /**
     * Built on first request by cornerPipeline and checkerPipeline, then reused for later elements
     * of those kinds.
     */
    private static RenderPipeline cornerPipeline;
    private static RenderPipeline checkerPipeline;

    private final GuiGraphicsExtractor extractor;

    private GuiContext(GuiGraphicsExtractor extractor) {
        this.extractor = extractor;
    }

    /** The shared handle for an extractor — cached until a different extractor is passed in. */
    public static WLGraphics2D graphics(GuiGraphicsExtractor extractor) {
        // Extractors are compared by identity. A different instance, or no cached handle yet,
        // creates a new GuiContext and WLGraphics2D. For example, three calls with extractor A and
        // then one with B allocate two handles.
        if (lastExtractor != extractor || lastGraphics == null) {
            lastGraphics = new WLGraphics2D(new GuiContext(extractor));
            lastExtractor = extractor;
        }
        return lastGraphics;
    }

    // ——— WLRect ↔ ScreenRectangle ———

    @Nullable
    public static WLRect rect(@Nullable ScreenRectangle rectangle) {
        // Copies left, top, width and height one to one; null in gives null out, so an absent
        // scissor passes straight through.
        return rectangle == null
            ? null
            : new WLRect(rectangle.left(), rectangle.top(), rectangle.width(), rectangle.height());
    }

    @Nullable
    public static ScreenRectangle screen(@Nullable WLRect rect) {
        // Inverse of rect with the same null rule; vanilla uses it to convert an element's scissor
        // area and bounds.
        return rect == null ? null : new ScreenRectangle(rect.left(), rect.top(), rect.width(), rect.height());
    }

    public GuiGraphicsExtractor extractor() {
        return this.extractor;
    }

    public Matrix3x2fStack pose() {
        return this.extractor.pose();
    }

    @Nullable
    public WLRect scissor() {
        // Converts whatever sits on top of the extractor's scissor stack; a null top comes back as
        // null through rect.
        return rect(this.extractor.scissorStack.peek());
    }

    public void enableScissor(int x0, int y0, int x1, int y1) {
        this.extractor.enableScissor(x0, y0, x1, y1);
    }

    public void disableScissor() {
        this.extractor.disableScissor();
    }

    public boolean containsPointInScissor(int x, int y) {
        return this.extractor.containsPointInScissor(x, y);
    }

    public int guiWidth() {
        return this.extractor.guiWidth();
    }

    public int guiHeight() {
        return this.extractor.guiHeight();
    }

    public void pointingHandCursor() {
        this.extractor.requestCursor(CursorTypes.POINTING_HAND);
    }

    // ——— strata ———

    public void nextStratum() {
        this.extractor.nextStratum();
    }

    public void blurBeforeThisStratum() {
        this.extractor.blurBeforeThisStratum();
    }

    /** A vanilla GUI atlas sprite. */
    public TextureAtlasSprite sprite(Identifier atlas, Identifier texture) {
        // Wraps the atlas and texture ids in a SpriteId and resolves the sprite through the
        // extractor.
        return this.extractor.getSprite(new SpriteId(atlas, texture));
    }

    // ——— escapes vanilla still owns ———

    public void item(ItemStack stack, int x, int y) {
        this.extractor.item(stack, x, y);
    }

    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
        this.extractor.itemDecorations(font, stack, x, y);
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        this.extractor.text(font, text, x, y, color, shadow);
    }

    /** {@link GuiGraphicsExtractor#blitSprite} over {@link RenderPipelines#GUI_TEXTURED}. */
    public void blitSprite(Identifier sprite, int x, int y, int width, int height) {
        // The pipeline is fixed to GUI_TEXTURED, so callers cannot choose another blend or shader
        // here.
        this.extractor.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, x, y, width, height);
    }

    /** A vanilla-owned texture wrapped as a {@link WLTexture}. */
    public WLTexture texture(Identifier id) {
        // Looks the texture up in the client's texture manager and passes its current view and
        // sampler to WLTexture.wrap.
        AbstractTexture texture = Minecraft.getInstance().getTextureManager().getTexture(id);
        return WLTexture.wrap(texture.getTextureView(), texture.getSampler());
    }

    public void widget(AbstractWidget widget, int mouseX, int mouseY, float delta) {
        // The vanilla widget writes its own render state into this extractor, using the given
        // mouse position and delta.
        widget.extractRenderState(this.extractor, mouseX, mouseY, delta);
    }

    // ——— hud ———

    public boolean hudHidden() {
        return Minecraft.getInstance().gui.hud.isHidden();
    }

    public void extractHud() {
        Minecraft minecraft = Minecraft.getInstance();
        // Uses the client's own delta tracker, not a delta from the caller, so the HUD advances on
        // the game's clock.
        minecraft.gui.hud.extractRenderState(this.extractor, minecraft.getDeltaTracker());
    }

    // ——— WLElement replay ———

    /** Submits one element into the live tree. */
    public void submit(WLElement element) {
        // Appends the lowered state to the extractor's GUI render state. The element's vertices
        // are produced later, when vanilla builds vertices for that state.
        this.extractor.guiRenderState.addGuiElement(vanilla(element));
    }

    /** The vanilla state an element lowers to — the {@link VanillaElement} back-channel yields its wrapped state. */
    public static GuiElementRenderState vanilla(WLElement element) {
        // A VanillaElement already carries vanilla state, so that state is returned as is instead
        // of being wrapped a second time.
        if (element instanceof VanillaElement vanillaElement) {
            return vanillaElement.state();
        }
        // Any other element is wrapped. For example, a FLAT element with no texture becomes a
        // VanillaState with the GUI pipeline and TextureSetup.noTexture.
        return new VanillaState(
            element,
            pipeline(element.kind()),
            textureSetup(element.texture()),
            screen(element.scissorArea()),
            screen(element.bounds()));
    }

    private static TextureSetup textureSetup(@Nullable WLTexture texture) {
        // A missing texture maps to noTexture, which suits untextured pipelines such as GUI and
        // GUI_INVERT.
        if (texture == null) {
            return TextureSetup.noTexture();
        }

        // A texture without its own sampler falls back to clamp-to-edge with nearest filtering, so
        // it samples without smoothing and does not wrap at its edges.
        return TextureSetup.singleTexture(
            texture.view(),
            texture.sampler() != null
                ? texture.sampler()
                : RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST)
        );
    }

    private static RenderPipeline pipeline(WLElementKind kind) {
        // The switch expression must cover every WLElementKind, so adding a kind without a case
        // here fails to compile. TEXTURED and ROUNDED_TEXTURED share GUI_TEXTURED.
        return switch (kind) {
            case FLAT -> RenderPipelines.GUI;
            case INVERT -> RenderPipelines.GUI_INVERT;
            case TEXTURED, ROUNDED_TEXTURED -> RenderPipelines.GUI_TEXTURED;
            case PREMULTIPLIED -> RenderPipelines.GUI_TEXTURED_PREMULTIPLIED_ALPHA;
            case GRAYSCALE -> RenderPipelines.GUI_TEXT_GRAYSCALE;
            case CORNER -> cornerPipeline();
            case CHECKER -> checkerPipeline();
        };
    }

    private static RenderPipeline cornerPipeline() {
        // Built on the first CORNER element. It uses walksylib's rounded corner shaders,
        // projection and dynamic transform bind groups, position-texture-colour vertices drawn as
        // quads, and translucent blending.
        if (cornerPipeline == null) {
            cornerPipeline = RenderPipeline
                .builder()
                .withLocation(Identifier.fromNamespaceAndPath("walksylib", "pipeline/rounded_gradient_rect"))
                .withVertexShader(Identifier.fromNamespaceAndPath("walksylib", "core/rounded_corner"))
                .withFragmentShader(Identifier.fromNamespaceAndPath("walksylib", "program/rounded_corner"))
                .withBindGroupLayout(BindGroupLayouts.PROJECTION)
                .withBindGroupLayout(BindGroupLayouts.DYNAMIC_TRANSFORMS)
                .withVertexBinding(0, DefaultVertexFormat.POSITION_TEX_COLOR)
                .withPrimitiveTopology(PrimitiveTopology.QUADS)
                .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
                .build();
            // Asks RenderSystem for the compiled form immediately after building. The return value
            // is not kept; later draws use the field.
            RenderSystem.getCompiledPipeline(cornerPipeline);
        }

        return cornerPipeline;
    }

    private static RenderPipeline checkerPipeline() {
        // Same vertex shader, bind groups, vertex format, topology and blending as the corner
        // pipeline; only the location and the fragment shader differ.
        if (checkerPipeline == null) {
            checkerPipeline = RenderPipeline
                .builder()
                .withLocation(Identifier.fromNamespaceAndPath("walksylib", "pipeline/rounded_checker"))
                .withVertexShader(Identifier.fromNamespaceAndPath("walksylib", "core/rounded_corner"))
                .withFragmentShader(Identifier.fromNamespaceAndPath("walksylib", "program/rounded_checker"))
                .withBindGroupLayout(BindGroupLayouts.PROJECTION)
                .withBindGroupLayout(BindGroupLayouts.DYNAMIC_TRANSFORMS)
                .withVertexBinding(0, DefaultVertexFormat.POSITION_TEX_COLOR)
                .withPrimitiveTopology(PrimitiveTopology.QUADS)
                .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
                .build();
            // Same compile request as for the corner pipeline, made once right after building.
            RenderSystem.getCompiledPipeline(checkerPipeline);
        }

        return checkerPipeline;
    }

    /**
     * A {@link WLElement} handed to vanilla's tree: the element itself emits the vertices through its lowering pipeline.
     */
    private record VanillaState(
        WLElement element,
        RenderPipeline pipeline,
        TextureSetup textureSetup,
        @Nullable ScreenRectangle scissorArea,
        @Nullable ScreenRectangle bounds
    ) implements GuiElementRenderState {

        /**
         * Called by vanilla when it builds vertex data for this state. Each call makes a new
         * ConsumerSink, and the element writes its vertices through it.
         */
        @Override
        public void buildVertices(VertexConsumer consumer) {
            this.element.emit(new ConsumerSink(consumer));
        }
    }

    /** Streams emitted vertices straight to the live pipeline's consumer — no staging buffer. */
    private record ConsumerSink(VertexConsumer consumer) implements WLVertexSink {

        @Override
        public WLVertexSink vertex(float x, float y) {
            // Coordinates pass through as given with z fixed at 0. The sink applies no pose of its
            // own.
            this.consumer.addVertex(x, y, 0F);
            return this;
        }

        @Override
        public WLVertexSink uv(float u, float v) {
            // uv and color set attributes on the vertex most recently started by vertex, so each
            // must follow its vertex call.
            this.consumer.setUv(u, v);
            return this;
        }

        @Override
        public WLVertexSink color(int argb) {
            this.consumer.setColor(argb);
            return this;
        }
    }
}
