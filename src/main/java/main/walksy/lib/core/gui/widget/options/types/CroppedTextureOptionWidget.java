package main.walksy.lib.core.gui.widget.options.types;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import main.walksy.lib.api.config.option.Option;
import main.walksy.lib.api.config.value.CroppedTexture;
import main.walksy.lib.api.render.AnimatedTextures;
import main.walksy.lib.api.render.CachedTextures;
import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.gui.animation.Materialize;
import main.walksy.lib.core.gui.liquid.LiquidRect;
import main.walksy.lib.core.gui.modal.PopoverHost;
import main.walksy.lib.core.gui.style.Theme;
import main.walksy.lib.core.gui.style.Type;
import main.walksy.lib.core.gui.widget.ResetButton;
import main.walksy.lib.core.gui.widget.options.OptionRowWidget;
import main.walksy.lib.core.gui.widget.options.RowContext;
import main.walksy.lib.core.platform.TinyFileDialogs;
import main.walksy.lib.core.render.Cursors;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.WLRenderSystem;
import main.walksy.lib.core.render.font.Fonts;
import main.walksy.lib.core.render.glass.api.GlassStyle;
import main.walksy.lib.core.utils.ColorUtils;
import main.walksy.lib.core.utils.MathUtils;

import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/**
 * The {@link CroppedTexture} row: a scaled-down preview of the image with the current crop's UVs, and a "Edit Texture" pill
 * that opens the editor popover — the source image with a crop rectangle, and choose / reset / remove actions. The picked
 * image is imported into the cache immediately and the cropped value is committed through the option.
 */
public class CroppedTextureOptionWidget extends OptionRowWidget<CroppedTexture> {

    // ---------------------------------------------------------------- fields & constants

    private static final AtomicLong FADE_KEYS = new AtomicLong(12715888L);

    /** How round the preview's corners are, as a share of its shorter side. */
    private static final float PREVIEW_CORNER_RATIO = 0.3F;

    /** Hover ease-in speed of the pill's frost, per second. */
    private static final float HOVER_SPEED = 14F;

    /** The pill's label, the gap between the preview and the pill, and the pill's horizontal padding. */
    private static final String EDIT_LABEL = "Edit Texture";
    private static final float EDIT_PILL_GAP = 8F;
    private static final float EDIT_PILL_H_PADDING = 8F;

    /** The one open popover's owner, routed to for OS file drops (see {@link #handleFileDrop}). */
    private static CroppedTextureOptionWidget dropTarget;

    /** The preview's glass. */
    private final GlassStyle previewStyle = ResetButton.knobStyle(12).fadeKey(FADE_KEYS.incrementAndGet());
    /** The action pill's glass, fully rounded. */
    private final GlassStyle editPillStyle = ResetButton.knobStyle(12).fadeKey(FADE_KEYS.incrementAndGet());

    /** The action pill's last laid-out top-left corner and size — where the popover grows from. */
    private float pillX0;
    private float pillY0;
    private float pillW;
    private float pillH;

    /** Whether the editor popover is open — hides the pill and pauses its hover. */
    private boolean popoverActive;
    /** The action pill's eased hover pressure, driving its frost-brighten. */
    private float hoverAnim;

    // ---------------------------------------------------------------- construction

    public CroppedTextureOptionWidget(
            Option<CroppedTexture> option, RowContext ctx, int x, int y, int width, int height
    ) {
        super(option, ctx, x, y, width, height);
    }

    /**
     * Routes an OS file drop to the popover that's open, if any, taking the first file.
     */
    public static void handleFileDrop(List<Path> files) {
        // The static field is read once into a local so the checks and the call see the same
        // widget.
        final CroppedTextureOptionWidget target = CroppedTextureOptionWidget.dropTarget;
        // Drops are ignored unless this widget's popover is open and the row is interactive. An
        // empty list is ignored too.
        if (target == null || !target.popoverActive || !target.isInteractive() || files.isEmpty()) return;
        // Only the first dropped file is used. Any others are dropped silently.
        target.applyImageFile(files.get(0));
    }

    /** The region's fixed aspect (common to every picked image) — the crop frame's guidance. */
    private float aspect() {
        return this.option.getCropAspect();
    }

    /** The current value, never null. */
    private CroppedTexture value() {
        final CroppedTexture value = this.option.getValue();
        return value == null ? CroppedTexture.NONE : value;
    }

    // ---------------------------------------------------------------- control

    @Override
    protected void extractControl(
            final WLGraphics2D graphics, final int mouseX, final int mouseY, final float dt,
            final float alpha, final boolean available
    ) {
        final float height = this.rowLabelHeight() * 0.8F;
        // The preview is never wider than it is tall. Aspect 0.5 gives half the height, any aspect
        // of 1 or more gives a square, and a non-positive aspect also gives a square.
        final float inkWidth = this.aspect() > 0F ? height * Math.min(1F, this.aspect()) : height;

        // Action pill, vertically centred at the right edge — its left edge the anchor it expands from.
        final float rowRight = this.getX() + this.getWidth() - EDIT_PILL_H_PADDING * this.uiScale;
        final float fontSize = Type.FOOTNOTE.size() * this.uiScale;
        this.pillW = Fonts.SFPRO_DISPLAY.width(EDIT_LABEL, fontSize) + EDIT_PILL_H_PADDING * 2F * this.uiScale;
        this.pillH = height;
        // The pill's corner and size are stored for the hit-test, for the popover anchor and for
        // the handoff label.
        this.pillX0 = rowRight - this.pillW;
        this.pillY0 = this.getY() + (this.rowLabelHeight() - this.pillH) / 2F;

        // Preview well, to the pill's left, same height.
        final float previewX = this.pillX0 - EDIT_PILL_GAP * this.uiScale - inkWidth;
        final float previewY = this.getY() + (this.rowLabelHeight() - height) / 2F;
        graphics.glass()
                .dimensions(previewX, previewY, inkWidth, height)
                .cornerRadius(Math.min(inkWidth, height) * PREVIEW_CORNER_RATIO)
                .style(this.previewStyle.scaled(this.uiScale).opacity(alpha))
                .extract();
        ResetButton.lift(false, () -> this.extractPreviewContent(graphics, previewX, previewY, inkWidth, height, alpha));

        // Hide the pill while its popover holds the trigger handoff.
        if (this.popoverActive) {
            // Hover is zeroed so the pill does not reappear already lit when the popover closes.
            // Returning here also skips the cursor request.
            this.hoverAnim = 0F;
            return;
        }

        // The pointer counts as over the pill only if no overlay covers it.
        final boolean overPill = this.isOverControl(mouseX, mouseY) && !this.coveredByOverlay(mouseX, mouseY);
        WLRenderSystem.cursors().requestControl(overPill, available);
        // Hover eases toward 1 only while available and over the pill, at HOVER_SPEED per second
        // of dt.
        this.hoverAnim = MathUtils.approach(this.hoverAnim, available && overPill ? 1F : 0F, HOVER_SPEED, dt);

        // The pill, frost-brightening with hover.
        graphics.glass()
                .dimensions(this.pillX0, this.pillY0, this.pillW, this.pillH)
                .cornerRadius(this.pillH / 2F)
                .style(this.editPillStyle.scaled(this.uiScale).opacity(alpha))
                .hover(this.hoverAnim)
                .extract();
        ResetButton.lift(false, () -> this.extractPillLabel(graphics, alpha));
    }

    /** The preview's content: the crop of the image if loaded, otherwise a quiet "?". */
    private void extractPreviewContent(
            final WLGraphics2D graphics, final float x0, final float y0, final float width,
            final float height, final float alpha
    ) {
        final CroppedTexture value = this.value();
        final float inset = 3F * this.uiScale;
        if (value.isEmpty() || !CachedTextures.isReady(value.texture())) {
            // An image that is not ready yet is asked to load, and the placeholder shows until a
            // later frame finds it ready.
            if (!value.isEmpty()) CachedTextures.ensureLoaded(value.texture());
            final float fontSize = 8F * this.uiScale;
            final String padlock = "?";
            final float top = Fonts.SFPRO_DISPLAY.topForBaseline(
                    y0 + height / 2F + fontSize * 0.59043F * 0.5F, fontSize
            );
            Fonts.SFPRO_DISPLAY.extract(
                    graphics, padlock, x0 + (width - Fonts.SFPRO_DISPLAY.width(padlock, fontSize)) / 2F, top,
                    fontSize, ColorUtils.withAlpha(Theme.get().secondaryLabel(), alpha)
            );
            return;
        }

        // The crop is drawn inset 3 scaled pixels inside the glass well using the committed UVs.
        // The current frame is drawn, so animated textures animate.
        graphics.blitUv(
                AnimatedTextures.currentFrame(value.texture()),
                x0 + inset, y0 + inset, width - inset * 2F, height - inset * 2F,
                value.u0(), value.v0(), value.u1(), value.v1(), ColorUtils.withAlpha(0xFFFFFFFF, alpha)
        );
    }

    /** Centers the "Edit Texture" label within the action pill. */
    private void extractPillLabel(final WLGraphics2D graphics, final float alpha) {
        final float fontSize = Type.FOOTNOTE.size() * this.uiScale;
        final float top = Fonts.SFPRO_DISPLAY.topForBaseline(
                this.pillY0 + this.pillH / 2F + fontSize * 0.59043F * 0.5F, fontSize
        );
        Fonts.SFPRO_DISPLAY.extract(
                graphics, EDIT_LABEL, this.pillX0 + (this.pillW - Fonts.SFPRO_DISPLAY.width(EDIT_LABEL, fontSize)) / 2F,
                top, fontSize, ColorUtils.withAlpha(Theme.get().label(), alpha)
        );
    }

    private boolean isOverControl(final double mouseX, final double mouseY) {
        // The slop widens the pill's hit area by 2 scaled pixels on every side.
        final float slop = 2F * this.uiScale;
        return mouseX >= this.pillX0 - slop && mouseX <= this.pillX0 + this.pillW + slop
                && mouseY >= this.pillY0 - slop && mouseY <= this.pillY0 + this.pillH + slop;
    }

    // ---------------------------------------------------------------- interaction

    @Override
    public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
        // Only the action pill opens the popover.
        if (event.button() == 1 && this.isInteractive() && this.isOverControl(event.x(), event.y())) {
            final LiquidRect anchor = new LiquidRect(this.pillX0, this.pillY0, this.pillW, this.pillH, this.pillH / 2F);
            // If the popover cannot open, nothing is marked active and the click is reported
            // unhandled.
            if (!this.openPopover(anchor, new CropEditorPopover())) return false;
            this.popoverActive = true;
            // The widget becomes the file-drop target only after its popover has opened.
            CroppedTextureOptionWidget.dropTarget = this;
            return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- the picks

    /** From the choose button: native file dialog, then import. */
    private void openFileDialog() {
        TinyFileDialogs.openFile(
                "Select an image", CachedTextures.IMAGE_FILTER_PATTERNS, "Image files",
                path -> this.applyImageFile(Path.of(path))
        );
    }

    /** Imports {@code file} and commits a centered crop of it at the region's aspect once loaded. */
    private void applyImageFile(final Path file) {
        // Checked when the file arrives, which covers both drops and dialog results.
        if (!this.isInteractive()) return;
        final Identifier identifier;
        try {
            // A file that cannot be read is logged and the current value is kept.
            identifier = CachedTextures.importFile(file);
        } catch (IOException exception) {
            WalksyLib.getLogger().err("Failed to load image " + file + ": " + exception.getMessage());
            return;
        }
        CachedTextures.load(identifier, true, () -> {
            if (!AnimatedTextures.isRegistered(identifier)) return; // not an image: the value stays as it was
            final int[] size = CachedTextures.size(identifier);
            // If the size is unknown, the whole image is used. Otherwise the crop is centred at
            // the region's aspect.
            this.option.setValue(size == null
                    ? CroppedTexture.of(identifier)
                    : CroppedTexture.centered(identifier, size[0], size[1], this.aspect()));
        });
    }

    // ---------------------------------------------------------------- the editor popover

    /**
     * Image preview with a draggable and resizable crop rectangle, above a footnote instruction and a three-button row (choose
     * / reset / remove). Drag inside the rectangle to move it, drag a corner to resize it, scroll over the image to zoom. Drags
     * are committed to the option on release, zooms at once; a memorized grab point and corner anchor keep the interaction
     * steady frame to frame, and the rectangle is kept inside the image.
     */
    private final class CropEditorPopover implements PopoverHost.PopoverContent {

        private static final int SECTIONS = 4;

        private static final float WIDTH = 280F;
        private static final float HEIGHT = 340F;
        private static final float TITLE_SIZE = OptionRowWidget.LABEL_SIZE;
        private static final float HINT_SIZE = Type.FOOTNOTE.size();
        private static final float BUTTON_H = 20F;
        private static final float GAP = 8F;

        /** The corner handles' drawn size and how far around a corner counts as a resize grab. */
        private static final float HANDLE_SIZE = 7F;
        private static final float HANDLE_REACH = 9F;

        /** The crop rectangle's outline thickness and the off-rectangle dim. */
        private static final float OUTLINE = 1.5F;
        private static final float DIM_ALPHA = 0.3F;

        /** Scroll zoom's per-notch change, and the smallest crop as a fraction of the largest. */
        private static final float ZOOM_STEP = 0.1F;
        private static final float MIN_CROP_FRACTION = 0.05F;

        private enum DragMode { NONE, MOVE, RESIZE }

        /** Built lazily, once {@link #extract} knows the widget scale. */
        private ResetButton chooseButton;
        private ResetButton resetButton;
        private ResetButton removeButton;

        /** The image's screen rect and scale factor, republished each draw for hit-testing between frames. */
        private float imageX;
        private float imageY;
        private float imageScale = 1F;
        private int imageW;
        private int imageH;

        /** The live drag: what's being moved, which corner is grabbed, the memorized grab point and resize anchor. */
        private DragMode drag = DragMode.NONE;
        private int dragCorner;
        private float grabX;
        private float grabY;
        private float anchorX;
        private float anchorY;

        /** The crop rectangle in image pixels. */
        private float cropX;
        private float cropY;
        private float cropW;
        private float cropH;

        // ---------------------------------------------------------------- layout

        private void ensureButtons(final int width, final int height) {
            // Buttons are rebuilt only when the scaled size changes, since rebuilding discards
            // their state.
            if (this.chooseButton != null && this.chooseButton.getWidth() == width && this.chooseButton.getHeight() == height) return;
            this.chooseButton = new ResetButton(0, 0, width, height, "Choose Image", CroppedTextureOptionWidget.this::openFileDialog, 31);
            this.resetButton = new ResetButton(0, 0, width, height, "Reset Crop", this::resetCrop, 31);
            this.removeButton = new ResetButton(0, 0, width, height, "Remove", () -> CroppedTextureOptionWidget.this.option.setValue(CroppedTexture.NONE), 31);
        }

        private List<ResetButton> buttons() {
            // Empty until the first draw builds the buttons, so early clicks and releases skip
            // them.
            return this.chooseButton == null ? List.of() : List.of(this.chooseButton, this.resetButton, this.removeButton);
        }

        private float s() {
            return CroppedTextureOptionWidget.this.uiScale;
        }

        @Override
        public int preferredWidth() {
            return Math.round(WIDTH * this.s());
        }

        @Override
        public int preferredHeight() {
            return Math.round(HEIGHT * this.s());
        }

        @Override
        public GlassStyle originStyle() {
            return CroppedTextureOptionWidget.this.editPillStyle.scaled(this.s()).layer(30);
        }

        @Override
        public void extract(
                final WLGraphics2D graphics, final int panelX, final int panelY, final int panelW, final int panelH,
                final int mouseX, final int mouseY, final float delta, final float reveal
        ) {
            final float s = this.s();
            final float pad = 14F * s;
            // Stagger order: title, editor, hint, then buttons. The buttons use the last index
            // without incrementing.
            int section = 0;
            final float centerX = panelX + panelW / 2F;

            // Label's TOP anchors every layout point so the labels move with label-size changes
            float titleSize = TITLE_SIZE * s;
            float titleTop = Fonts.SFPRO_DISPLAY.topForBaseline(panelY + pad + titleSize * 0.59043F, titleSize);
            // Every Materialize.enter is paired with an exit on the pose so one section's
            // transform does not leak into the next.
            float alpha = Materialize.enter(graphics.pose(), Materialize.stagger(reveal, section++, SECTIONS), centerX, titleTop + titleSize / 2F, s);
            Fonts.SFPRO_DISPLAY.extract(graphics, CroppedTextureOptionWidget.this.option.getName(), panelX + pad, titleTop, titleSize, ColorUtils.withAlpha(OptionRowWidget.LABEL_COLOR(), alpha));
            Materialize.exit(graphics.pose());

            // Layout runs bottom up: the button row at the bottom, the hint above it, and the
            // image box filling the space between title and hint.
            final float rowY = panelY + panelH - pad - BUTTON_H * s;
            float hintSize = HINT_SIZE * s;
            final float hintTop = rowY - GAP * s - hintSize;
            final float imageY0 = titleTop + titleSize + GAP * s;
            final float imageY1 = hintTop - GAP * s;
            final float imageX0 = panelX + pad;
            final float imageX1 = panelX + panelW - pad;

            alpha = Materialize.enter(graphics.pose(), Materialize.stagger(reveal, section++, SECTIONS), centerX, (imageY0 + imageY1) / 2F, s);
            this.extractEditor(graphics, imageX0, imageY0, imageX1 - imageX0, imageY1 - imageY0, mouseX, mouseY, alpha);
            Materialize.exit(graphics.pose());

            final String hint = this.hasImage() ? "Drag to move, drag a corner to resize, scroll to zoom" : "Drop an image here, or choose one below";
            // The hint is cut to the panel's inner width so it never overflows.
            final String hintLine = Fonts.SFPRO_DISPLAY.truncate(hint, hintSize, panelW - pad * 2F);
            alpha = Materialize.enter(graphics.pose(), Materialize.stagger(reveal, section++, SECTIONS), centerX, hintTop + hintSize / 2F, s);
            Fonts.SFPRO_DISPLAY.extract(graphics, hintLine, centerX - Fonts.SFPRO_DISPLAY.width(hintLine, hintSize) / 2F, hintTop, hintSize, ColorUtils.withAlpha(Theme.get().secondaryLabel(), alpha));
            Materialize.exit(graphics.pose());

            // Three buttons share the width after two gaps. At scale 1 with a 280 px panel that is
            // (280 - 28 - 16) / 3 ≈ 78.7, rounded to 79.
            final float buttonW = (panelW - pad * 2F - GAP * s * 2F) / 3F;
            final float buttonAlpha = Materialize.stagger(reveal, section, SECTIONS);
            this.ensureButtons(Math.round(buttonW), Math.round(BUTTON_H * s));
            this.place(this.chooseButton, imageX0, rowY, buttonAlpha);
            this.place(this.resetButton, imageX0 + buttonW + GAP * s, rowY, buttonAlpha);
            this.place(this.removeButton, imageX0 + (buttonW + GAP * s) * 2F, rowY, buttonAlpha);
            // Reset needs a loaded image to measure. Remove needs only a non-empty value.
            this.resetButton.active = this.hasImage();
            this.removeButton.active = !CroppedTextureOptionWidget.this.value().isEmpty();
            graphics.widget(this.chooseButton, mouseX, mouseY, delta);
            graphics.widget(this.resetButton, mouseX, mouseY, delta);
            graphics.widget(this.removeButton, mouseX, mouseY, delta);
        }

        private void place(final ResetButton button, final float x, final float y, final float alpha) {
            button.setX(Math.round(x));
            button.setY(Math.round(y));
            button.setAlpha(alpha);
        }

        private boolean hasImage() {
            final CroppedTexture value = CroppedTextureOptionWidget.this.value();
            return !value.isEmpty() && CachedTextures.isReady(value.texture());
        }

        // ---------------------------------------------------------------- the editor

        private void extractEditor(
                final WLGraphics2D graphics, final float boxX, final float boxY, final float boxW,
                final float boxH, final int mouseX, final int mouseY, final float alpha
        ) {
            final CroppedTexture value = CroppedTextureOptionWidget.this.value();
            // Size is null until the texture is loaded, so this branch repeats each frame until it
            // is.
            final int[] size = value.isEmpty() ? null : CachedTextures.size(value.texture());
            if (size == null) {
                if (!value.isEmpty()) CachedTextures.ensureLoaded(value.texture());
                // A zero width marks "no image size yet". cornerAt, mouse presses, zoom and commit
                // all check it and do nothing.
                this.imageW = 0;
                this.imageH = 0;
                graphics.fillRoundedGradient(
                        boxX, boxY, boxX + boxW, boxY + boxH, this.emptyColor(alpha), this.emptyColor(alpha),
                        this.emptyColor(alpha), this.emptyColor(alpha), 6F * this.s()
                );
                return;
            }

            this.imageW = size[0];
            this.imageH = size[1];
            // Fit-inside scale. A 400x200 image in a 252x150 box scales by min(0.63, 0.75) = 0.63
            // to 252x126 and is centred with 12 px above and below.
            this.imageScale = Math.min(boxW / this.imageW, boxH / this.imageH);
            final float drawW = this.imageW * this.imageScale;
            final float drawH = this.imageH * this.imageScale;
            this.imageX = boxX + (boxW - drawW) / 2F;
            this.imageY = boxY + (boxH - drawH) / 2F;

            // Adopt the committed crop only between gestures — mid-drag the local rectangle is the writer.
            if (this.drag == DragMode.NONE) {
                // UVs to image pixels. For example, u0 0.25 on an 800 px wide image gives cropX
                // 200.
                this.cropX = value.u0() * this.imageW;
                this.cropY = value.v0() * this.imageH;
                this.cropW = (value.u1() - value.u0()) * this.imageW;
                this.cropH = (value.v1() - value.v0()) * this.imageH;
            }

            final Identifier frame = AnimatedTextures.currentFrame(value.texture());
            // The whole image, dimmed...
            graphics.blitUv(frame, this.imageX, this.imageY, drawW, drawH, 0F, 0F, 1F, 1F, ColorUtils.withAlpha(0xFFFFFFFF, alpha * DIM_ALPHA));
            // ...and the section, full brightness.
            final float sx0 = this.toScreenX(this.cropX);
            final float sy0 = this.toScreenY(this.cropY);
            final float sx1 = this.toScreenX(this.cropX + this.cropW);
            final float sy1 = this.toScreenY(this.cropY + this.cropH);
            graphics.blitUv(
                    frame, sx0, sy0, sx1 - sx0, sy1 - sy0,
                    this.cropX / this.imageW, this.cropY / this.imageH,
                    (this.cropX + this.cropW) / this.imageW, (this.cropY + this.cropH) / this.imageH,
                    ColorUtils.withAlpha(0xFFFFFFFF, alpha)
            );

            // The rectangle's outline and corner grab elements, in the accent.
            final int accent = ColorUtils.withAlpha(Theme.get().accent(), alpha);
            final float t = OUTLINE * this.s();
            graphics.fill(sx0 - t, sy0 - t, sx1 + t, sy0, accent, null);
            graphics.fill(sx0 - t, sy1, sx1 + t, sy1 + t, accent, null);
            graphics.fill(sx0 - t, sy0, sx0, sy1, accent, null);
            graphics.fill(sx1, sy0, sx1 + t, sy1, accent, null);
            final float half = HANDLE_SIZE * this.s() / 2F;
            final int handle = ColorUtils.withAlpha(0xFFFFFFFF, alpha);
            // Corner bits: bit 0 is right, bit 1 is bottom. So 0 is top-left and 3 is
            // bottom-right.
            for (int corner = 0; corner < 4; corner++) {
                final float hx = (corner & 1) == 0 ? sx0 : sx1;
                final float hy = (corner & 2) == 0 ? sy0 : sy1;
                graphics.fill(hx - half - t, hy - half - t, hx + half + t, hy + half + t, accent, null);
                graphics.fill(hx - half, hy - half, hx + half, hy + half, handle, null);
            }

            // What a press here would do right now.
            if (this.drag == DragMode.MOVE || (this.drag == DragMode.NONE && this.cornerAt(mouseX, mouseY) < 0 && this.insideCrop(mouseX, mouseY))) {
                WLRenderSystem.cursors().request(Cursors.Cursor.MOVE);
            } else if (this.drag == DragMode.RESIZE || this.cornerAt(mouseX, mouseY) >= 0) {
                WLRenderSystem.cursors().request(Cursors.Cursor.POINTER);
            }
        }

        private int emptyColor(final float alpha) {
            return ColorUtils.withAlpha(Theme.get().label(), alpha * 0.06F);
        }

        // ---------------------------------------------------------------- geometry

        private float toScreenX(final float imageX) {
            return this.imageX + imageX * this.imageScale;
        }

        private float toScreenY(final float imageY) {
            return this.imageY + imageY * this.imageScale;
        }

        /**
         * These invert toScreenX and toScreenY using the layout from the last draw.
         */
        private float toImageX(final double screenX) {
            return (float) ((screenX - this.imageX) / this.imageScale);
        }

        private float toImageY(final double screenY) {
            return (float) ((screenY - this.imageY) / this.imageScale);
        }

        private boolean insideCrop(final double mouseX, final double mouseY) {
            final float x = this.toImageX(mouseX);
            final float y = this.toImageY(mouseY);
            return x >= this.cropX && x <= this.cropX + this.cropW && y >= this.cropY && y <= this.cropY + this.cropH;
        }

        private boolean insideImage(final double mouseX, final double mouseY) {
            final float x = this.toImageX(mouseX);
            final float y = this.toImageY(mouseY);
            return x >= 0F && x <= this.imageW && y >= 0F && y <= this.imageH;
        }

        /** The corner under the cursor (bit 0 = right, bit 1 = bottom), or -1. */
        private int cornerAt(final double mouseX, final double mouseY) {
            // With no image there are no handles to grab.
            if (this.imageW <= 0) return -1;
            final float reach = HANDLE_REACH * this.s();
            for (int corner = 0; corner < 4; corner++) {
                final float hx = this.toScreenX((corner & 1) == 0 ? this.cropX : this.cropX + this.cropW);
                final float hy = this.toScreenY((corner & 2) == 0 ? this.cropY : this.cropY + this.cropH);
                if (Math.abs(mouseX - hx) <= reach && Math.abs(mouseY - hy) <= reach) return corner;
            }
            return -1;
        }

        /** The aspect-capped maximum crop width — the whole image when no aspect is set. */
        private float maxCropWidth() {
            final float aspect = CroppedTextureOptionWidget.this.aspect();
            // For example, an 800x300 image at aspect 2 caps the width at min(800, 600) = 600, so
            // the height stays within 300.
            return aspect > 0F ? Math.min(this.imageW, this.imageH * aspect) : this.imageW;
        }

        /** The crop height that matches {@code width} under the region's aspect, or {@code fallback} when there is none. */
        private float heightFor(final float width, final float fallback) {
            final float aspect = CroppedTextureOptionWidget.this.aspect();
            return aspect > 0F ? width / aspect : fallback;
        }

        private float minCropWidth() {
            // The minimum is 5% of the largest crop, never below one pixel. For example, 600 gives
            // 30.
            return Math.max(1F, this.maxCropWidth() * MIN_CROP_FRACTION);
        }

        /** Keeps the crop wholly inside the image (sizes are already within bounds when this runs). */
        private void clampPosition() {
            // The max(0, …) keeps the clamp range valid even if the crop is larger than the image.
            this.cropX = Mth.clamp(this.cropX, 0F, Math.max(0F, this.imageW - this.cropW));
            this.cropY = Mth.clamp(this.cropY, 0F, Math.max(0F, this.imageH - this.cropH));
        }

        // ---------------------------------------------------------------- drags

        @Override
        public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick, final int panelX, final int panelY, final int panelW, final int panelH) {
            for (final ResetButton button : this.buttons()) {
                if (button.active && button.isMouseOver(event.x(), event.y())) return button.mouseClicked(event, doubleClick);
            }
            // Only button 1 starts a gesture. Presses that start nothing still return true, so
            // they stop at the popover.
            if (event.button() != 1 || !this.hasImage() || this.imageW <= 0) return true;

            // Corners are tested before the image bounds because a handle's reach extends past the
            // image edge.
            final int corner = this.cornerAt(event.x(), event.y());
            if (corner >= 0) {
                // Resize from the opposite corner, held steady for the whole drag.
                this.drag = DragMode.RESIZE;
                this.dragCorner = corner;
                // A bit that is 0 means the grabbed corner is on the left or top, so the anchor is
                // the right or bottom edge, and vice versa.
                this.anchorX = (corner & 1) == 0 ? this.cropX + this.cropW : this.cropX;
                this.anchorY = (corner & 2) == 0 ? this.cropY + this.cropH : this.cropY;
                return true;
            }
            if (!this.insideImage(event.x(), event.y())) return true;
            // Press outside the rectangle but inside the image: the rectangle centres
            // (preserving its dimensions) under the cursor, then the move proceeds
            // normally from the now-memorized grab.
            if (!this.insideCrop(event.x(), event.y())) {
                // The rectangle is recentred and clamped before the grab is measured, so the move
                // continues from where the rectangle ended up.
                this.cropX = this.toImageX(event.x()) - this.cropW / 2F;
                this.cropY = this.toImageY(event.y()) - this.cropH / 2F;
                this.clampPosition();
            }
            this.drag = DragMode.MOVE;
            // The grab offset is kept in image pixels, so the point under the cursor stays fixed
            // while moving.
            this.grabX = this.toImageX(event.x()) - this.cropX;
            this.grabY = this.toImageY(event.y()) - this.cropY;
            return true;
        }

        @Override
        public boolean mouseDragged(final MouseButtonEvent event, final double dragX, final double dragY, final int panelX, final int panelY, final int panelW, final int panelH) {
            if (this.drag == DragMode.MOVE) {
                this.cropX = this.toImageX(event.x()) - this.grabX;
                this.cropY = this.toImageY(event.y()) - this.grabY;
                this.clampPosition();
                return true;
            }
            if (this.drag == DragMode.RESIZE) {
                this.resizeTo(this.toImageX(event.x()), this.toImageY(event.y()));
                return true;
            }
            return false;
        }

        /** Grows the rectangle from the fixed anchor toward the pointer, holding the region's aspect ratio when it has one and clamping to the image. */
        private void resizeTo(final float pointerX, final float pointerY) {
            final boolean right = (this.dragCorner & 1) != 0;
            final boolean down = (this.dragCorner & 2) != 0;
            // Room is the distance from the fixed anchor to the image edge in the pull direction,
            // so the rectangle can never leave the image while resizing.
            final float roomX = right ? this.imageW - this.anchorX : this.anchorX;
            final float roomY = down ? this.imageH - this.anchorY : this.anchorY;

            // Signed drag distances; the larger dominant axis wins so the rectangle grows with the pull.
            final float wantedW = right ? pointerX - this.anchorX : this.anchorX - pointerX;
            final float wantedH = down ? pointerY - this.anchorY : this.anchorY - pointerY;

            final float aspect = CroppedTextureOptionWidget.this.aspect();
            float width;
            float height;
            if (aspect > 0F) {
                // Every crop is wanted at this exact aspect, scaled by how far the window opens from the anchor.
                final float limit = Math.min(roomX, roomY * aspect);
                // The larger of the two pulls wins, measured in width units. With aspect 2,
                // wantedW 40 and wantedH 30 give width max(40, 60) = 60 and height 30. The lower
                // bound is min(minCropWidth, limit), so the clamp stays valid when the anchor sits
                // closer to the edge than the minimum size. A pull past the anchor gives a
                // negative wanted size and settles on that floor instead of flipping the
                // rectangle.
                width = Mth.clamp(Math.max(wantedW, wantedH * aspect), Math.min(this.minCropWidth(), limit), limit);
                height = width / aspect;
            } else {
                // Without an aspect each axis is clamped on its own. Each lower bound is capped by
                // the room left so the clamp's range never inverts near an edge.
                width = Mth.clamp(wantedW, Math.min(this.minCropWidth(), roomX), roomX);
                // The height floor mirrors minCropWidth on the height axis: 5% of the image
                // height, at least one pixel.
                height = Mth.clamp(wantedH, Math.min(Math.max(1F, this.imageH * MIN_CROP_FRACTION), roomY), roomY);
            }
            this.cropW = width;
            this.cropH = height;
            // The position is rebuilt from the anchor, so the corner opposite the grabbed one
            // stays put for the whole drag.
            this.cropX = right ? this.anchorX : this.anchorX - width;
            this.cropY = down ? this.anchorY : this.anchorY - height;
        }

        @Override
        public boolean mouseReleased(final MouseButtonEvent event) {
            boolean handled = false;
            // The |= runs every button's release without short-circuiting, so none is left
            // pressed.
            for (final ResetButton button : this.buttons()) handled |= button.mouseReleased(event);
            if (this.drag != DragMode.NONE) {
                // The drag is cleared before the commit so the next draw adopts the committed
                // value.
                this.drag = DragMode.NONE;
                this.commit();
                return true;
            }
            return handled;
        }

        @Override
        public boolean mouseScrolled(
                final double mouseX, final double mouseY, final double scrollX, final double scrollY,
                final int panelX, final int panelY, final int panelW, final int panelH
        ) {
            // Declining returns false so the scroll can go elsewhere. Mid-drag the local rectangle
            // is the writer, so zooming then would fight the gesture.
            if (scrollY == 0 || !this.hasImage() || this.imageW <= 0 || this.drag != DragMode.NONE || !this.insideImage(mouseX, mouseY)) return false;
            // The centre is taken before resizing so the rectangle scales around it. The clamp
            // below may still shift it when it meets an image edge.
            final float centerX = this.cropX + this.cropW / 2F;
            final float centerY = this.cropY + this.cropH / 2F;
            // A positive scroll shrinks the crop (zoom in) and a negative one grows it, by 10% per
            // notch. For example, 400 px wide becomes 360 or 440.
            final float factor = scrollY > 0 ? 1F - ZOOM_STEP : 1F + ZOOM_STEP;
            // Width leads; height derives from it so the aspect holds.
            final float width = Mth.clamp(this.cropW * factor, this.minCropWidth(), this.maxCropWidth());
            // With an aspect the height is width / aspect, and the fallback is ignored. Without
            // one the height scales by the same factor within 1..imageH. The outer min is a last
            // cap at the image height.
            this.cropH = Math.min(this.heightFor(width, Mth.clamp(this.cropH * factor, 1F, this.imageH)), this.imageH);
            this.cropW = width;
            // The rectangle scales around its center.
            this.cropX = centerX - this.cropW / 2F;
            this.cropY = centerY - this.cropH / 2F;
            this.clampPosition();
            // Zooms commit at once. Drags commit only on release.
            this.commit();
            return true;
        }

        // ---------------------------------------------------------------- commits

        private void commit() {
            // Without a known image size the UVs cannot be computed, so nothing is written.
            if (this.imageW <= 0) return;
            final CroppedTexture value = CroppedTextureOptionWidget.this.value();
            // Image pixels back to UVs, the inverse of the adoption in extractEditor.
            CroppedTextureOptionWidget.this.option.setValue(value.withCrop(
                    this.cropX / this.imageW, this.cropY / this.imageH,
                    (this.cropX + this.cropW) / this.imageW, (this.cropY + this.cropH) / this.imageH
            ));
        }

        private void resetCrop() {
            final CroppedTexture value = CroppedTextureOptionWidget.this.value();
            final int[] size = CachedTextures.size(value.texture());
            // Without a loaded size there is no centred crop to compute, so the value is left as
            // it is.
            if (size == null) return;
            CroppedTextureOptionWidget.this.option.setValue(
                    CroppedTexture.centered(value.texture(), size[0], size[1], CroppedTextureOptionWidget.this.aspect())
            );
        }

        @Override
        public void onClosed() {
            this.drag = DragMode.NONE;
            CroppedTextureOptionWidget.this.popoverActive = false;
            // The target is cleared only if it is still this widget, so another open popover's
            // registration survives.
            if (CroppedTextureOptionWidget.dropTarget == CroppedTextureOptionWidget.this) CroppedTextureOptionWidget.dropTarget = null;
        }

        @Override
        public boolean hasTriggerHandoff() {
            return true;
        }

        @Override
        public void extractTriggerHandoff(final WLGraphics2D graphics, final float handoff) {
            // The pill label is drawn with the handoff progress as its alpha.
            CroppedTextureOptionWidget.this.extractPillLabel(graphics, handoff);
        }
    }
}
