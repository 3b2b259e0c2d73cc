/*
 * Edits a list of unique page names as one option row. The header holds either a plus button for
 * adding names or, when names are read-only, a single button that opens the teams editor; each
 * entry below is an editable name field or a static chip, with optional chevron and minus buttons.
 * Entry objects mirror the option's List<String>, and every add, rename or removal writes the
 * whole list back through commit. Row size changes are reported through onHeightChanged, and
 * changes to the open page through onPageChanged. Each frame the row first re-reads the option,
 * and key and character input go only to the entry held in renaming.
 */
package main.walksy.lib.core.gui.widget.options.types;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import main.walksy.lib.api.config.option.Option;
import main.walksy.lib.api.config.value.ListEntries;
import main.walksy.lib.api.config.value.ListIcon;
import main.walksy.lib.core.gui.WalksyLibPanelScreen;
import main.walksy.lib.core.gui.liquid.LiquidRect;
import main.walksy.lib.core.gui.style.Theme;
import main.walksy.lib.core.gui.style.Type;
import main.walksy.lib.core.gui.widget.SearchBar;
import main.walksy.lib.core.gui.widget.WLButton;
import main.walksy.lib.core.gui.widget.options.OptionRowWidget;
import main.walksy.lib.core.gui.widget.options.RowContext;
import main.walksy.lib.core.gui.widget.options.control.TextFieldControl;
import main.walksy.lib.core.gui.widget.options.popover.CataloguePickerPopover;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.font.Fonts;
import main.walksy.lib.core.render.glass.api.GlassStyle;
import main.walksy.lib.core.render.texture.Icons;
import main.walksy.lib.core.utils.ColorUtils;

import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.util.Mth;

/**
 * Option row showing a list of named pages. Entries are either typed names or
 * picked from a catalogue.
 */
public class PageListOptionWidget extends OptionRowWidget<List<String>> {

    /**
     * Shared by every instance so each button and chip gets its own fade key from incrementAndGet;
     * the starting value only seeds the sequence.
     */
    private static final AtomicLong FADE_KEYS = new AtomicLong(10120785L);
    private static final float ENTRY_GAP = 4f;
    private static final float BUTTON_GAP = 6f;
    private static final float BOTTOM_PADDING = 4f;
    private static final float ICON_RATIO = 0.42f;
    private static final float EMPTY_TEXT_SIZE = Type.FOOTNOTE.size();
    private static final String EMPTY_TEXT = "No entries";
    private static final String NAME_PLACEHOLDER = "Name";
    private static final String EDIT_GLOBAL_LABEL = "Edit Teams";

    /**
     * Run after the row height is recomputed so the owner can lay out again.
     */
    private final Runnable onHeightChanged;
    /**
     * Run when the open page changes: a toggle, or a removal or rename of the open page.
     */
    private final Runnable onPageChanged;
    private final List<Entry> entries = new ArrayList<>();
    /**
     * When true, no add or remove buttons exist, entries are static chips, and the header shows
     * the teams-editor button.
     */
    private final boolean readOnly;
    /**
     * When true, entries get no chevron button, so pages cannot be opened from this row.
     */
    private final boolean namesOnly;
    /**
     * When non-null, adding goes through a picker popover and entries become chips instead of text
     * fields.
     */
    private final ListEntries catalogue;
    private final WLButton addButton;
    private final WLButton editGlobalButton;
    /**
     * Entry whose field holds keyboard focus, or null. It is kept null when readOnly is set or a
     * catalogue exists.
     */
    private Entry renaming;

    public PageListOptionWidget(
            Option<List<String>> option,
            RowContext ctx,
            Runnable onHeightChanged,
            Runnable onPageChanged,
            int x,
            int y,
            int width,
            int rowHeight
    ) {
        super(option, ctx, x, y, width, rowHeight);
        this.onHeightChanged = onHeightChanged;
        this.onPageChanged = onPageChanged;
        this.readOnly = option.hasReadOnlyNames();
        this.namesOnly = option.isNamesOnly();
        this.catalogue = option.getListEntries();
        // Exactly one of addButton and editGlobalButton is non-null, chosen by readOnly, so later
        // code null-checks both.
        this.addButton = this.readOnly ? null : WLButton.icon(0, 0, 1, 1, b -> this.onAdd());
        if (this.addButton != null) {
            this.addButton.style().layer(11).fadeKey(FADE_KEYS.incrementAndGet());
        }
        this.editGlobalButton = this.readOnly
                ? new WLButton(0, 0, 1, 1, EDIT_GLOBAL_LABEL, b -> WalksyLibPanelScreen.openTeamsEditor())
                : null;
        if (this.editGlobalButton != null) {
            this.editGlobalButton.style().layer(11).fadeKey(FADE_KEYS.incrementAndGet());
        }
        // Entries must exist before recomputeHeight, which sizes the row from their count.
        this.rebuildEntries(option.getValue());
        this.recomputeHeight();
    }

    private float headerHeight() {
        return 22f * this.uiScale;
    }

    private float entryHeight() {
        // At uiScale 1 the header is 22 px tall and each entry band is 15.84 px.
        return this.headerHeight() * 0.72f;
    }

    private float entryStride() {
        // Entry height plus the scaled gap, for example 15.84 + 4 = 19.84 at scale 1.
        return this.entryHeight() + ENTRY_GAP * this.uiScale;
    }

    private float contentLeft() {
        return this.getX() + 8f * this.uiScale;
    }

    private float contentRight() {
        return this.getX() + this.getWidth() - 8f * this.uiScale;
    }

    private float entryY(int index) {
        return this.getY() + this.headerHeight() + index * this.entryStride();
    }

    /**
     * An empty list still reserves one band for the empty text. For example, at scale 1 with 3
     * entries: 22 + 3*15.84 + 2*4 + 4 = 81.52, which rounds to 82.
     */
    private void recomputeHeight() {
        int bands = Math.max(1, this.entries.size());
        float total = this.headerHeight()
                + bands * this.entryHeight()
                + (bands - 1) * ENTRY_GAP * this.uiScale
                + BOTTOM_PADDING * this.uiScale;
        this.setHeight(Math.round(total));
    }

    /**
     * A pending rename is committed first, so the new name counts in the uniqueness checks. With a
     * catalogue the picker chooses the value; otherwise a free name is generated.
     */
    private void onAdd() {
        this.commitPendingRename();
        if (this.catalogue != null) {
            this.openPicker();
            return;
        }
        String stem = this.option.getNewEntryName();
        if (stem == null || stem.isBlank()) {
            stem = "Entry";
        }
        String base = this.option.cleanEntryName(stem);
        if (base.isEmpty()) {
            base = "Entry";
        }
        // Tries "base 1", "base 2" and so on through cleanEntryName until no entry holds it. If
        // cleaning the spaced form yields empty, the number is appended with no space. For
        // example, with "Page 1" and "Page 2" taken, base "Page" gives "Page 3".
        int n = 0;
        String name;
        do {
            n++;
            name = this.option.cleanEntryName(base + " " + n);
            if (name.isEmpty()) {
                name = base + n;
            }
        } while (this.nameTaken(name, null) && n < 100000);
        // If every numbered name up to the 100000 cap is taken, a base-36 System.nanoTime suffix
        // is appended to base instead.
        if (this.nameTaken(name, null)) {
            name = base + Long.toString(System.nanoTime(), 36);
        }
        // commit stores the full list before afterStructureChanged resizes the row.
        this.entries.add(new Entry(name));
        this.commit();
        this.afterStructureChanged();
    }

    private void openPicker() {
        // Does nothing when the context offers no centered-popover callback. The anchor is a
        // circle over the add button whose radius is half its width.
        if (this.ctx == null || this.ctx.onOpenCenteredPopover() == null) return;
        float size = this.addButton.getWidth();
        LiquidRect anchor = new LiquidRect(this.addButton.getX(), this.addButton.getY(), size, size, size / 2f);
        // The picker marks values already present through nameTaken and calls addCatalogueEntry on
        // a choice. The supplier restyles the add button at scale and layer 30.
        this.ctx.onOpenCenteredPopover().accept(anchor, new CataloguePickerPopover(
                this.option.getName(),
                this.pickerEntries(),
                value -> this.nameTaken(value, null),
                this::addCatalogueEntry,
                true,
                this.ctx.onClosePopover(),
                null,
                () -> this.addButton.style().scaled(this.uiScale).layer(30),
                this.uiScale,
                30));
    }

    /**
     * Adapts the catalogue to the picker's Entries interface by forwarding each call, so values,
     * labels and icons are read when the picker asks.
     */
    private CataloguePickerPopover.Entries pickerEntries() {
        ListEntries source = this.catalogue;
        return new CataloguePickerPopover.Entries() {
            @Override public List<String> values() { return source.values(); }
            @Override public String label(String value) { return source.label(value); }
            @Override public ListIcon icon(String value) { return source.icon(value); }
        };
    }

    private void addCatalogueEntry(String value) {
        // Null, empty or already-present picks are ignored, so the list never gains a duplicate
        // from the picker.
        if (value == null || value.isEmpty() || this.nameTaken(value, null)) return;
        this.entries.add(new Entry(value));
        this.commit();
        this.afterStructureChanged();
    }

    private void removeEntry(Entry entry) {
        if (!this.entries.contains(entry)) return;
        // Whether the page was open is read before anything changes. Clearing renaming stops input
        // from reaching a removed field, and the list is committed before removePage is called.
        String id = entry.id;
        boolean wasOpen = id.equals(this.option.getActivePageId());
        if (this.renaming == entry) this.renaming = null;
        this.entries.remove(entry);
        this.commit();
        this.option.removePage(id);
        // When the open page is removed, the owner's rebuild replaces the height callback.
        if (wasOpen) {
            this.requestRebuild();
            return;
        }
        this.afterStructureChanged();
    }

    /**
     * Clicking the chevron of the open page closes it by setting the active id to null; clicking
     * any other chevron opens that page. A pending rename is committed first, so the id is
     * current.
     */
    private void toggleEdit(Entry entry) {
        this.commitPendingRename();
        String id = entry.id;
        this.option.setActivePageId(id.equals(this.option.getActivePageId()) ? null : id);
        this.requestRebuild();
    }

    private void commitRename(Entry entry) {
        // The text is trimmed and cleaned. An empty, unchanged or duplicate result puts the field
        // back to the current id. For example, typing " B " over "A" stores "B" when no other
        // entry has it, and renamePage then moves page "A" to "B".
        String typed = this.option.cleanEntryName(entry.field.getText().trim());
        if (typed.isEmpty() || typed.equals(entry.id) || this.nameTaken(typed, entry)) {
            entry.field.syncText(entry.id);
            return;
        }

        String from = entry.id;
        // Captured before commit and renamePage run.
        boolean wasOpen = from.equals(this.option.getActivePageId());
        entry.id = typed;
        entry.field.syncText(typed);
        this.commit();
        this.option.renamePage(from, typed);
        // Row height does not change on a rename, so only a rename of the open page needs the
        // owner to rebuild.
        if (wasOpen) this.requestRebuild();
    }

    private void commitPendingRename() {
        Entry entry = this.renaming;
        if (entry == null || entry.field == null) {
            this.renaming = null;
            return;
        }
        // renaming is cleared before unfocusing and committing, so any rebuild started by
        // commitRename sees no pending rename.
        this.renaming = null;
        entry.field.setFocused(false);
        this.commitRename(entry);
    }

    private boolean nameTaken(String name, Entry exclude) {
        // Linear, exact, case-sensitive comparison of ids. Passing exclude lets a rename skip the
        // entry's own current name.
        for (Entry entry : this.entries) {
            if (entry != exclude && entry.id.equals(name)) return true;
        }
        return false;
    }

    private void afterStructureChanged() {
        this.recomputeHeight();
        if (this.onHeightChanged != null) {
            this.onHeightChanged.run();
        }
    }

    private void commit() {
        // Builds a fresh list of ids in display order for setValue.
        List<String> values = new ArrayList<>(this.entries.size());
        for (Entry entry : this.entries) {
            values.add(entry.id);
        }
        this.option.setValue(values);
    }

    /**
     * Copies the values while dropping null, empty and repeated ones, so the first copy wins:
     * ["A", "", "A", "B"] becomes A, B. renaming is reset because the old Entry objects are
     * discarded.
     */
    private void rebuildEntries(List<String> values) {
        this.entries.clear();
        this.renaming = null;
        if (values == null) return;
        for (String value : values) {
            if (value == null || value.isEmpty() || this.nameTaken(value, null)) continue;
            this.entries.add(new Entry(value));
        }
    }

    private void syncFromOption() {
        // Skipped while renaming, so an edit in progress is not overwritten. A null value counts
        // as empty, and only a difference in size or in ids at the same positions triggers a
        // rebuild and resize.
        if (this.renaming != null) return;
        List<String> values = this.option.getValue();
        if (values == null) values = List.of();
        if (values.size() == this.entries.size()) {
            boolean same = true;
            for (int i = 0; i < values.size(); i++) {
                if (!this.entries.get(i).id.equals(values.get(i))) {
                    same = false;
                    break;
                }
            }
            if (same) return;
        }
        this.rebuildEntries(values);
        this.afterStructureChanged();
    }

    private void requestRebuild() {
        if (this.onPageChanged != null) {
            this.onPageChanged.run();
        }
    }

    @Override
    protected void extractControl(
            WLGraphics2D graphics,
            int mouseX,
            int mouseY,
            float partialTick,
            float alpha,
            boolean available
    ) {
        // Runs before layout each frame, so changes made to the option elsewhere appear at once.
        this.syncFromOption();
        // When the pointer is not available or is under an overlay, buttons receive an off-screen
        // position, so none draws hovered.
        boolean hoverEnabled = available && !this.coveredByOverlay(mouseX, mouseY);

        float size = this.entryHeight();
        // Header buttons are entry-sized and centered vertically in the header band.
        float addY = this.getY() + (this.headerHeight() - size) / 2f;
        if (this.readOnly) {
            // The label is half the button height, clamped between the CAPTION1 and TITLE2 sizes.
            // The button width is the label width plus one button height of padding.
            float labelSize = Mth.clamp(size * 0.5f,
                    Type.CAPTION1.size() * this.uiScale,
                    Type.TITLE2.size() * this.uiScale);
            float buttonW = Fonts.SFPRO_DISPLAY.width(EDIT_GLOBAL_LABEL, labelSize) + size;
            this.layoutTextButton(graphics, this.editGlobalButton, this.contentRight() - buttonW, addY, buttonW, size, mouseX, mouseY, partialTick, alpha, available, hoverEnabled);
        } else {
            this.extractIconButton(graphics, this.addButton, Icons.PLUS, 0f, this.contentRight() - size, addY, size, mouseX, mouseY, partialTick, alpha, available, hoverEnabled, Theme.get().label());
        }

        if (this.entries.isEmpty()) {
            float textSize = EMPTY_TEXT_SIZE * this.uiScale;
            // Places the empty text roughly centered in the first entry band, using a fixed
            // fraction of the text size for the baseline offset.
            float baseline = this.entryY(0) + size / 2f + textSize * 0.59043f * 0.5f;
            Fonts.SFPRO_DISPLAY.extract(graphics, EMPTY_TEXT, this.contentLeft(),
                    Fonts.SFPRO_DISPLAY.topForBaseline(baseline, textSize), textSize,
                    ColorUtils.withAlpha(Theme.get().tertiaryLabel(), alpha));
            return;
        }

        // Read once so every entry compares against the same active id this frame.
        String openId = this.option.getActivePageId();
        for (int i = 0; i < this.entries.size(); i++) {
            this.entries.get(i).extract(graphics, i, openId, mouseX, mouseY, partialTick, alpha, available, hoverEnabled);
        }
    }

    private void extractIconButton(
            WLGraphics2D graphics,
            WLButton button,
            Icons.Icon icon,
            float rotationDegrees,
            float x,
            float y,
            float size,
            int mouseX,
            int mouseY,
            float partialTick,
            float alpha,
            boolean available,
            boolean hoverEnabled,
            int iconColor
    ) {
        // Skipped when nearly transparent. The button becomes a circle over the given square, and
        // the icon is drawn centered at ICON_RATIO of its size inside stretchContent; for example,
        // size 15.84 gives an icon of about 6.65.
        if (alpha <= 0.001f) return;
        button.setX(Math.round(x));
        button.setY(Math.round(y));
        button.setWidth(Math.round(size));
        button.setHeight(Math.round(size));
        button.setCornerRadius(size / 2f);
        button.active = available;
        button.setAlpha(alpha);
        // -10000 puts the pointer far outside every button, so the button draws without hover.
        int mx = hoverEnabled ? mouseX : -10000;
        int my = hoverEnabled ? mouseY : -10000;
        graphics.widget(button, mx, my, partialTick);

        float iconSize = size * ICON_RATIO;
        float ix = button.getX() + (button.getWidth() - iconSize) / 2f;
        float iy = button.getY() + (button.getHeight() - iconSize) / 2f;
        int tint = ColorUtils.withAlpha(iconColor, alpha);
        button.stretchContent(() -> {
            if (rotationDegrees == 0f) {
                icon.extract(graphics, ix, iy, iconSize, tint);
            } else {
                icon.extractRotated(graphics, ix, iy, iconSize, tint, rotationDegrees);
            }
        });
    }

    private void layoutTextButton(
            WLGraphics2D graphics,
            WLButton button,
            float x,
            float y,
            float w,
            float h,
            int mouseX,
            int mouseY,
            float partialTick,
            float alpha,
            boolean available,
            boolean hoverEnabled
    ) {
        // Same placement as extractIconButton, but for a pill-shaped text button with no icon, and
        // it tolerates a null button.
        if (button == null || alpha <= 0.001f) return;
        button.setX(Math.round(x));
        button.setY(Math.round(y));
        button.setWidth(Math.round(w));
        button.setHeight(Math.round(h));
        button.setCornerRadius(h / 2f);
        button.active = available;
        button.setAlpha(alpha);
        int mx = hoverEnabled ? mouseX : -10000;
        int my = hoverEnabled ? mouseY : -10000;
        graphics.widget(button, mx, my, partialTick);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only events whose button() is 1 are handled, and only while the row is interactive.
        if (event.button() != 1 || !this.isInteractive()) return false;
        return this.handleClick(event, doubleClick);
    }

    private boolean handleClick(MouseButtonEvent event, boolean doubleClick) {
        // Header buttons are checked first, then each entry's field, chevron and minus in order;
        // the first hit wins. Clicks on the add, chevron or minus buttons, or on empty space, call
        // focus(null) first, which commits any pending rename.
        if (this.addButton != null && this.addButton.isMouseOver(event.x(), event.y())) {
            this.focus(null);
            return this.addButton.mouseClicked(event, doubleClick);
        }
        if (this.editGlobalButton != null && this.editGlobalButton.isMouseOver(event.x(), event.y())) {
            return this.editGlobalButton.mouseClicked(event, doubleClick);
        }
        for (int i = 0; i < this.entries.size(); i++) {
            Entry entry = this.entries.get(i);
            // A click on a field makes that entry the rename target before the field handles the
            // click.
            if (entry.field != null && entry.field.isOver(event.x(), event.y())) {
                this.focus(entry);
                entry.field.clicked(event, doubleClick);
                return true;
            }
            if (entry.editButton != null && entry.editButton.isMouseOver(event.x(), event.y())) {
                this.focus(null);
                return entry.editButton.mouseClicked(event, doubleClick);
            }
            if (entry.removeButton != null && entry.removeButton.isMouseOver(event.x(), event.y())) {
                this.focus(null);
                return entry.removeButton.mouseClicked(event, doubleClick);
            }
        }
        this.focus(null);
        return false;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        // Drags reach only the field being renamed.
        return this.renaming != null
                && this.renaming.field != null
                && this.renaming.field.dragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        boolean handled = WLButton.release(this.addButton, event);
        handled |= WLButton.release(this.editGlobalButton, event);
        // Loops over a snapshot, so the loop is unaffected if handling a release changes the
        // entries. Every button gets the release, and |= collects the result without
        // short-circuiting.
        for (Entry entry : List.copyOf(this.entries)) {
            handled |= WLButton.release(entry.editButton, event);
            handled |= WLButton.release(entry.removeButton, event);
        }
        return handled;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        Entry entry = this.renaming;
        if (entry == null || entry.field == null) {
            return false;
        }
        // If the key took focus away from the field, the rename is committed at once, with
        // renaming cleared beforehand.
        boolean handled = entry.field.keyPressed(event);
        if (!entry.field.isFocused()) {
            this.renaming = null;
            this.commitRename(entry);
        }
        return handled;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        return this.renaming != null
                && this.renaming.field != null
                && this.renaming.field.charTyped(event);
    }

    @Override
    public void setFocused(boolean focused) {
        super.setFocused(focused);
        // Losing row focus commits any pending rename and unfocuses every field.
        if (!focused) this.focus(null);
    }

    private void focus(Entry target) {
        // The previous rename is committed only when focus moves to a different target; afterwards
        // only the target's field is focused. Rows that are read-only or have a catalogue have no
        // fields, so renaming stays null there.
        if (this.renaming != null && this.renaming != target) {
            this.commitPendingRename();
        }
        for (Entry entry : this.entries) {
            if (entry.field != null) {
                entry.field.setFocused(entry == target);
            }
        }
        this.renaming = this.readOnly || this.catalogue != null ? null : target;
    }

    /**
     * One entry of the list: the current id, which changes on rename, and its controls. Which
     * controls exist is fixed at construction by readOnly, catalogue and namesOnly.
     */
    private final class Entry {
        String id;
        final TextFieldControl field;
        final WLButton editButton;
        final WLButton removeButton;
        private final GlassStyle chipStyle;

        Entry(String id) {
            this.id = id;
            GlassStyle style = SearchBar.defaultStyle()
                    .fadeKey(FADE_KEYS.incrementAndGet());

            // Read-only or catalogue rows draw a glass chip showing the page label. Other rows get
            // a field seeded with the id; its change callback is empty because edits apply only in
            // commitRename.
            if (PageListOptionWidget.this.readOnly || PageListOptionWidget.this.catalogue != null) {
                this.field = null;
                this.chipStyle = style;
            } else {
                this.chipStyle = null;
                this.field = new TextFieldControl(id, text -> {}, NAME_PLACEHOLDER, style, PageListOptionWidget.this.uiScale);
            }

            if (PageListOptionWidget.this.namesOnly) {
                this.editButton = null;
            } else {
                this.editButton = WLButton.icon(0, 0, 1, 1, b -> PageListOptionWidget.this.toggleEdit(this));
                this.editButton.style().layer(11).fadeKey(FADE_KEYS.incrementAndGet());
            }
            if (PageListOptionWidget.this.readOnly) {
                this.removeButton = null;
            } else {
                this.removeButton = WLButton.icon(0, 0, 1, 1, b -> PageListOptionWidget.this.removeEntry(this));
                this.removeButton.style().layer(12).fadeKey(FADE_KEYS.incrementAndGet());
            }
        }

        void extract(
                WLGraphics2D graphics,
                int index,
                String openId,
                int mouseX,
                int mouseY,
                float partialTick,
                float alpha,
                boolean available,
                boolean hoverEnabled
        ) {
            float h = PageListOptionWidget.this.entryHeight();
            float y = PageListOptionWidget.this.entryY(index);
            float gap = BUTTON_GAP * PageListOptionWidget.this.uiScale;

            // Laid out right to left: minus at the edge, then the chevron, each reserving a gap
            // only when present. The name fills the rest, at least 1 px wide. At scale 1 with both
            // buttons, the name ends 2*15.84 + 2*6 = 43.68 px left of contentRight.
            float right = PageListOptionWidget.this.contentRight();
            float removeX = right - h;
            if (this.removeButton != null) {
                right = removeX - gap;
            }
            float editX = right - h;
            if (this.editButton != null) {
                right = editX - gap;
            }
            float nameX = PageListOptionWidget.this.contentLeft();
            float nameW = Math.max(1f, right - nameX);

            if (this.field != null) {
                this.field.extract(graphics, nameX, y, nameW, h, mouseX, mouseY, partialTick, alpha, available, hoverEnabled);
            } else {
                this.extractNamePlate(graphics, nameX, y, nameW, h, alpha, available);
            }

            // The open page's chevron turns 90 degrees and takes the accent color.
            boolean open = this.id.equals(openId);
            if (this.editButton != null) {
                PageListOptionWidget.this.extractIconButton(graphics, this.editButton, Icons.CHEVRON,
                        open ? 90f : 0f, editX, y, h, mouseX, mouseY, partialTick, alpha, available, hoverEnabled,
                        open ? Theme.get().accent() : Theme.get().label());
            }
            if (this.removeButton != null) {
                PageListOptionWidget.this.extractIconButton(graphics, this.removeButton, Icons.MINUS, 0f,
                        removeX, y, h, mouseX, mouseY, partialTick, alpha, available, hoverEnabled, Theme.get().label());
            }
        }

        private void extractNamePlate(
                WLGraphics2D graphics,
                float x,
                float y,
                float w,
                float h,
                float alpha,
                boolean available
        ) {
            float s = PageListOptionWidget.this.uiScale;
            // Rows that are not available use the inactive form of the chip style.
            GlassStyle base = available ? this.chipStyle : GlassStyle.inactive(this.chipStyle);
            graphics.glass()
                    .dimensions(x, y, w, h)
                    .cornerRadius(h * 0.30f)
                    .style(base.scaled(s).opacity(alpha))
                    .extract();
            // Text size is capped at 55% of the chip height, with the baseline near the vertical
            // middle. The text comes from pageLabel, not the raw id.
            float size = Math.min(LABEL_SIZE * s, h * 0.55f);
            float inset = 5f * s;
            float baseline = y + h / 2f + size * 0.7f * 0.5f;
            Fonts.SFPRO_DISPLAY.extract(graphics, PageListOptionWidget.this.option.pageLabel(this.id),
                    x + inset, Fonts.SFPRO_DISPLAY.topForBaseline(baseline, size), size,
                    ColorUtils.withAlpha(available ? Theme.get().label() : Theme.get().tertiaryLabel(), alpha));
        }
    }
}
