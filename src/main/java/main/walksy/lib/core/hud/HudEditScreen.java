package main.walksy.lib.core.hud;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import main.walksy.lib.api.config.option.Category;
import main.walksy.lib.api.config.option.OptionGroup;
import main.walksy.lib.api.config.option.Options;
import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.gui.WLScreen;
import main.walksy.lib.core.gui.style.Theme;
import main.walksy.lib.core.gui.style.Type;
import main.walksy.lib.core.gui.widget.ScrollPanel;
import main.walksy.lib.core.gui.widget.options.OptionGroupHeaderWidget;
import main.walksy.lib.core.gui.widget.options.OptionRowWidget;
import main.walksy.lib.core.gui.widget.options.OptionWidgetFactory;
import main.walksy.lib.core.gui.widget.options.RowContext;
import main.walksy.lib.core.gui.widget.options.control.LiquidKnob;
import main.walksy.lib.core.platform.WLClient;
import main.walksy.lib.core.render.Cursors;
import main.walksy.lib.core.render.DevicePixels;
import main.walksy.lib.core.render.TextQueueMark;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.WLRenderSystem;
import main.walksy.lib.core.render.font.Fonts;
import main.walksy.lib.core.render.font.msdf.MsdfFont;
import main.walksy.lib.core.render.glass.api.GlassStyle;
import main.walksy.lib.core.utils.ColorUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * The HUD placement editor. The game HUD keeps rendering behind it (or reference
 * sprites stand in when no world is loaded), and every bound HUD space is drawn with
 * an outline around its grab area: drag to move, scroll to resize, arrow keys to nudge.
 * The layout is saved when the screen closes.
 *
 * <p>With a focus space only that space can be edited; the others are shown as context.
 * Without one, a draggable panel lists every space with a visibility toggle and a
 * reset button.
 */
public final class HudEditScreen extends WLScreen {
    private static final float HINT_SIZE = 11f;
    /** Outline breathing room around a space's bounds — an aesthetic keyline, not grab slop. */
    private static final float OUTLINE_PAD = 2f;
    /** Smallest on-screen grab size, so a near-zero-sized space can still be picked up. */
    private static final float MIN_GRAB = 14f;
    // The real HUD sprites to stand in where no HUD is rendered, drawn game-style.
    private static final Identifier HOTBAR = Identifier.withDefaultNamespace("hud/hotbar");
    private static final Identifier HOTBAR_SELECTION = Identifier.withDefaultNamespace("hud/hotbar_selection");
    private static final Identifier HOTBAR_OFFHAND = Identifier.withDefaultNamespace("hud/hotbar_offhand_left");
    private static final Identifier EXPERIENCE_BAR = Identifier.withDefaultNamespace("hud/experience_bar_background");
    private static final Identifier HEART = Identifier.withDefaultNamespace("hud/heart/container");
    private static final Identifier FOOD = Identifier.withDefaultNamespace("hud/food_empty");
    private static final Identifier CROSSHAIR = Identifier.withDefaultNamespace("hud/crosshair");
    /** Arrow-key nudge step in logical px, and the larger step while Shift is held. */
    private static final float NUDGE = 0.5f;
    private static final float NUDGE_FAST = 5f;

    // Hint/readout chip padding and spacing.
    private static final float CHIP_PAD_X = 8f;
    private static final float CHIP_PAD_Y = 4f;
    private static final float CHIP_GAP = 4f;
    /** Blur radius of the chip glass. */
    private static final int GLASS_BLUR = 2;
    private final float uiScale = WLScreen.uiScaleFactor();
    private final GlassStyle chipStyle = LiquidKnob.bevelKnobStyle(LiquidKnob.knobLayer())
            .blurRadius(GLASS_BLUR).tint(0xFFFFFFFF, 0.2f)
            .toneRange(Theme.get().toneFloor(), Theme.get().toneCeiling()).chroma(Theme.get().chroma()).innerShadow(Theme.get().innerShadow());
    /** Tint strength of the chip glass. */
    private static final float CHIP_TINT = 0.2f;
    private static final int CHIP_TEXT = 0xFFFFFFFF;
    private static final int CHIP_TEXT_DIM = ColorUtils.withAlpha(0xFFFFFFFF, 0.85f);
    /** Names of the spaces hidden in this editor. Static so it survives the screen being
     * rebuilt; never persisted. */
    private static final Set<String> HIDDEN_IN_EDITOR = new LinkedHashSet<>();

    private static boolean hiddenInEditor(HudSpace space) {
        return HIDDEN_IN_EDITOR.contains(space.name());
    }

    private static void setHiddenInEditor(HudSpace space, boolean hidden) {
        if (hidden) HIDDEN_IN_EDITOR.add(space.name());
        else HIDDEN_IN_EDITOR.remove(space.name());
    }

    /**
     * Draws a chip-style label (glass pill + text) horizontally centred on {@code cx}
     * with its top at {@code top}, and returns the chip's height.
     */
    private float chipText(WLGraphics2D graphics, String text, float cx, float top, float px, int color) {
        float padX = CHIP_PAD_X * uiScale;
        float padY = CHIP_PAD_Y * uiScale;
        float textWidth = Fonts.SFPRO_DISPLAY.width(text, px);
        float chipW = textWidth + padX * 2f;
        float chipH = px + padY * 2f;
        float x0 = cx - chipW / 2f;
        // Capsule: the corner radius is half the height.
        graphics.glass().dimensions(x0, top, chipW, chipH).cornerRadius(chipH / 2f).style(chipStyle.scaled(uiScale)).extract();
        Fonts.SFPRO_DISPLAY.extract(graphics, text, x0 + padX, top + padY, px, color);
        return chipH;
    }

    public static boolean hasAnything() {
        return !WalksyLib.getInstance().getHudSpaces().isEmpty();
    }

    /** True while the HUD placement editor is the current screen. */
    public static boolean isOpen() {
        return WLClient.screen() instanceof HudEditScreen;
    }

    /** Saves the layout whenever the screen closes. */
    @Override
    public void removed() {
        // The save runs before the superclass teardown, so every way of leaving the screen saves
        // the layout.
        WalksyLib.getInstance().getHudSpaces().save();
        super.removed();
    }
    @Nullable
    private final HudSpace focus;

    // Drag state: which space we grabbed, and the grab point's offset INSIDE it so the
    // space doesn't jump its top-left to the cursor on the first move.
    @Nullable private HudSpace dragging;
    @Nullable private HudSpace selected;
    private float grabOffsetX;
    private float grabOffsetY;

    public HudEditScreen(Screen parent) {
        this(parent, null);
    }

    public HudEditScreen(Screen parent, @Nullable HudSpace focus) {
        super(parent, focus == null ? "Edit HUD" : "Place " + focus.name());
        // An unbound focus is dropped, so the screen falls back to the full editor. The title
        // chosen above still uses the focus name.
        this.focus = focus != null && focus.isBound() ? focus : null;
        this.selected = this.focus;
    }

    /**
     * Builds the editor panel: one row per HUD space with a visibility toggle and a
     * reset-position button. Skipped when editing a single focused space. The panel's
     * height is capped to its content after layout.
     */
    @Override
    protected void init() {
        super.init();
        // init runs again whenever the screen is rebuilt, so any previous panel is dropped first.
        // The focus and empty-list returns below then leave it null, and null turns off all panel
        // chrome and hit tests.
        editorPanel = null;
        if (focus != null) return;
        List<HudSpace> spaces = WalksyLib.getInstance().getHudSpaces().all();
        if (spaces.isEmpty()) return;
        var group = OptionGroup.builder("");
        for (HudSpace space : spaces) {
            // The toggle reads straight from the shared hidden set, defaults to shown, and writes
            // back by name.
            group.option(Options.ofBoolean(space.name(), () -> !hiddenInEditor(space), true,
                    shown -> setHiddenInEditor(space, !shown)).build());
        }
        Category category = Category.builder("").group(group.build()).build();
            int margin = Math.round(PANEL_MARGIN * uiScale);
            int width = Math.round(PANEL_WIDTH * uiScale);
            ScrollPanel panel = new ScrollPanel(margin, margin + headerHeight(), width, Math.max(1, Math.round(this.height * PANEL_MAX_HEIGHT_RATIO)));
            OptionWidgetFactory.populate(panel, category,
                    new RowContext(option -> {}, (host, popover) -> {}, (host, token) -> {}, (host, x, y, popover) -> {}, () -> {}));
            // Each option row gets its space's "Reset Position" button, enabled while the
            // space is off its default. The group header is collapsed.
            int index = 0;
            for (AbstractWidget child : panel.children()) {
                if (child instanceof OptionRowWidget<?> row) {
                    if (index < spaces.size()) {
                        HudSpace space = spaces.get(index);
                        row.setResetButton(RESET_LABEL, RESET_INSET, () -> !space.isDefault(), space::reset);
                    }
                    index++;
                } else if (child instanceof OptionGroupHeaderWidget) {
                    // A zero height collapses the untitled group header so the rows start right at
                    // the panel's top.
                    child.setHeight(0);
                }
            }
            panel.relayout();
            // The panel shrinks to its content but never grows past the 60% cap set at
            // construction. It stays at least 1 tall when there is no content.
            panel.setHeight(Math.max(1, Math.min(panel.getHeight(), panel.contentHeight())));
            editorPanel = panel;
            // A minimised panel is still kept as editorPanel so its header keeps drawing and stays
            // clickable. It is just not registered as a widget, so its rows neither render nor
            // take input.
            if (!panelMinimised) addRenderableWidget(panel);
            // NaN means no remembered spot, so the panel stays at its default corner. Otherwise
            // the saved spot is re-clamped to the current screen size.
            if (!Float.isNaN(panelPosX)) placePanel(panelPosX, panelPosY);
    }

    /** Draws the game HUD behind the editor, then every shown space with its outline and label. */
    @Override
    public void extract(WLGraphics2D graphics, int mouseX, int mouseY, float delta) {
        extractGameHud(graphics);
        List<HudSpace> spaces = WalksyLib.getInstance().getHudSpaces().all();
        for (HudSpace space : spaces) {
            boolean editable = this.focus == null || this.focus == space;
            boolean live = space.element().visible();
            // Spaces outside the focus are drawn only as context, and only while they are live.
            // Spaces hidden in this editor are never drawn, whether editable or not.
            if ((!editable && !live) || hiddenInEditor(space)) continue;
            float x = space.screenX();
            float y = space.screenY();
            float w = space.width();
            float h = space.height();
            // While a drag is in progress only the dragged space counts as hovered, so passing the
            // cursor over other spaces does not highlight them.
            boolean hovered = this.dragging == space || (this.dragging == null && at(mouseX, mouseY) == space);
            WLRenderSystem.cursors().requestIf(hovered && editable, Cursors.Cursor.MOVE);
            if (editable) extractBox(graphics, x, y, w, h, hovered, this.selected == space, live);
            space.render(graphics, editable);
            if (editable) extractLabel(graphics, space, x, y, w, hovered);
        }
        extractAlignmentGuides(graphics);
        // The mouse position is stored before the panel glass is drawn because extractTitleBar
        // reads lastMouseX/Y to decide the minimise chip's hover fill and pointer cursor.
        this.lastMouseX = mouseX;
        this.lastMouseY = mouseY;
        extractEditorPanelGlass(graphics);
        WLRenderSystem.cursors().requestIf(this.draggingPanel
                        || (this.dragging == null && inPanelHeader(mouseX, mouseY) && !onMinimise(mouseX, mouseY)),
                Cursors.Cursor.MOVE);
        if (spaces.isEmpty() && this.focus == null) {
            float px = HINT_SIZE * uiScale;
            chipText(graphics, "No mod has registered anything to place here yet.", this.width / 2f, this.height / 2f, px, CHIP_TEXT);
        }
        extractHint(graphics);
    }

    /** Renders the live game HUD, or reference sprites when no world is loaded. */
    private void extractGameHud(WLGraphics2D graphics) {
        Minecraft minecraft = Minecraft.getInstance();
        // With the HUD hidden, neither the live HUD nor the reference sprites are drawn.
        if (graphics.context().hudHidden()) return;
        if (minecraft.player != null && minecraft.level != null) {
            graphics.context().extractHud();
            return;
        }
        extractReferenceHud(graphics);
    }

    /** Hotbar, experience bar, hearts, food and crosshair at their vanilla spots. */
    private void extractReferenceHud(WLGraphics2D graphics) {
        int width = graphics.guiWidth();
        int height = graphics.guiHeight();
        // The hotbar sprite is 182 wide and centred, so its left edge is width/2 - 91. For
        // example, a 427 wide GUI gives left = 122.
        int left = width / 2 - 91;
        graphics.blitSprite(HOTBAR, left, height - 22, 182, 22);
        graphics.blitSprite(HOTBAR_OFFHAND, left - 29, height - 23, 29, 24);
        graphics.blitSprite(HOTBAR_SELECTION, left - 1, height - 23, 24, 23);
        graphics.blitSprite(EXPERIENCE_BAR, left, height - 29, 182, 5);
        for (int i = 0; i < 10; i++) {
            graphics.blitSprite(HEART, left + i * 8, height - 39, 9, 9);
            // Food icons run right to left from the hotbar's right edge, mirroring the hearts, at
            // 8 px spacing for 9 px icons.
            graphics.blitSprite(FOOD, width / 2 + 91 - 9 - i * 8, height - 39, 9, 9);
        }
        graphics.blitSprite(CROSSHAIR, (width - 15) / 2, (height - 15) / 2, 15, 15);
    }

    // The editor panel.
    private static final float PANEL_MARGIN = 14f;
    private static final float PANEL_GLASS_PAD = 6f;
    private static final float PANEL_RADIUS = 10f;
    private static final float PANEL_WIDTH = 210f;
    private static final float PANEL_MAX_HEIGHT_RATIO = 0.6f;
    /** The draggable title bar above the panel — grip dots + name, owns hover and drag. */
    private static final float HEADER_HEIGHT = 20f;
    private static final float HEADER_TEXT_INSET = 8f;
    private static final float GRIP_DOT = 1.6f;
    private static final float GRIP_SPACING = 3.2f;
    /** The minimise control at the header's right end. */
    private static final float MINIMISE_SIZE = 13f;
    /** Inset of each row's reset button from the row's right edge. */
    private static final float RESET_INSET = 44f;
    private static final String HEADER_TITLE = "HUD Elements";
    private static final String RESET_LABEL = "Reset Position";
    /** The editor panel's window glass. */
    private static final int WINDOW_LAYER = 4;
    private static final int WINDOW_BLUR = 6;
    private static final float WINDOW_TINT = 1.1f;
    /** Footer line height as a multiple of the text size. */
    private static final float FOOTER_LINE_SPACING = 1.5f;

    /** Panel position (NaN = the default corner) and whether it is minimised to its
     * header bar, kept across screens. */
    private static float panelPosX = Float.NaN;
    private static float panelPosY = Float.NaN;
    private static boolean panelMinimised;

    private float minimiseX0;
    private float minimiseY0;
    private float minimiseX1;
    private float minimiseY1;
    private boolean draggingPanel;
    private float lastFooterHeight;
    private int lastMouseX;
    private int lastMouseY;
    private float panelGrabX;
    private float panelGrabY;

    @Nullable
    private ScrollPanel editorPanel;

    /** The popup's title bar height. */
    private int headerHeight() {
        return Math.round(HEADER_HEIGHT * uiScale);
    }

    /** Places the popup's top-left at (x,y), clamped fully on-screen, remembering the spot. */
    private void placePanel(float x, float y) {
        ScrollPanel panel = editorPanel;
        if (panel == null) return;
        float pad = PANEL_GLASS_PAD * uiScale;
        int header = headerHeight();
        float maxX = Math.max(pad, this.width - panel.getWidth() - pad);
        // The bottom limit leaves room for the footer below the rows, except when minimised, where
        // only the header shows. The top limit leaves room for the header above the panel. The
        // Math.max calls pin the panel to the top-left limits when the screen is too small to fit
        // it.
        float maxY = Math.max(pad + header, this.height - panel.getHeight() - pad - (panelMinimised ? 0f : lastFooterHeight));
        // Example: with pad 6, a 210 wide panel on a 400 wide screen gives maxX 184, so a request
        // for x = 300 lands at 184 and x = -20 lands at 6.
        int nx = Math.round(Math.max(pad, Math.min(maxX, x)));
        int ny = Math.round(Math.max(pad + header, Math.min(maxY, y)));
        panel.moveTo(nx, ny);
        panelPosX = nx;
        panelPosY = ny;
    }

    private boolean inPanelHeader(double x, double y) {
        ScrollPanel panel = editorPanel;
        if (panel == null) return false;
        // The title bar strip above the panel, including the glass padding.
        float pad = PANEL_GLASS_PAD * uiScale;
        return x >= panel.getX() - pad && x < panel.getX() + panel.getWidth() + pad
                && y >= panel.getY() - headerHeight() - pad && y < panel.getY();
    }

    /** The minimise control's hit box, as recorded in {@code extractTitleBar}. */
    private boolean onMinimise(double x, double y) {
        return x >= minimiseX0 && x < minimiseX1 && y >= minimiseY0 && y < minimiseY1;
    }

    private void toggleMinimised() {
        ScrollPanel panel = editorPanel;
        if (panel == null) return;
        panelMinimised = !panelMinimised;
        if (panelMinimised) removeWidget(panel);
        else addRenderableWidget(panel);
    }

    /** A glass ink at the given alpha — white on dark, black on light, so buttons and
     * chrome read as dark glass in dark mode and light glass in light mode. */
    private static int ink(float alpha) {
        // The alpha is clamped to [0, 1] and moved into the top byte. For example, 0.10 becomes 26
        // (0x1A), giving 0x1AFFFFFF on dark themes.
        return (Math.round(Math.max(0f, Math.min(1f, alpha)) * 255f) << 24) | (Theme.get().isDark() ? 0xFFFFFF : 0x000000);
    }

    /** The panel's window glass: a flat themed blur with a native hairline outline. */
    private GlassStyle windowStyle() {
        Theme theme = Theme.get();
        // The outline is sized in device pixels: 0.75 logical px is rounded, is at least 1, and is
        // then doubled. For example, at scale 1 and 2 device px per logical px, 1.5 rounds to 2,
        // giving a width of 4.
        float edgeWidth = Math.max(1f, Math.round(0.75f * uiScale * DevicePixels.perLogicalY())) * 2f;
        return new GlassStyle()
                .flat()
                .layer(WINDOW_LAYER)
                .blurRadius(WINDOW_BLUR)
                .smoothing(0.0f)
                .tint(theme.flatSurface(), WINDOW_TINT)
                .outline(edgeWidth, theme.isDark() ? 0xFFFFFF : 0x000000, theme.isDark() ? 0.22f : 0.18f)
                .nativePixels();
    }

    /** The footer's wrapped hint lines — mutates no state, so measuring and drawing
     * always agree. */
    private List<String> footerLines(float width) {
        float px = Type.CAPTION1.size() * uiScale;
        String hint = this.selected == null
                ? "Drag to move (snaps to centre and edges), scroll to resize, Esc to finish"
                : "Drag, or arrow keys for half a pixel (Shift for 5), scroll to resize, Esc to finish";
        return Fonts.SFPRO_DISPLAY.wrap(hint, px, width);
    }

    private String selectionLine() {
        if (this.selected == null) return "Click an element to select it";
        return this.selected.name() + "   " + Math.round(this.selected.width()) + " x " + Math.round(this.selected.height());
    }

    /** The footer's height: a 6pt gap plus one line for the readout and one per wrapped
     * hint line; zero when minimised. */
    private float footerHeight(ScrollPanel panel) {
        if (panelMinimised) return 0f;
        float px = Type.CAPTION1.size() * uiScale;
        float lineH = px * FOOTER_LINE_SPACING;
        // For example, with a px of 10 and two wrapped hint lines: 6 + 15 * (1 + 2) = 51 at scale
        // 1.
        return 6f * uiScale + lineH * (1 + footerLines(panel.getWidth()).size());
    }

    /** Draws the panel's window glass with its title bar, separator and footer. */
    private void extractEditorPanelGlass(WLGraphics2D graphics) {
        ScrollPanel panel = editorPanel;
        if (panel == null) return;
        Theme theme = Theme.get();
        float s = this.uiScale;
        float pad = PANEL_GLASS_PAD * s;
        float header = headerHeight();
        float footer = footerHeight(panel); // zero when minimised
        // Remembered for placePanel, which runs outside rendering (in init and during drags) and
        // needs the footer height to keep it on screen. Until the first frame draws, it is 0.
        this.lastFooterHeight = footer;
        float x0 = panel.getX() - pad;
        float y0 = panel.getY() - header - pad;
        float x1 = panel.getX() + panel.getWidth() + pad;
        // When minimised, the glass ends at the panel's top edge, so only the header strip
        // remains.
        float y1 = panelMinimised ? panel.getY() : panel.getY() + panel.getHeight() + pad + footer;

        graphics.glass().dimensions(x0, y0, x1 - x0, y1 - y0).cornerRadius(PANEL_RADIUS * s).style(windowStyle()).extract();

        // The title bar and footer draw in the content stratum, and their text is marked as content text.
        TextQueueMark textMark = WLRenderSystem.textMark();
        WLRenderSystem.contentStratum().begin();
        // end and markContentText run in finally, so a throw while drawing the title bar or footer
        // cannot leave the content stratum open.
        try {
            extractTitleBar(graphics, panel, theme, y0 + (header + pad) / 2f);
            if (!panelMinimised) {
                float hair = WLScreen.hairlinePx();
                graphics.fill(panel.getX(), panel.getY() - hair, panel.getX() + panel.getWidth(), panel.getY(), theme.separator(), null);
                extractFooter(graphics, panel, theme, panel.getY() + panel.getHeight() + pad);
            }
        } finally {
            WLRenderSystem.contentStratum().end();
            WLRenderSystem.markContentText(textMark);
        }
    }

    /** The title bar's content on the glass window block — grip dots, the name, and the
     * minimise chip — laid out about its vertical centre. */
    private void extractTitleBar(WLGraphics2D graphics, ScrollPanel panel, Theme theme, float centerY) {
        float s = this.uiScale;
        float dot = GRIP_DOT * s;
        float spacing = GRIP_SPACING * s;
        // Two columns of three dots, at the content's left edge.
        float gripX = panel.getX() + dot;
        int gripColor = theme.tertiaryLabel();
        for (int col = 0; col < 2; col++) {
            for (int row = -1; row <= 1; row++) {
                float dx = gripX + col * spacing;
                float dy = centerY + row * spacing;
                graphics.fillRoundedGradient(dx - dot / 2f, dy - dot / 2f, dx + dot / 2f, dy + dot / 2f,
                        gripColor, gripColor, gripColor, gripColor, dot / 2f);
            }
        }
        float px = Type.SUBHEADLINE.size() * s;
        drawCentered(graphics, Fonts.SFPRO_DISPLAY_BOLD, HEADER_TITLE,
                gripX + spacing + HEADER_TEXT_INSET * s, centerY, px, theme.label());

        float button = MINIMISE_SIZE * s;
        // The hit box is rewritten every frame from the panel's current position. Before the first
        // frame all four bounds are 0, so onMinimise is false everywhere.
        this.minimiseX1 = panel.getX() + panel.getWidth();
        this.minimiseX0 = this.minimiseX1 - button;
        this.minimiseY0 = centerY - button / 2f;
        this.minimiseY1 = centerY + button / 2f;
        boolean overMinimise = onMinimise(this.lastMouseX, this.lastMouseY);
        WLRenderSystem.cursors().requestIf(overMinimise, Cursors.Cursor.POINTER);
        int chipFill = ink(overMinimise ? 0.22f : 0.10f);
        graphics.fillRoundedGradient(this.minimiseX0, this.minimiseY0, this.minimiseX1, this.minimiseY1,
                chipFill, chipFill, chipFill, chipFill, button * 0.34f);
        String mark = panelMinimised ? "+" : "-";
        float markSize = Type.CAPTION1.size() * s;
        drawCentered(graphics, Fonts.SFPRO_DISPLAY_BOLD, mark,
                this.minimiseX0 + (button - Fonts.SFPRO_DISPLAY_BOLD.width(mark, markSize)) / 2f, centerY, markSize, theme.label());
    }

    /** The footer content: the separator rule, the bold readout and the hint lines,
     * one per line slot below the footer top. */
    private void extractFooter(WLGraphics2D graphics, ScrollPanel panel, Theme theme, float top) {
        float px = Type.CAPTION1.size() * this.uiScale;
        float lineH = px * FOOTER_LINE_SPACING;
        float hair = WLScreen.hairlinePx();
        graphics.fill(panel.getX(), top - hair, panel.getX() + panel.getWidth(), top, theme.separator(), null);
        // The readout's centre sits half of the 6pt gap plus half a line below the top. Each hint
        // line then moves down one lineH, matching footerHeight's slot count.
        float center = top + 6f * this.uiScale * 0.5f + lineH / 2f;
        drawCentered(graphics, Fonts.SFPRO_DISPLAY_BOLD,
                Fonts.SFPRO_DISPLAY_BOLD.truncate(selectionLine(), px, panel.getWidth()), panel.getX(), center, px,
                this.selected == null ? theme.secondaryLabel() : theme.label());
        for (String line : footerLines(panel.getWidth())) {
            center += lineH;
            drawCentered(graphics, Fonts.SFPRO_DISPLAY, line, panel.getX(), center, px, theme.secondaryLabel());
        }
    }

    /** Draws text starting at {@code x}, vertically centred on {@code centerY}. */
    private static void drawCentered(WLGraphics2D graphics, MsdfFont font,
                                     String text, float x, float centerY, float size, int color) {
        float baseline = centerY + size * 0.59043f * 0.5f;
        font.extract(graphics, text, x, font.topForBaseline(baseline, size), size, color);
    }

    /** True when (x,y) is inside the visible panel's scroll viewport. */
    private boolean inEditorPanel(double x, double y) {
        ScrollPanel panel = editorPanel;
        return panel != null && !panelMinimised && x >= panel.getX() && x < panel.getX() + panel.getWidth()
                && y >= panel.getY() && y < panel.getY() + panel.getHeight();
    }

    /** Draws a full-screen hairline on each axis where the dragged space sits on its anchor. */
    private void extractAlignmentGuides(WLGraphics2D graphics) {
        HudSpace space = this.dragging;
        if (space == null) return;
        float line = DevicePixels.snapSizeY(WLScreen.hairlinePx());
        int color = ColorUtils.withAlpha(Theme.get().accent(), 0.7f);
        if (space.isOnAnchorX()) {
            float x = DevicePixels.snapX(space.anchorX() * this.width);
            // Clamped so a guide at the far right or bottom edge (anchor 1.0) still draws its full
            // width inside the screen.
            graphics.fill(Math.min(x, this.width - line), 0, Math.min(x, this.width - line) + line, this.height, color, null);
        }
        if (space.isOnAnchorY()) {
            float y = DevicePixels.snapY(space.anchorY() * this.height);
            graphics.fill(0, Math.min(y, this.height - line), this.width, Math.min(y, this.height - line) + line, color, null);
        }
    }

    /** Outlines the space's bounds. Accent while hovered/dragged/selected, otherwise
     * white, dimmer for a space that isn't currently shown. */
    private void extractBox(WLGraphics2D graphics, float x, float y, float w, float h, boolean hovered, boolean selected, boolean live) {
        float pad = OUTLINE_PAD * uiScale;
        float line = DevicePixels.snapSizeY(WLScreen.hairlinePx());
        int edge = hovered || selected ? Theme.get().accent() : ColorUtils.withAlpha(0xFFFFFFFF, live ? 0.85f : 0.35f);
        float x0 = DevicePixels.snapX(x - pad);
        float y0 = DevicePixels.snapY(y - pad);
        float x1 = DevicePixels.snapX(x + w + pad);
        float y1 = DevicePixels.snapY(y + h + pad);
        graphics.fill(x0, y0, x1, y0 + line, edge, null);          // top
        graphics.fill(x0, y1 - line, x1, y1, edge, null);          // bottom
        graphics.fill(x0, y0, x0 + line, y1, edge, null);          // left
        graphics.fill(x1 - line, y0, x1, y1, edge, null);          // right
    }

    /** Draws the element's name (above, or below if there's no room) as a glass chip. */
    private void extractLabel(WLGraphics2D graphics, HudSpace space, float x, float y, float w, boolean hovered) {
        float px = Type.CAPTION1.size() * uiScale;
        String name = space.element().visible() ? space.name() : space.name() + " (hidden)";
        // Above the box — or below it if there's no room. `chipText` draws the helper
        // AT the given top, and its height is px + 2*CHIP_PAD_Y, so compute that height
        // first to seat the helper clear of the outline.
        float chipH = px + CHIP_PAD_Y * 2f * uiScale;
        float gap = OUTLINE_PAD * uiScale + CHIP_GAP * uiScale;
        float above = y - gap - chipH;
        // Falls below the box only when the chip would cross the top of the screen. The lower
        // position uses the space's own height plus the same gap.
        float top = above >= 0f ? above : y + space.height() + gap;
        // Full white while hovered or selected, dimmed otherwise.
        chipText(graphics, name, x + w / 2f, top, px, hovered || this.selected == space ? CHIP_TEXT : CHIP_TEXT_DIM);
    }

    /** Draws the instructions + selection readout as top-centre chips
     * (the readout sits above the instruction line). */
    private void extractHint(WLGraphics2D graphics) {
        // With a panel, the footer already shows these lines. This covers the focused editor and
        // the case with no spaces.
        if (editorPanel != null) return; // the panel's footer carries the instructions
        float px = HINT_SIZE * uiScale;
        String hint = this.selected == null
                ? "Drag to move (snaps to centre and edges)  ·  scroll to resize  ·  Esc to finish"
                : "Drag, or arrow keys for half a pixel (Shift for 5)  ·  scroll to resize  ·  Esc to finish";
        float top = 8f * uiScale;
        if (this.selected != null) {
            String title = (this.focus != null ? "Placing " : "") + this.selected.name() + "   "
                    + Math.round(this.selected.width()) + " x " + Math.round(this.selected.height());
            // The readout's height plus a gap pushes the instruction chip down, so the two never
            // overlap.
            top += chipText(graphics, title, this.width / 2f, top, Type.CAPTION1.size() * uiScale, CHIP_TEXT) + CHIP_GAP * uiScale;
        }
        chipText(graphics, hint, this.width / 2f, top, px, CHIP_TEXT_DIM);
    }

    @Override
    protected void extractMenuBackground(WLGraphics2D graphics, int x, int y, int width, int height) {
        // A light dim so the element boxes/chips stand out while the game HUD behind
        // still shows where things sit.
        graphics.fill(x, y, x + width, y + height, ColorUtils.withAlpha(0xFF000000, 0.15f), null);
    }
    @Nullable
    private HudSpace at(double x, double y) {
        // Top-most space renders last, so iterate reversed to hit it first. A single-target
        // editor (opened per space) only ever picks up its own space; skip spaces hidden
        // from this editor so a tucked-away element can't be grabbed on screen.
        List<HudSpace> spaces = this.focus == null ? WalksyLib.getInstance().getHudSpaces().all() : List.of(this.focus);
        float minimum = MIN_GRAB * uiScale;
        for (int i = spaces.size() - 1; i >= 0; i--) {
            HudSpace space = spaces.get(i);
            if (hiddenInEditor(space)) continue;
            float w = Math.max(minimum, space.width());
            float h = Math.max(minimum, space.height());
            // Centre the enlarged grab box on the space so it lines up with the outline.
            float left = space.screenX() - (w - space.width()) / 2f;
            float top = space.screenY() - (h - space.height()) / 2f;
            // Half-open ranges, so a point on the shared edge of two adjacent boxes hits only one
            // of them.
            if (x >= left && x < left + w && y >= top && y < top + h) return space;
        }
        return null;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // The popup's own chrome: the minimise chip toggles the panel, and the title bar
        // drags it.
        if (event.button() == 1 && editorPanel != null && onMinimise(event.x(), event.y())) {
            toggleMinimised();
            return true;
        }
        if (event.button() == 1 && editorPanel != null && inPanelHeader(event.x(), event.y())) {
            this.draggingPanel = true;
            panelGrabX = (float) event.x() - editorPanel.getX();
            panelGrabY = (float) event.y() - editorPanel.getY();
            return true;
        }
        // A click inside the (non-minimised) panel belongs to the panel, not to a space
        // underneath it.
        if (inEditorPanel(event.x(), event.y())) {
            return super.mouseClicked(event, doubleClick);
        }
        if (event.button() == 1) {
            HudSpace hit = at(event.x(), event.y());
            if (hit != null) {
                this.dragging = hit;
                this.selected = hit;
                // Remember where inside the space we grabbed, clamped to its bounds.
                this.grabOffsetX = Math.max(0f, Math.min(hit.width(), (float) event.x() - hit.screenX()));
                this.grabOffsetY = Math.max(0f, Math.min(hit.height(), (float) event.y() - hit.screenY()));
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (this.draggingPanel) {
            placePanel((float) event.x() - panelGrabX, (float) event.y() - panelGrabY);
            return true;
        }
        if (this.dragging == null) return super.mouseDragged(event, dragX, dragY);
        // The grab offset keeps the grabbed point under the cursor for the whole drag.
        this.dragging.setScreenPosition((float) event.x() - grabOffsetX, (float) event.y() - grabOffsetY);
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // A panel drag and a space drag never run together, because mouseClicked returns as soon
        // as it starts either one.
        if (this.draggingPanel) {
            this.draggingPanel = false;
            return true;
        }
        if (this.dragging != null) {
            this.dragging = null;
            return true;
        }
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // A wheel event over the panel scrolls its rows and must never resize the
        // element behind it.
        if (inEditorPanel(mouseX, mouseY)) return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        HudSpace hit = at(mouseX, mouseY);
        if (hit != null) {
            // Scrolling over a space also selects it, so the readout and arrow keys follow the
            // space being resized.
            this.selected = hit;
            // One wheel notch changes the scale by one scaleStep. For example, a scale of 1.0 with
            // a step of 0.1 becomes 1.1 on scrollY = 1.
            hit.setScale(hit.scale() + (float) scrollY * hit.element().scaleStep());
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Arrow nudges apply to the selection even when no drag is active. Unmatched keys fall
        // through to the default handling, such as Esc closing the screen.
        if (this.selected != null) {
            float step = event.hasShiftDown() ? NUDGE_FAST : NUDGE;
            // Arrow key codes: right, left, down, up.
            switch (event.key()) {
                case 79 -> { this.selected.nudge(step, 0f); return true; }
                case 80 -> { this.selected.nudge(-step, 0f); return true; }
                case 81 -> { this.selected.nudge(0f, step); return true; }
                case 82 -> { this.selected.nudge(0f, -step); return true; }
                default -> {
                }
            }
        }
        return super.keyPressed(event);
    }
}
