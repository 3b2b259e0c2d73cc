/*
 * Shows a panel with a title, a search field and a scrolling list of catalogue values, each drawn
 * with an item model or its list icon. The search field calls filter on every text change; filter
 * rebuilds the shown list from Entries and resets the scroll. extract then draws the three parts
 * with staggered reveal animations, and clicks, the wheel and keys all act on that same shown
 * list. Every pick goes through pick, which refuses values that isTaken reports and may ask the
 * host to close.
 */
package main.walksy.lib.core.gui.widget.options.popover;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import main.walksy.lib.api.config.value.ListIcon;
import main.walksy.lib.core.gui.animation.Materialize;
import main.walksy.lib.core.gui.modal.PopoverHost;
import main.walksy.lib.core.gui.widget.ScrollGlide;
import main.walksy.lib.core.gui.widget.SearchBar;
import main.walksy.lib.core.gui.widget.options.OptionRowWidget;
import main.walksy.lib.core.gui.widget.options.control.TextFieldControl;
import main.walksy.lib.core.render.Cursors;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.WLRenderSystem;
import main.walksy.lib.core.render.font.Fonts;
import main.walksy.lib.core.render.glass.api.GlassStyle;
import main.walksy.lib.core.render.texture.Icons;
import main.walksy.lib.core.render.texture.ItemModels;
import main.walksy.lib.core.render.texture.ListIcons;
import main.walksy.lib.core.utils.ColorUtils;

import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

/// A searchable list of catalogue entries, each with its icon. Typing filters the entries by label or value; a
/// click on an entry (or Return, for the first match) hands it to `onPick` and, when asked to, closes the picker.
/// Entries already taken are dimmed, marked with a check and can't be picked.
public final class CataloguePickerPopover implements PopoverHost.PopoverContent {

    /// The catalogue a picker lists.
    public interface Entries {

        /**
         * The values in listing order; filtering keeps this order.
         */
        List<String> values();

        String label(String value);

        ListIcon icon(String value);

        /// The item whose model stands for `value`, or `null` to draw its [#icon].
        default String itemId(String value) {
            return null;
        }

        /// Whether Return with no match hands the typed text to `onPick`.
        default boolean takesTyped() {
            return false;
        }
    }

    /**
     * Counter that gives each picker's search field its own fade key.
     */
    private static final AtomicLong FADE_KEYS = new AtomicLong(0xCA7A10L);
    /**
     * Unscaled layout sizes, each multiplied by uiScale where it is used.
     */
    private static final float WIDTH = 200f, PAD = 10f, TITLE_GAP = 6f, FIELD_H = 18f, FIELD_GAP = 6f;
    private static final float ROW_H = 20f, ICON_SIZE = 14f, ICON_GAP = 6f, ROW_INSET = 2f;
    /**
     * Eight rows are visible before the list scrolls. The three sections are the title, the field
     * and the list, revealed in that order.
     */
    private static final int VISIBLE_ROWS = 8, SECTIONS = 3;
    private static final float SCROLL_GLIDE_SPEED = 18f;
    private static final String EMPTY_TEXT = "No matches";

    private final String title;
    private final Entries entries;
    private final Predicate<String> isTaken;
    private final Consumer<String> onPick;
    private final boolean closeOnPick;
    private final Runnable requestClose;
    @Nullable
    private final Runnable onClosed;
    private final Supplier<GlassStyle> originStyle;
    private final float uiScale;
    private final int panelLayer;
    private final TextFieldControl search;
    /**
     * Labels already fetched from Entries, keyed by value and filled on demand by label.
     */
    private final Map<String, String> labels = new HashMap<>();
    private final ScrollGlide glide = new ScrollGlide();
    /**
     * The values that pass the current query, in catalogue order. Rows, clicks and Return all
     * index into this list.
     */
    private List<String> shown = List.of();
    /**
     * The scroll offset being shown; scrollTarget is where the wheel and the filter want it, and
     * extract glides between them.
     */
    private float scrollY;
    private float scrollTarget;
    /**
     * Optional drawer set by withFixedTriggerHandoff. While it is null, the picker reports no
     * trigger handoff.
     */
    private BiConsumer<WLGraphics2D, Float> triggerHandoff;

    /**
     * @param closeOnPick whether a pick also closes the picker (through {@code requestClose})
     * @param onClosed    run whenever the picker closes, or {@code null}
     */
    public CataloguePickerPopover(String title, Entries entries, Predicate<String> isTaken, Consumer<String> onPick,
                                  boolean closeOnPick, Runnable requestClose, @Nullable Runnable onClosed,
                                  Supplier<GlassStyle> originStyle, float uiScale, int panelLayer) {
        this.title = title;
        this.entries = entries;
        this.isTaken = isTaken;
        this.onPick = onPick;
        this.closeOnPick = closeOnPick;
        this.requestClose = requestClose;
        this.onClosed = onClosed;
        this.originStyle = originStyle;
        this.uiScale = uiScale;
        this.panelLayer = panelLayer;
        // The field's change callback is filter, so every edit refilters the list.
        this.search = new TextFieldControl("", this::filter, "Search",
                SearchBar.defaultStyle().fadeKey(FADE_KEYS.incrementAndGet()), uiScale);
        // Placed two layers above the panel layer. It is focused at once, since keys and
        // characters reach the search only while it has focus.
        this.search.setLayer(panelLayer + 2);
        this.search.setFocused(true);
        // Fills shown with every value before the first frame.
        filter("");
    }

    /// Adds a hook that paints into the trigger, which stays where it is, for the handoff's duration.
    public CataloguePickerPopover withFixedTriggerHandoff(BiConsumer<WLGraphics2D, Float> drawer) {
        this.triggerHandoff = drawer;
        return this;
    }

    @Override
    public boolean hasTriggerHandoff() {
        return triggerHandoff != null;
    }

    @Override
    public void extractTriggerHandoff(WLGraphics2D graphics, float handoff) {
        if (triggerHandoff != null) {
            triggerHandoff.accept(graphics, handoff);
        }
    }

    private String label(String value) {
        return labels.computeIfAbsent(value, entries::label);
    }

    /// Keeps the entries whose label or value contains the query, ignoring case, and scrolls back to the top.
    private void filter(String query) {
        // Surrounding spaces are ignored and matching uses root-locale lower case, so results do
        // not depend on the user's locale. An empty query keeps every value.
        String q = query.trim().toLowerCase(Locale.ROOT);
        List<String> matches = new ArrayList<>();
        for (String value : entries.values()) {
            if (q.isEmpty() || value.toLowerCase(Locale.ROOT).contains(q) || label(value).toLowerCase(Locale.ROOT).contains(q)) {
                matches.add(value);
            }
        }
        shown = matches;
        // Only the target is reset; extract then glides the shown offset back to the top.
        scrollTarget = 0f;
    }

    private void pick(String value) {
        // Taken values are refused here, so clicks and Return both skip them.
        if (isTaken.test(value)) {
            return;
        }
        onPick.accept(value);
        // A pick closes the picker only when closeOnPick is set and a close callback was given.
        if (closeOnPick && requestClose != null) {
            requestClose.run();
        }
    }

    private float s() {
        return uiScale;
    }

    private float fieldTop(int panelY) {
        // The field starts below the top padding, the title line and the gap under it.
        return panelY + (PAD + TITLE_GAP) * s() + OptionRowWidget.LABEL_SIZE * s();
    }

    private float listTop(int panelY) {
        return fieldTop(panelY) + (FIELD_H + FIELD_GAP) * s();
    }

    private float listHeight() {
        // Eight rows tall; at uiScale 1 this is 160.
        return VISIBLE_ROWS * ROW_H * s();
    }

    private float maxScroll() {
        // For example, 12 matches at uiScale 1 give 240 - 160 = 80, while 8 or fewer give 0.
        return Math.max(0f, shown.size() * ROW_H * s() - listHeight());
    }

    @Override
    public int preferredWidth() {
        return Math.round(WIDTH * s());
    }

    @Override
    public int preferredHeight() {
        // Computes the height as if the panel began at 0: everything down to the bottom of the
        // list, plus the bottom padding.
        return Math.round(listTop(0) + listHeight() + PAD * s());
    }

    @Override
    public GlassStyle originStyle() {
        // A null supplier yields no origin style.
        return originStyle == null ? null : originStyle.get();
    }

    @Override
    public boolean bridged() {
        return false;
    }

    @Override
    public void onClosed() {
        // Drops search focus before running the caller's hook, if there is one.
        search.setFocused(false);
        if (onClosed != null) {
            onClosed.run();
        }
    }

    @Override
    public void extract(WLGraphics2D graphics, int panelX, int panelY, int panelW, int panelH, int mouseX, int mouseY,
                        float delta, float reveal) {
        float s = s();
        float x0 = panelX + PAD * s, x1 = panelX + panelW - PAD * s;
        float cx = panelX + panelW / 2f;

        float titleSize = OptionRowWidget.LABEL_SIZE * s;
        float titleTop = Fonts.SFPRO_DISPLAY_BOLD.topForBaseline(panelY + PAD * s + titleSize * 0.59043f, titleSize);
        // Each section is wrapped in a Materialize enter and exit pair, and the alpha that enter
        // returns fades that section. As reveal grows, sections 0, 1 and 2 appear in that order.
        float a = Materialize.enter(graphics.pose(), Materialize.stagger(reveal, 0, SECTIONS), cx, titleTop + titleSize / 2f, s);
        Fonts.SFPRO_DISPLAY_BOLD.extract(graphics, Fonts.SFPRO_DISPLAY_BOLD.truncate(title, titleSize, x1 - x0), x0, titleTop,
                titleSize, ColorUtils.withAlpha(style().title(), a));
        Materialize.exit(graphics.pose());

        float fieldY = fieldTop(panelY);
        a = Materialize.enter(graphics.pose(), Materialize.stagger(reveal, 1, SECTIONS), cx, fieldY + FIELD_H * s / 2f, s);
        search.extract(graphics, x0, fieldY, x1 - x0, FIELD_H * s, mouseX, mouseY, delta, a, true, true);
        Materialize.exit(graphics.pose());

        float max = maxScroll();
        // Clamped each frame because filtering can shrink the list below the current offset.
        scrollTarget = Mth.clamp(scrollTarget, 0f, max);
        scrollY = Mth.clamp(glide.step(scrollY, scrollTarget, SCROLL_GLIDE_SPEED, delta / 20f), 0f, max);
        float listY = listTop(panelY);
        a = Materialize.enter(graphics.pose(), Materialize.stagger(reveal, 2, SECTIONS), cx, listY + listHeight() / 2f, s);
        extractList(graphics, x0, x1, listY, mouseX, mouseY, a);
        Materialize.exit(graphics.pose());
    }

    private void extractList(WLGraphics2D graphics, float x0, float x1, float listY, int mouseX, int mouseY, float alpha) {
        float s = s();
        float size = OptionRowWidget.LABEL_SIZE * s;
        // With no matches, the list area shows a single message where the first row would be, and
        // there is nothing to hover.
        if (shown.isEmpty()) {
            Fonts.SFPRO_DISPLAY.extract(graphics, EMPTY_TEXT, x0, Fonts.SFPRO_DISPLAY.topForBaseline(listY + ROW_H * s / 2f
                    + size * 0.59043f * 0.5f, size), size, ColorUtils.withAlpha(style().emptyMessage(), alpha));
            return;
        }
        float rowH = ROW_H * s;
        float listBottom = listY + listHeight();
        float icon = ICON_SIZE * s;
        // The first row that can be on screen, so rows scrolled past are not visited. The loop
        // stops at the first row that starts at or below the list bottom.
        int first = (int) (scrollY / rowH);
        // Clips to the list area, widened by the row inset so the hover fill can reach past the
        // text column.
        graphics.enableScissor(Math.round(x0 - ROW_INSET * s), Math.round(listY), Math.round(x1 + ROW_INSET * s),
                Math.round(listBottom));
        try {
            for (int i = first; i < shown.size(); i++) {
                float y = listY + i * rowH - ScrollGlide.shown(scrollY);
                if (y >= listBottom) {
                    break;
                }
                String value = shown.get(i);
                boolean taken = isTaken.test(value);
                // Taken rows never hover. The hover test is limited to the part of a row inside
                // the list, so a row cut off at an edge does not react beyond it.
                boolean hovered = !taken && mouseX >= x0 && mouseX < x1 && mouseY >= Math.max(y, listY)
                        && mouseY < Math.min(y + rowH, listBottom);
                WLRenderSystem.cursors().requestIf(hovered, Cursors.Cursor.POINTER);
                if (hovered) {
                    int fill = ColorUtils.withAlpha(style().rowHoverFill(), alpha);
                    graphics.fillRoundedGradient(x0 - ROW_INSET * s, y, x1 + ROW_INSET * s, y + rowH, fill, fill, fill,
                            fill, rowH * 0.28f);
                }
                float iconY = y + (rowH - icon) / 2f;
                // Taken entries draw their icon at half alpha.
                float iconAlpha = alpha * (taken ? 0.5f : 1f);
                String itemId = entries.itemId(value);
                // The item model is tried first. When there is no item id, or
                // ItemModels.extractPlain returns false, the list icon is drawn instead.
                if (itemId == null || !ItemModels.extractPlain(graphics, itemId, x0, iconY, icon, panelLayer + 1, iconAlpha)) {
                    ListIcons.extract(graphics, entries.icon(value), x0, iconY, icon, iconAlpha);
                }
                float textX = x0 + icon + ICON_GAP * s;
                // Taken rows give up room on the right for the check mark, so their label is
                // truncated shorter.
                float textW = x1 - textX - (taken ? icon + ICON_GAP * s : 0f);
                int color = ColorUtils.withAlpha(taken ? style().tertiaryLabel() : style().label(), alpha);
                float baseline = y + rowH / 2f + size * 0.59043f * 0.5f;
                Fonts.SFPRO_DISPLAY.extract(graphics, Fonts.SFPRO_DISPLAY.truncate(label(value), size, textW), textX,
                        Fonts.SFPRO_DISPLAY.topForBaseline(baseline, size), size, color);
                if (taken) {
                    Icons.CHECK.extract(graphics, x1 - icon, iconY, icon, ColorUtils.withAlpha(style().accent(), alpha));
                }
            }
        } finally {
            graphics.disableScissor();
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick, int panelX, int panelY, int panelW,
                                int panelH) {
        // Only button 1 is handled.
        if (event.button() != 1) {
            return false;
        }
        // A click on the search field focuses it and hands the click to the field.
        if (search.isOver(event.x(), event.y())) {
            search.setFocused(true);
            search.clicked(event, doubleClick);
            return true;
        }
        float listY = listTop(panelY);
        if (event.y() >= listY && event.y() < listY + listHeight()) {
            // Finds the row from the offset into the list plus the scroll. For example, a list top
            // of 100, scroll 40, a row height of 20 and a click at 130 give (30 + 40) / 20 = row
            // 3.
            int row = (int) ((event.y() - listY + scrollY) / (ROW_H * s()));
            if (row >= 0 && row < shown.size()) {
                pick(shown.get(row));
            }
        }
        // Clicks elsewhere in the panel are consumed even when they pick nothing.
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY, int panelX, int panelY, int panelW,
                                int panelH) {
        // Drags reach only the focused search field.
        return search.isFocused() && search.dragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY, int panelX, int panelY,
                                 int panelW, int panelH) {
        if (maxScroll() <= 0f) {
            return false;
        }
        // Each wheel step moves two rows, and positive wheel values scroll toward the top.
        scrollTarget = Mth.clamp(scrollTarget - (float) scrollY * 2f * ROW_H * s(), 0f, maxScroll());
        return true;
    }

    /// Return or keypad Enter picks the first match that isn't taken, or the typed text when nothing matches and
    /// the entries take typed text; other keys edit the search.
    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.key() == 40 || event.key() == 88) {
            // Typed text is picked only when nothing matches and Entries opts in. The trimmed text
            // still goes through pick, so isTaken can refuse it.
            if (shown.isEmpty() && entries.takesTyped()) {
                pick(search.getText().trim());
            }
            // Otherwise the first shown value that is not taken is picked. If there is no such
            // value nothing happens, but the key is still consumed.
            shown.stream().filter(isTaken.negate()).findFirst().ifPresent(this::pick);
            return true;
        }
        // Other keys reach the search field only while it has focus.
        return search.isFocused() && search.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        return search.isFocused() && search.charTyped(event);
    }
}
