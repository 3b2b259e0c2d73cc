/*
 * Renders a settings row whose value is a texture identifier, with a small preview square and an
 * "Edit Texture" pill, and lets the user replace the image through a popover. Each frame,
 * extractControl calls resolve, which caches the current texture's size and its opaque-pixel
 * bounding box, and then lays out the preview and pill from the row height. Clicking the pill
 * opens TexturePickerPopover and records this widget in a static drop target. From then on, a file
 * drop or a browse-dialog pick goes through applyImageFile, which imports the file, loads it
 * through CachedTextures and writes the option value once the load callback sees a registered
 * texture. The popover's onClosed clears the active flag and the drop target, which ends file
 * handling for this widget.
 */
package main.walksy.lib.core.gui.widget.options.types;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;

import main.walksy.lib.api.config.option.Option;
import main.walksy.lib.api.config.option.OptionDescription;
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
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.WLRenderSystem;
import main.walksy.lib.core.render.font.Fonts;
import main.walksy.lib.core.render.glass.api.GlassStyle;
import main.walksy.lib.core.utils.ColorUtils;
import main.walksy.lib.core.utils.MathUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;

// Option row for an identifier-valued option: previews the texture and opens a popup to edit it.
public class TextureOptionWidget extends OptionRowWidget<Identifier> {
    /**
     * Shared counter that gives every widget instance two distinct fade keys, one for the preview
     * glass and one for the pill glass.
     */
    private static final AtomicLong FADE_KEYS = new AtomicLong(5838608L);
    /**
     * Preview corner radius as a fraction of the preview side, so a 20px preview gets 6px corners.
     */
    private static final float PREVIEW_CORNER_RATIO = 0.3f;
    private static final float HOVER_SPEED = 14F;
    private static final String EDIT_LABEL = "Edit Texture";
    private static final float EDIT_PILL_GAP = 8f;
    private static final float EDIT_PILL_H_PADDING = 8f;
    private static final float DESCRIPTION_SIZE = Type.FOOTNOTE.size();
    private final GlassStyle previewStyle;
    private final GlassStyle editPillStyle;
    /**
     * Preview and pill geometry from the last drawn frame; the pill fields drive hit-testing, the
     * popover anchor and the trigger handoff, so they read as zero until the first draw.
     */
    private float previewX0;
    private float previewY0;
    private float previewSize;
    private float pillX0;
    private float pillY0;
    private float pillW;
    private float pillH;

    /**
     * Static and shared by all instances: only the widget whose popover was opened most recently
     * receives dropped files.
     */
    private static TextureOptionWidget dropTarget;

    /**
     * True while this widget's popover is open; it hides the pill and enables file drops.
     */
    private boolean popoverActive;
    private float hoverAnim;
    /**
     * Set once the dimensions for resolvedIdentifier are measured; cleared by load callbacks so
     * the next resolve measures again.
     */
    private boolean resolved;
    private Identifier resolvedIdentifier;
    private int resolvedWidth = 1;
    private int resolvedHeight = 1;
    /**
     * Opaque-content rectangle in texture pixels; the defaults of 1 keep extractFitted from
     * dividing by zero before anything is measured.
     */
    private int contentX;
    private int contentY;
    private int contentW = 1;
    private int contentH = 1;

    /**
     * Identifier whose asynchronous load has started but not yet called back; resolve skips work
     * while the option still holds it.
     */
    private Identifier decodePendingId;

    public TextureOptionWidget(Option<Identifier> option,
                               RowContext ctx,
                               int x, int y, int w, int h) {
        super(option, ctx, x, y, w, h);
        // Both styles come from the same knob style but get separate fade keys so their fades run
        // independently.
        this.previewStyle = ResetButton.knobStyle(12).fadeKey(FADE_KEYS.incrementAndGet());
        this.editPillStyle = ResetButton.knobStyle(12).fadeKey(FADE_KEYS.incrementAndGet());
    }

    /**
     * Brings the cached size and bounds up to date with the option value, and it is cheap to call
     * every frame.
     */
    private void resolve() {
        Identifier id = option.getValue();
        // Nothing to do when this identifier is already measured and no callback has cleared
        // resolved.
        if (resolved && Objects.equals(id, resolvedIdentifier)) return;
        // A load for this identifier is still running, so the defaults stay until its callback
        // runs.
        if (Objects.equals(id, decodePendingId)) return;
        resolvedIdentifier = id;
        // Reset to a 1x1 full-image default first, so every early return below leaves valid values
        // for drawing.
        resolvedWidth = 1;
        resolvedHeight = 1;
        contentX = 0;
        contentY = 0;
        contentW = 1;
        contentH = 1;

        // A null value counts as resolved and draws the placeholder instead of a texture.
        if (id == null) {
            resolved = true;
            return;
        }

        // A cache-backed texture that is not yet registered must be loaded before it can be
        // measured. After the callback, resolved is false, so a later resolve for the same id runs
        // again and, if the texture is registered by then, falls through to measurement.
        if (CachedTextures.isCacheBacked(id) && !AnimatedTextures.isRegistered(id)) {
            decodePendingId = id;
            CachedTextures.load(id, false, () -> {
                // Clear the pending marker only if no newer load has replaced it.
                if (Objects.equals(decodePendingId, id)) decodePendingId = null;
                resolved = false;
            });
            return;
        }

        resolved = true;
        updateResolvedDimensions(id);
    }

    /**
     * Reads the size from mip level 0 of the texture for the current animation frame, then finds
     * its opaque bounds.
     */
    private void updateResolvedDimensions(Identifier id) {
        AbstractTexture texture = Minecraft.getInstance().getTextureManager()
                .getTexture(AnimatedTextures.currentFrame(id));
        // With no texture yet, the 1x1 defaults stay and resolved stays true, so this id is not
        // measured again until resolved is cleared or the value changes.
        if (texture == null) return;

        // Clamped to at least 1 so later division and UV math never see zero.
        resolvedWidth = Math.max(1, texture.getTexture().getWidth(0));
        resolvedHeight = Math.max(1, texture.getTexture().getHeight(0));
        int[] bounds = computeContentBounds(id, texture, resolvedWidth, resolvedHeight);
        contentX = bounds[0];
        contentY = bounds[1];
        contentW = bounds[2];
        contentH = bounds[3];
    }

    /**
     * Returns {x, y, width, height} of the non-transparent area, or the whole fallback size when
     * pixels cannot be read.
     */
    private static int[] computeContentBounds(Identifier id, AbstractTexture texture, int fallbackW, int fallbackH) {
        // In-memory pixels are scanned directly, without reading the resource again.
        if (texture instanceof DynamicTexture dynamic && dynamic.getPixels() != null) {
            return scanContentBounds(dynamic.getPixels(), fallbackW, fallbackH);
        }

        // Otherwise the image is decoded again from the resource manager just to scan it; the
        // try-with-resources and finally release both the stream and the native image.
        Optional<Resource> resource = Minecraft.getInstance().getResourceManager().getResource(id);
        if (resource.isPresent()) {
            try (InputStream stream = resource.get().open()) {
                NativeImage image = NativeImage.read(stream);
                try {
                    return scanContentBounds(image, fallbackW, fallbackH);
                } finally {
                    image.close();
                }
            } catch (IOException e) {
                WalksyLib.getLogger().err("Failed to read " + id + " for content bounds: " + e.getMessage());
            }
        }
        // A missing resource or a read failure treats the whole texture as content.
        return new int[]{0, 0, fallbackW, fallbackH};
    }

    /**
     * Finds the bounding box of pixels whose alpha byte (the top byte of each ABGR int) is not
     * zero. For example, in a 16x16 image with opaque pixels only at x 3..12 and y 2..13, it
     * returns {3, 2, 10, 12}.
     */
    private static int[] scanContentBounds(NativeImage image, int fallbackW, int fallbackH) {
        int w = image.getWidth();
        int h = image.getHeight();
        int[] abgr = image.getPixelsABGR();
        // Inverted starting bounds: any opaque pixel pulls them inward, and if none is found max
        // stays below min.
        int minX = w, minY = h, maxX = -1, maxY = -1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            for (int x = 0; x < w; x++) {
                if ((abgr[row + x] >>> 24) != 0) {
                    if (x < minX) minX = x;
                    if (x > maxX) maxX = x;
                    if (y < minY) minY = y;
                    if (y > maxY) maxY = y;
                }
            }
        }
        // A fully transparent or empty image has no bounds, so the fallback full size is used.
        if (maxX < minX || maxY < minY) return new int[]{0, 0, fallbackW, fallbackH};
        return new int[]{minX, minY, maxX - minX + 1, maxY - minY + 1};
    }

    /**
     * Lays out the row from right to left: the pill sits flush with the right inset, and the
     * preview sits one gap to its left. Both are vertically centered on the label line.
     */
    @Override
    protected void extractControl(WLGraphics2D graphics, int mouseX, int mouseY, float dt, float alpha, boolean available) {
        resolve();
        // The preview side is 80% of the label line height, and the pill uses the same height so
        // the two line up.
        float previewSize = rowLabelHeight() * 0.8f;
        float rowRight = getX() + getWidth() - EDIT_PILL_H_PADDING * uiScale;

        float pillTextSize = Type.FOOTNOTE.size() * uiScale;
        float pillTextWidth = Fonts.SFPRO_DISPLAY.width(EDIT_LABEL, pillTextSize);
        float pillW = pillTextWidth + EDIT_PILL_H_PADDING * 2f * uiScale;
        float pillH = previewSize;
        float pillX1 = rowRight;
        float pillX0 = pillX1 - pillW;
        float pillY0 = getY() + (rowLabelHeight() - pillH) / 2f;
        // Stored for isOverControl, the popover anchor and extractTriggerHandoff, which run
        // outside this method.
        this.pillX0 = pillX0;
        this.pillY0 = pillY0;
        this.pillW = pillW;
        this.pillH = pillH;

        float x1 = pillX0 - EDIT_PILL_GAP * uiScale;
        float x0 = x1 - previewSize;
        float y0 = getY() + (rowLabelHeight() - previewSize) / 2f;
        this.previewX0 = x0;
        this.previewY0 = y0;
        this.previewSize = previewSize;

        graphics.glass()
                .dimensions(x0, y0, previewSize, previewSize)
                .cornerRadius(previewSize * PREVIEW_CORNER_RATIO)
                .style(previewStyle.scaled(uiScale).opacity(alpha))
                .extract();

        // The preview image is drawn even while the popover is open; only the pill is skipped
        // below.
        ResetButton.lift(false, () -> extractPreviewContent(graphics, x0, y0, previewSize, alpha));

        // While the popover is open, the pill is not drawn here and hover resets to zero, so it
        // fades in from rest after closing.
        if (popoverActive) {
            hoverAnim = 0f;
            return;
        }

        float swatchAlpha = alpha;
        boolean hovered = available && isOverControl(mouseX, mouseY) && !coveredByOverlay(mouseX, mouseY);
        // The cursor request ignores availability for the hit test and passes it separately, so an
        // unavailable control still reports that the mouse is over it.
        WLRenderSystem.cursors().requestControl(isOverControl(mouseX, mouseY) && !coveredByOverlay(mouseX, mouseY), available);
        // Eases the glow toward 1 or 0 at HOVER_SPEED per second of dt, so the glow does not jump
        // between states.
        hoverAnim = MathUtils.approach(hoverAnim, hovered ? 1f : 0f, HOVER_SPEED, dt);
        float hoverGlow = hoverAnim;
        graphics.glass()
                .dimensions(pillX0, pillY0, pillW, pillH)
                .cornerRadius(pillH / 2f)
                .style(editPillStyle.scaled(uiScale).opacity(swatchAlpha))
                .hover(hoverGlow)
                .extract();

        ResetButton.lift(false, () -> extractPillLabel(graphics, pillX0, pillY0, pillW, pillH, swatchAlpha));
    }

    /**
     * Draws the texture inset 3 scaled pixels on each side of the preview box, or a centered "?"
     * when no value is set.
     */
    private void extractPreviewContent(WLGraphics2D graphics, float x0, float y0, float previewSize, float alpha) {
        if (resolvedIdentifier != null) {
            extractFitted(graphics, AnimatedTextures.currentFrame(resolvedIdentifier),
                    resolvedWidth, resolvedHeight, contentX, contentY, contentW, contentH,
                    x0 + 3f * uiScale, y0 + 3f * uiScale,
                    previewSize - 6f * uiScale, previewSize - 6f * uiScale,
                    2f * uiScale, alpha);
        } else {
            float size = 8f * uiScale;
            float capHeight = size * 0.59043f;
            // Placing the baseline half a cap height below center puts the capital glyph in the
            // middle of the box.
            float baseline = y0 + previewSize / 2f + capHeight * 0.5f;
            float top = Fonts.SFPRO_DISPLAY.topForBaseline(baseline, size);
            String hint = "?";
            float textWidth = Fonts.SFPRO_DISPLAY.width(hint, size);
            Fonts.SFPRO_DISPLAY.extract(graphics, hint, x0 + (previewSize - textWidth) / 2f, top, size,
                    ColorUtils.withAlpha(Theme.get().secondaryLabel(), alpha));
        }
    }

    /**
     * Centers the pill label horizontally and by cap height vertically; the popover's trigger
     * handoff also uses it, with the handoff amount as alpha.
     */
    private void extractPillLabel(WLGraphics2D graphics, float pillX0, float pillY0, float pillW, float pillH, float alpha) {
        float pillTextSize = Type.FOOTNOTE.size() * uiScale;
        float pillTextWidth = Fonts.SFPRO_DISPLAY.width(EDIT_LABEL, pillTextSize);
        float pillCapHeight = pillTextSize * 0.59043f;
        float pillBaseline = pillY0 + pillH / 2f + pillCapHeight * 0.5f;
        float pillTextTop = Fonts.SFPRO_DISPLAY.topForBaseline(pillBaseline, pillTextSize);
        Fonts.SFPRO_DISPLAY.extract(graphics, EDIT_LABEL,
                pillX0 + (pillW - pillTextWidth) / 2f, pillTextTop, pillTextSize,
                ColorUtils.withAlpha(Theme.get().label(), alpha));
    }

    /**
     * Draws only the opaque content rectangle of the texture, scaled uniformly to fit the box and
     * centered in it.
     */
    private static void extractFitted(WLGraphics2D graphics, Identifier identifier,
                                      int imgW, int imgH, int contentX, int contentY, int contentW, int contentH,
                                      float boxX, float boxY, float boxW, float boxH,
                                      float cornerRadius, float alpha) {
        // The smaller ratio keeps the aspect ratio. For example, content 10x20 in a 30x30 box
        // gives scale 1.5, draws at 15x30 and shifts x by 7.5.
        float scale = Math.min(boxW / contentW, boxH / contentH);
        float w = contentW * scale;
        float h = contentH * scale;
        float x = boxX + (boxW - w) / 2f;
        float y = boxY + (boxH - h) / 2f;
        graphics.blitRounded(identifier, x, y, contentX, contentY, w, h, contentW, contentH, imgW, imgH,
                ColorUtils.withAlpha(0xFFFFFFFF, alpha), cornerRadius);
    }

    /**
     * Hit-tests the pill from the last frame's geometry, with a 2 scaled pixel margin on every
     * side.
     */
    private boolean isOverControl(double mouseX, double mouseY) {
        float slop = 2f * uiScale;
        return mouseX >= pillX0 - slop && mouseX <= pillX0 + pillW + slop
                && mouseY >= pillY0 - slop && mouseY <= pillY0 + pillH + slop;
    }

    /**
     * Opens the picker popover anchored to the pill, and it consumes the event only when it does.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only button 1 is handled, and only when the row is interactive and the context can host
        // a popover.
        if (event.button() != 1 || !isInteractive() || ctx == null || ctx.onOpenPopover() == null) return false;
        if (!isOverControl(event.x(), event.y())) return false;
        popoverActive = true;
        // Claims the static drop target, which replaces any widget that held it before.
        dropTarget = this;
        // The anchor matches the pill, with a radius of half its height, so the popover can grow
        // from the pill shape.
        LiquidRect anchor = new LiquidRect(pillX0, pillY0, pillW, pillH, pillH / 2f);
        ctx.onOpenPopover().accept(anchor, new TexturePickerPopover());
        return true;
    }

    /**
     * Sends dropped files to the widget whose popover is open; drops are ignored when none is open
     * or that row is not interactive.
     */
    public static void handleFileDrop(List<Path> files) {
        TextureOptionWidget target = dropTarget;
        if (target == null || !target.popoverActive || !target.isInteractive()) return;
        // Every file is imported in list order, and each one whose load registers a texture sets
        // the value, so with several files the value ends up being one of them.
        for (Path file : files) {
            target.applyImageFile(file);
        }
    }

    /**
     * Opens the native file picker filtered to the image patterns CachedTextures accepts, and
     * applies the chosen path.
     */
    private void openFileDialog() {
        TinyFileDialogs.openFile(
                "Select an image",
                CachedTextures.IMAGE_FILTER_PATTERNS,
                "Image files",
                picked -> applyImageFile(Path.of(picked))
        );
    }

    /**
     * Imports the file into the texture cache, shows it as pending right away, and sets the option
     * only after the load succeeds.
     */
    private void applyImageFile(Path file) {
        if (!isInteractive()) return;
        try {
            // An IOException from the import skips all state changes and goes to the log below.
            Identifier identifier = CachedTextures.importFile(file);
            // Marking the id pending and resetting the bounds keeps resolve from measuring it
            // before the load finishes.
            decodePendingId = identifier;
            resolved = false;
            resolvedIdentifier = identifier;
            resolvedWidth = 1;
            resolvedHeight = 1;
            contentX = 0;
            contentY = 0;
            contentW = 1;
            contentH = 1;
            // The option value changes here, inside the callback, and not when the file is
            // imported.
            CachedTextures.load(identifier, true, () -> {
                if (Objects.equals(decodePendingId, identifier)) decodePendingId = null;
                // Forces a fresh measurement on the next resolve now that the pixels exist.
                resolved = false;
                // A file that did not decode as an image leaves the value as it was.
                if (AnimatedTextures.isRegistered(identifier)) option.setValue(identifier);
            });
        } catch (IOException e) {
            WalksyLib.getLogger().err("Failed to load image " + file + ": " + e.getMessage());
        }
    }

    /**
     * Popover content: a title, an optional wrapped description, a large fitted preview and a hint
     * line. Any click in the panel opens the file dialog.
     */
    private final class TexturePickerPopover implements PopoverHost.PopoverContent {
        /**
         * Title, preview and hint; a description adds a fourth section to the reveal stagger.
         */
        private static final int BASE_SECTIONS = 3;

        @Override
        public int preferredWidth() {
            return Math.round(200f * uiScale);
        }

        @Override
        public int preferredHeight() {
            // The base 200 scaled pixels grow by the wrapped description height plus a 6 scaled
            // pixel gap, so the preview area does not shrink when a description is present.
            int base = Math.round(200f * uiScale);
            List<String> lines = descriptionLines(uiScale, preferredWidth());
            if (lines.isEmpty()) return base;
            return base + Math.round(lines.size() * descriptionLineHeight(uiScale) + 6f * uiScale);
        }

        @Override
        public GlassStyle originStyle() {
            return editPillStyle.scaled(uiScale).layer(30);
        }

        /**
         * Returns no lines unless the description is plain TEXT with a non-empty string, and wraps
         * the text to the panel width minus padding on both sides.
         */
        private List<String> descriptionLines(float uiScale, float panelWidth) {
            OptionDescription desc = option.getDescription();
            if (desc == null || desc.getType() != OptionDescription.Type.TEXT) return List.of();
            String text = desc.getText().get();
            if (text == null || text.isEmpty()) return List.of();
            float padding = 14f * uiScale;
            return Fonts.SFPRO_DISPLAY.wrap(text, DESCRIPTION_SIZE * uiScale, panelWidth - padding * 2f);
        }

        /**
         * Line spacing is 1.3 times the footnote size.
         */
        private float descriptionLineHeight(float uiScale) {
            return DESCRIPTION_SIZE * uiScale * 1.3f;
        }

        /**
         * Lays out from both ends: title and description from the top, the hint baseline at the
         * bottom padding. The preview fills the space between with 10 scaled pixels above and
         * below.
         */
        @Override
        public void extract(WLGraphics2D graphics, int panelX, int panelY, int panelW, int panelH,
                            int mouseX, int mouseY, float delta, float reveal) {
            float uiScale = TextureOptionWidget.this.uiScale;
            float padding = 14f * uiScale;
            float cx = panelX + panelW / 2f;

            List<String> descLines = descriptionLines(uiScale, panelW);
            // The section count sets the stagger spacing, and s gives each section the next index
            // in top-to-bottom order so they reveal in sequence.
            int sections = BASE_SECTIONS + (descLines.isEmpty() ? 0 : 1);
            int s = 0;

            float titleSize = OptionRowWidget.LABEL_SIZE * uiScale;
            float capHeight = titleSize * 0.59043f;
            float titleTop = Fonts.SFPRO_DISPLAY.topForBaseline(panelY + padding + capHeight, titleSize);
            // Each enter is paired with exit to restore the pose; enter returns the alpha for that
            // section's reveal progress.
            float a = Materialize.enter(graphics.pose(), Materialize.stagger(reveal, s++, sections), cx, titleTop + titleSize / 2f, uiScale);
            Fonts.SFPRO_DISPLAY.extract(graphics, option.getName(), panelX + padding, titleTop, titleSize,
                    ColorUtils.withAlpha(OptionRowWidget.LABEL_COLOR(), a));
            Materialize.exit(graphics.pose());

            float contentTop = titleTop + titleSize + 6f * uiScale;

            if (!descLines.isEmpty()) {
                float descSize = DESCRIPTION_SIZE * uiScale;
                float descLineHeight = descriptionLineHeight(uiScale);
                // The description animates around the vertical center of its whole block.
                float descCy = contentTop + descLines.size() * descLineHeight / 2f;
                a = Materialize.enter(graphics.pose(), Materialize.stagger(reveal, s++, sections), cx, descCy, uiScale);
                for (int i = 0; i < descLines.size(); i++) {
                    float lineTop = Fonts.SFPRO_DISPLAY.topForBaseline(
                            contentTop + i * descLineHeight + descSize * 0.59043f, descSize);
                    Fonts.SFPRO_DISPLAY.extract(graphics, descLines.get(i), panelX + padding, lineTop, descSize,
                            ColorUtils.withAlpha(Theme.get().label(), a));
                }
                Materialize.exit(graphics.pose());
                // Pushes the preview area down by the full description height.
                contentTop += descLines.size() * descLineHeight;
            }

            String hint = "Drop an image anywhere here, or click to browse";
            float hintSize = titleSize * 0.85f;
            float hintWidth = Fonts.SFPRO_DISPLAY.width(hint, hintSize);
            float hintBaseline = panelY + panelH - padding;
            float hintTop = Fonts.SFPRO_DISPLAY.topForBaseline(hintBaseline, hintSize);

            // The preview box spans the padded panel width and fills whatever height is left
            // between the text above and the hint.
            float previewY0 = contentTop + 10f * uiScale;
            float previewY1 = hintTop - 10f * uiScale;
            float previewX0 = panelX + padding;
            float previewX1 = panelX + panelW - padding;

            float previewCy = (previewY0 + previewY1) / 2f;
            // Resolved again here so the panel shows the latest imported image even between row
            // draws.
            resolve();
            a = Materialize.enter(graphics.pose(), Materialize.stagger(reveal, s++, sections), cx, previewCy, uiScale);
            if (resolvedIdentifier != null) {
                extractFitted(graphics, AnimatedTextures.currentFrame(resolvedIdentifier),
                        resolvedWidth, resolvedHeight, contentX, contentY, contentW, contentH,
                        previewX0, previewY0, previewX1 - previewX0, previewY1 - previewY0,
                        6f * uiScale, a);
            } else {
                // Shown in place of the preview when the option has no value.
                String empty = "No image set";
                float emptySize = hintSize;
                float emptyWidth = Fonts.SFPRO_DISPLAY.width(empty, emptySize);
                float emptyBaseline = previewY0 + (previewY1 - previewY0) / 2f
                        + emptySize * 0.59043f * 0.5f;
                Fonts.SFPRO_DISPLAY.extract(graphics, empty, panelX + (panelW - emptyWidth) / 2f,
                        Fonts.SFPRO_DISPLAY.topForBaseline(emptyBaseline, emptySize), emptySize,
                        ColorUtils.withAlpha(Theme.get().label(), a));
            }
            Materialize.exit(graphics.pose());

            // The hint comes last in the stagger and animates around its own vertical center.
            a = Materialize.enter(graphics.pose(), Materialize.stagger(reveal, s++, sections), cx, hintTop + hintSize / 2f, uiScale);
            Fonts.SFPRO_DISPLAY.extract(graphics, hint, panelX + (panelW - hintWidth) / 2f, hintTop, hintSize,
                    ColorUtils.withAlpha(Theme.get().label(), a));
            Materialize.exit(graphics.pose());
        }

        /**
         * Ends drop handling; the drop target is cleared only if this widget still holds it, so a
         * newer popover keeps its registration.
         */
        @Override
        public void onClosed() {
            popoverActive = false;
            if (dropTarget == TextureOptionWidget.this) dropTarget = null;
        }

        /**
         * Enables the handoff below, which draws the pill label while the popover opens or closes.
         */
        @Override
        public boolean hasTriggerHandoff() {
            return true;
        }

        @Override
        public void extractTriggerHandoff(WLGraphics2D graphics, float handoff) {
            // Reuses the last frame's pill geometry, with the handoff amount as the label alpha.
            extractPillLabel(graphics, pillX0, pillY0, pillW, pillH, handoff);
        }

        /**
         * Any click inside the panel opens the browse dialog and is consumed.
         */
        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick, int panelX, int panelY, int panelW, int panelH) {
            openFileDialog();
            return true;
        }
    }
}
