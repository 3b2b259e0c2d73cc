/*
 * Edits an option holding a list of strings, keeping one Entry per value that is drawn each frame
 * and receives the row's mouse and key events. Values reach the option only through commit(),
 * which walks the entries in display order and skips fresh ones. Each frame, before drawing,
 * syncFromOption rebuilds the entries when the option changed elsewhere, but not while a field
 * holds focus or a grip is held. Any change to the entry count recomputes the row height and
 * reports it through the height callback. Focus moves only through focus(), which commits the
 * entry that loses it.
 */
package main.walksy.lib.core.gui.widget.options.types;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import main.walksy.lib.api.config.option.Option;
import main.walksy.lib.api.config.value.ListEntries;
import main.walksy.lib.api.config.value.ListIcon;
import main.walksy.lib.core.gui.liquid.LiquidRect;
import main.walksy.lib.core.gui.style.Theme;
import main.walksy.lib.core.gui.style.Type;
import main.walksy.lib.core.gui.widget.SearchBar;
import main.walksy.lib.core.gui.widget.WLButton;
import main.walksy.lib.core.gui.widget.options.OptionRowWidget;
import main.walksy.lib.core.gui.widget.options.RowContext;
import main.walksy.lib.core.gui.widget.options.control.TextFieldControl;
import main.walksy.lib.core.gui.widget.options.popover.CataloguePickerPopover;
import main.walksy.lib.core.render.Cursors;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.WLRenderSystem;
import main.walksy.lib.core.render.font.Fonts;
import main.walksy.lib.core.render.glass.api.GlassStyle;
import main.walksy.lib.core.render.texture.Icons;
import main.walksy.lib.core.render.texture.ListIcons;
import main.walksy.lib.core.utils.ColorUtils;

import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

/**
 * Option row for a list of strings: one text field per entry with a remove button, and an add button that
 * starts a new, empty entry. A typed entry commits on Return or when its field loses focus; an empty one is
 * dropped and, unless the option allows duplicates, a repeated one is refused. With {@code ListEntries} the
 * entries are picked from that catalogue instead and shown as name plates. A reorderable list shows a grip
 * on each entry to drag it to another place.
 */
public class StringListOptionWidget extends OptionRowWidget<List<String>> {

    /**
     * Shared by every instance and incremented atomically, so each button and entry style created
     * anywhere gets its own fade key.
     */
    private static final AtomicLong FADE_KEYS = new AtomicLong(0x57_12_15L);
    private static final float ENTRY_GAP = 4f;
    private static final float BUTTON_GAP = 6f;
    private static final float BOTTOM_PADDING = 4f;
    /**
     * Icons fill this fraction of their round button; a button 20 tall draws an 8.4 icon.
     */
    private static final float ICON_RATIO = 0.42f;
    private static final float GRIP_W = 10f;
    private static final float EMPTY_TEXT_SIZE = Type.FOOTNOTE.size();
    private static final String EMPTY_TEXT = "No entries";
    private static final String ENTRY_PLACEHOLDER = "Entry";

    private final Runnable onHeightChanged;
    private final ListEntries catalogue;
    private final boolean reorderable;
    private final WLButton addButton;
    private final List<Entry> entries = new ArrayList<>();
    /**
     * Entry whose text field has keyboard focus, or null; only entries with a field are ever
     * stored here.
     */
    private Entry editing;
    /**
     * Entry held by its grip from press until release; its new place reaches the option only on
     * release.
     */
    private Entry dragged;

    public StringListOptionWidget(Option<List<String>> option, RowContext ctx, Runnable onHeightChanged, int x, int y,
                                  int width, int rowHeight) {
        super(option, ctx, x, y, width, rowHeight);
        this.onHeightChanged = onHeightChanged;
        this.catalogue = option.getListEntries();
        this.reorderable = option.isReorderable();
        // Created with placeholder bounds; extractIconButton sets its real position and size every
        // frame.
        this.addButton = WLButton.icon(0, 0, 1, 1, b -> this.onAdd());
        this.addButton.style().layer(11).fadeKey(FADE_KEYS.incrementAndGet());
        // Entries must exist before the height is computed, since the height depends on their
        // count.
        this.rebuild(option.getValue());
        this.recomputeHeight();
    }

    private float headerHeight() {
        return 22f * this.uiScale;
    }

    private float entryHeight() {
        return this.headerHeight() * TextFieldControl.ROW_HEIGHT_RATIO;
    }

    private float entryStride() {
        return this.entryHeight() + ENTRY_GAP * this.uiScale;
    }

    private float contentLeft() {
        return this.getX() + PADDING * this.uiScale;
    }

    private float contentRight() {
        return this.getX() + this.getWidth() - PADDING * this.uiScale;
    }

    /**
     * Entries start below the header, one stride apart; entry 2 sits at the top plus the header
     * plus two strides.
     */
    private float entryY(int index) {
        return this.getY() + this.headerHeight() + index * this.entryStride();
    }

    /**
     * At least one band is reserved so the empty-list text has room, and one gap is taken off
     * because gaps fall only between bands. With uiScale 1, entry height 18 and three entries: 22
     * + 3 * 22 - 4 + 4 = 88.
     */
    private void recomputeHeight() {
        int bands = Math.max(1, this.entries.size());
        this.setHeight(Math.round(this.headerHeight() + bands * this.entryStride()
                - ENTRY_GAP * this.uiScale + BOTTOM_PADDING * this.uiScale));
    }

    /**
     * The host is told after the height is updated, so it lays rows out with the new value.
     */
    private void afterStructureChanged() {
        this.recomputeHeight();
        if (this.onHeightChanged != null) {
            this.onHeightChanged.run();
        }
    }

    /** Whether {@code value} may join the list beside the entries other than {@code exclude}. */
    private boolean allowed(String value, Entry exclude) {
        // Empty text is refused even when duplicates are allowed.
        if (value.isEmpty()) return false;
        if (this.option.allowsDuplicates()) return true;
        // Fresh entries are skipped because their text is not yet part of the value; exclude lets
        // an edited entry keep its own current value.
        for (Entry entry : this.entries) {
            if (entry != exclude && !entry.fresh && entry.value.equals(value)) return false;
        }
        return true;
    }

    private void commit() {
        // A fresh entry never reaches the option until commitEdit accepts it.
        List<String> values = new ArrayList<>(this.entries.size());
        for (Entry entry : this.entries) {
            if (!entry.fresh) values.add(entry.value);
        }
        this.option.setValue(values);
    }

    private void rebuild(List<String> values) {
        this.entries.clear();
        this.editing = null;
        this.dragged = null;
        // A null value shows as an empty list.
        if (values == null) return;
        for (String value : values) {
            this.entries.add(new Entry(value, false));
        }
    }

    /** Follows a value changed elsewhere (a reset, a load), unless an entry is being edited or dragged. */
    private void syncFromOption() {
        if (this.editing != null || this.dragged != null) return;
        List<String> values = this.option.getValue();
        // Every entry counts here, fresh ones included; a fresh entry is created focused, and the
        // guard above skips this check while it is.
        List<String> shown = new ArrayList<>();
        for (Entry entry : this.entries) {
            shown.add(entry.value);
        }
        // A null option value compares equal to no entries, so it does not force a rebuild every
        // frame.
        if (shown.equals(values == null ? List.of() : values)) return;
        this.rebuild(values);
        this.afterStructureChanged();
    }

    /**
     * Without a catalogue, a fresh empty entry is appended and focused for typing; it joins the
     * value only once commitEdit accepts its text.
     */
    private void onAdd() {
        if (this.catalogue != null) {
            this.openPicker();
            return;
        }
        Entry entry = new Entry("", true);
        this.entries.add(entry);
        this.focus(entry);
        this.afterStructureChanged();
    }

    private void openPicker() {
        // With no host able to show a popover, the add button does nothing.
        if (this.ctx == null || this.ctx.onOpenCenteredPopover() == null) return;
        float size = this.addButton.getWidth();
        // The anchor is a circle matching the add button, its radius half the button's width.
        LiquidRect anchor = new LiquidRect(this.addButton.getX(), this.addButton.getY(), size, size, size / 2f);
        ListEntries source = this.catalogue;
        CataloguePickerPopover.Entries entries = new CataloguePickerPopover.Entries() {
            @Override public List<String> values() { return source.values(); }
            @Override public String label(String value) { return source.label(value); }
            @Override public ListIcon icon(String value) { return source.icon(value); }
            @Override public boolean takesTyped() { return source.takesTyped(); }
        };
        // The popover gets a predicate that is true for values allowed() would refuse; addPicked
        // checks again, since the list may change while the popover is open.
        this.ctx.onOpenCenteredPopover().accept(anchor, new CataloguePickerPopover(this.option.getName(), entries,
                value -> !this.allowed(value, null), this::addPicked, true, this.ctx.onClosePopover(), null,
                () -> this.addButton.style().scaled(this.uiScale).layer(30), this.uiScale, 30));
    }

    private void addPicked(String value) {
        if (!this.allowed(value, null)) return;
        this.entries.add(new Entry(value, false));
        this.commit();
        this.afterStructureChanged();
    }

    private void remove(Entry entry) {
        if (this.editing == entry) this.editing = null;
        this.entries.remove(entry);
        // A fresh entry was never in the option's value, so removing it needs no commit.
        if (!entry.fresh) this.commit();
        this.afterStructureChanged();
    }

    /** Commits a typed entry: an empty one is dropped, a refused one goes back to what it was. */
    private void commitEdit(Entry entry) {
        // The text is trimmed, then cleaned by the option, before the checks. Without duplicates
        // and with entries "a" and "b", typing "a" into the "b" field is refused and the field
        // goes back to "b"; clearing that field removes the entry and commits.
        String typed = this.option.cleanEntryName(entry.field.getText().trim());
        if (this.allowed(typed, entry)) {
            // Only a new entry or changed text commits, so leaving a field untouched sets no
            // value.
            boolean changed = entry.fresh || !typed.equals(entry.value);
            entry.value = typed;
            entry.fresh = false;
            entry.field.syncText(typed);
            if (changed) this.commit();
        } else if (entry.fresh || typed.isEmpty()) {
            this.remove(entry);
        } else {
            entry.field.syncText(entry.value);
        }
    }

    /** Moves keyboard focus to {@code target}'s field (or none), committing the entry that loses it. */
    private void focus(Entry target) {
        Entry previous = this.editing;
        // An entry without a field, a catalogue plate, cannot take focus, so focusing it acts like
        // focus(null).
        this.editing = target != null && target.field != null ? target : null;
        for (Entry entry : this.entries) {
            // Every field's flag is set, so at most one field shows focus.
            if (entry.field != null) entry.field.setFocused(entry == this.editing);
        }
        // editing already points at the new target when the old entry commits, so a remove that
        // commitEdit triggers leaves the new focus in place.
        if (previous != null && previous != this.editing) this.commitEdit(previous);
    }

    @Override
    protected void extractControl(WLGraphics2D graphics, int mouseX, int mouseY, float partialTick, float alpha,
                                  boolean available) {
        // Runs before drawing so a reset or load made elsewhere shows the same frame.
        this.syncFromOption();
        boolean hoverEnabled = available && !coveredByOverlay(mouseX, mouseY);
        float size = this.entryHeight();
        // The add button sits at the right edge, centred in the header.
        this.extractIconButton(graphics, this.addButton, Icons.PLUS, this.contentRight() - size,
                this.getY() + (this.headerHeight() - size) / 2f, mouseX, mouseY, partialTick, alpha, available, hoverEnabled);

        if (this.entries.isEmpty()) {
            float textSize = EMPTY_TEXT_SIZE * this.uiScale;
            // The text sits in the band where the first entry would be, which recomputeHeight
            // reserves even for an empty list.
            float baseline = this.entryY(0) + size / 2f + textSize * 0.59043f * 0.5f;
            Fonts.SFPRO_DISPLAY.extract(graphics, EMPTY_TEXT, this.contentLeft(),
                    Fonts.SFPRO_DISPLAY.topForBaseline(baseline, textSize), textSize,
                    ColorUtils.withAlpha(Theme.get().tertiaryLabel(), alpha));
            return;
        }
        for (int i = 0; i < this.entries.size(); i++) {
            this.entries.get(i).extract(graphics, this.entryY(i), mouseX, mouseY, partialTick, alpha, available, hoverEnabled);
        }
    }

    /**
     * Sizes the button as a circle the height of an entry on each frame; when hover is off it gets
     * CURSOR_AWAY so it shows no hover state.
     */
    private void extractIconButton(WLGraphics2D graphics, WLButton button, Icons.Icon icon, float x, float y, int mouseX,
                                   int mouseY, float partialTick, float alpha, boolean available, boolean hoverEnabled) {
        float size = this.entryHeight();
        button.setX(Math.round(x));
        button.setY(Math.round(y));
        button.setWidth(Math.round(size));
        button.setHeight(Math.round(size));
        button.setCornerRadius(size / 2f);
        button.active = available;
        button.setAlpha(alpha);
        graphics.widget(button, hoverEnabled ? mouseX : TextFieldControl.CURSOR_AWAY,
                hoverEnabled ? mouseY : TextFieldControl.CURSOR_AWAY, partialTick);
        float iconSize = size * ICON_RATIO;
        int tint = ColorUtils.withAlpha(Theme.get().label(), alpha);
        button.stretchContent(() -> icon.extract(graphics, button.getX() + (button.getWidth() - iconSize) / 2f,
                button.getY() + (button.getHeight() - iconSize) / 2f, iconSize, tint));
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Other buttons and a row that is not interactive fall through unhandled.
        if (event.button() != 1 || !this.isInteractive()) return false;
        if (this.addButton.isMouseOver(event.x(), event.y())) {
            this.focus(null);
            this.addButton.onClick(event, doubleClick);
            return true;
        }
        // Iterates a copy because a remove button's callback takes its entry out of the list.
        for (Entry entry : List.copyOf(this.entries)) {
            if (entry.remove.isMouseOver(event.x(), event.y())) {
                this.focus(null);
                entry.remove.onClick(event, doubleClick);
                return true;
            }
            // Grip bounds come from the last frame's drawing and are tested only for reorderable
            // lists.
            if (this.reorderable && entry.overGrip(event.x(), event.y())) {
                this.focus(null);
                this.dragged = entry;
                return true;
            }
            if (entry.field != null && entry.field.isOver(event.x(), event.y())) {
                this.focus(entry);
                entry.field.clicked(event, doubleClick);
                return true;
            }
        }
        // A click anywhere else drops focus, committing any edit in progress.
        this.focus(null);
        return false;
    }

    /** A dragged entry takes the place under the pointer; a focused field extends its selection. */
    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (this.dragged != null) {
            // The pointer's height below the first entry, shifted by half a gap, is divided by the
            // stride and floored. With uiScale 1, stride 22 and the pointer 40 below the first
            // entry's top: (40 + 2) / 22 = 1.9, giving index 1. Clamping sends a drag above or
            // below the list to the first or last place.
            int target = (int) Math.floor((event.y() - this.entryY(0) + ENTRY_GAP * this.uiScale / 2f) / this.entryStride());
            target = Math.max(0, Math.min(this.entries.size() - 1, target));
            // The entry moves only when its index changes; the option still holds the old order
            // until release.
            if (this.entries.indexOf(this.dragged) != target) {
                this.entries.remove(this.dragged);
                this.entries.add(target, this.dragged);
            }
            return true;
        }
        return this.editing != null && this.editing.field.dragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // The new order is committed once, when the grip is let go.
        if (this.dragged != null) {
            this.dragged = null;
            this.commit();
            return true;
        }
        // Every button gets the release; the or-assignment keeps later buttons from being skipped
        // once one reports it handled.
        boolean handled = WLButton.release(this.addButton, event);
        for (Entry entry : List.copyOf(this.entries)) {
            handled |= WLButton.release(entry.remove, event);
        }
        return handled;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        Entry entry = this.editing;
        if (entry == null) return false;
        boolean handled = entry.field.keyPressed(event);
        // The field may drop its own focus, for instance on Return; editing is cleared before the
        // commit so a later focus() does not commit the entry a second time.
        if (!entry.field.isFocused()) {
            this.editing = null;
            this.commitEdit(entry);
        }
        return handled;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        return this.editing != null && this.editing.field.charTyped(event);
    }

    @Override
    public void setFocused(boolean focused) {
        super.setFocused(focused);
        // Losing row focus also drops field focus, committing any edit.
        if (!focused) this.focus(null);
    }

    private final class Entry {
        /**
         * Last accepted text or catalogue value; an empty string for a new typed entry.
         */
        String value;
        /** Added but not yet committed: typed entries join the value once their text is accepted. */
        boolean fresh;
        /**
         * Null when a catalogue is set; such entries are drawn as plates instead.
         */
        final TextFieldControl field;
        final WLButton remove;
        private final GlassStyle plateStyle;
        /**
         * Recorded while drawing so overGrip tests against the last drawn position; both stay zero
         * until the first draw.
         */
        private float gripX;
        private float gripY;

        Entry(String value, boolean fresh) {
            this.value = value;
            this.fresh = fresh;
            GlassStyle style = SearchBar.defaultStyle().fadeKey(FADE_KEYS.incrementAndGet());
            StringListOptionWidget widget = StringListOptionWidget.this;
            this.field = widget.catalogue == null ? new TextFieldControl(value, text -> {}, ENTRY_PLACEHOLDER, style, widget.uiScale) : null;
            this.plateStyle = style;
            this.remove = WLButton.icon(0, 0, 1, 1, b -> widget.remove(this));
            this.remove.style().layer(12).fadeKey(FADE_KEYS.incrementAndGet());
        }

        boolean overGrip(double mouseX, double mouseY) {
            float s = StringListOptionWidget.this.uiScale;
            float h = StringListOptionWidget.this.entryHeight();
            // The grip spans GRIP_W scaled units across and the full entry height, bounds
            // excluding the right and bottom edges.
            return mouseX >= this.gripX && mouseX < this.gripX + GRIP_W * s && mouseY >= this.gripY && mouseY < this.gripY + h;
        }

        void extract(WLGraphics2D graphics, float y, int mouseX, int mouseY, float partialTick, float alpha,
                     boolean available, boolean hoverEnabled) {
            StringListOptionWidget widget = StringListOptionWidget.this;
            float s = widget.uiScale;
            float h = widget.entryHeight();
            float left = widget.contentLeft();
            if (widget.reorderable) {
                this.gripX = left;
                this.gripY = y;
                boolean hovered = hoverEnabled && this.overGrip(mouseX, mouseY);
                // The move cursor shows while the grip is hovered and for the whole drag.
                WLRenderSystem.cursors().requestIf(hovered || widget.dragged == this, Cursors.Cursor.MOVE);
                int color = ColorUtils.withAlpha(hovered || widget.dragged == this ? Theme.get().label()
                        : Theme.get().tertiaryLabel(), alpha);
                // Three bars, 3 scaled units apart around the middle, each at least one pixel
                // thick.
                float lineH = Math.max(1f, s);
                for (int i = -1; i <= 1; i++) {
                    float ly = y + h / 2f + i * 3f * s - lineH / 2f;
                    graphics.fill(left + 1f * s, ly, left + (GRIP_W - 2f) * s, ly + lineH, color, null);
                }
                // The field or plate starts past the grip and a 2-unit gap.
                left += (GRIP_W + 2f) * s;
            }
            float removeX = widget.contentRight() - h;
            // The field fills the space up to the remove button less a gap, at least 1 wide. With
            // uiScale 1, right edge 200, height 18 and left 10: 182 - 6 - 10 = 166.
            float width = Math.max(1f, removeX - BUTTON_GAP * s - left);
            if (this.field != null) {
                // Unless focused, the field shows the committed value each frame, so refused text
                // and outside changes appear.
                if (widget.editing != this) this.field.syncText(this.value);
                this.field.extract(graphics, left, y, width, h, mouseX, mouseY, partialTick, alpha, available, hoverEnabled);
            } else {
                this.extractPlate(graphics, left, y, width, h, alpha, available);
            }
            widget.extractIconButton(graphics, this.remove, Icons.MINUS, removeX, y, mouseX, mouseY, partialTick, alpha,
                    available, hoverEnabled);
        }

        /** A catalogue entry: its icon and label on the field glass. */
        private void extractPlate(WLGraphics2D graphics, float x, float y, float w, float h, float alpha, boolean available) {
            StringListOptionWidget widget = StringListOptionWidget.this;
            float s = widget.uiScale;
            // An unavailable row draws the plate in the inactive form of the same style.
            GlassStyle base = available ? this.plateStyle : GlassStyle.inactive(this.plateStyle);
            graphics.glass().dimensions(x, y, w, h).cornerRadius(h * 0.30f).style(base.scaled(s).opacity(alpha)).extract();
            float inset = 5f * s;
            // The inset serves as the left margin, the gap after the icon and the right margin,
            // and the icon is the plate height less one inset.
            float icon = h - inset;
            ListIcons.extract(graphics, widget.catalogue.icon(this.value), x + inset, y + (h - icon) / 2f, icon, alpha);
            // The label size is capped at 55% of the plate height, so a small plate shrinks the
            // text.
            float size = Math.min(LABEL_SIZE * s, h * 0.55f);
            float textX = x + inset * 2f + icon;
            float baseline = y + h / 2f + size * 0.7f * 0.5f;
            // The label is cut to fit between the text start and the right inset.
            Fonts.SFPRO_DISPLAY.extract(graphics, Fonts.SFPRO_DISPLAY.truncate(widget.catalogue.label(this.value), size,
                    x + w - inset - textX), textX, Fonts.SFPRO_DISPLAY.topForBaseline(baseline, size), size,
                    ColorUtils.withAlpha(available ? Theme.get().label() : Theme.get().tertiaryLabel(), alpha));
        }
    }
}
