/*
 * Shows an editor panel for one inventory slot's item and keeps its rows in step with the spec
 * read from the spec supplier. Each frame, extract stores the panel rectangle, calls sync to
 * rebuild the controls that depend on the item, draws five staggered sections and then draws the
 * two nested hosts on top. Controls change the item only by passing edit a change to apply to the
 * spec, and they show values read back from the spec. Input goes first to whichever nested host is
 * open, checking the NBT host before the picker host. Otherwise it is routed to this panel's
 * buttons, then the toggle, then the text fields, then the sliders.
 */
package main.walksy.lib.core.gui.widget.options.popover;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import main.walksy.lib.api.config.value.ItemSpec;
import main.walksy.lib.api.config.value.ListIcon;
import main.walksy.lib.core.gui.animation.Materialize;
import main.walksy.lib.core.gui.liquid.LiquidRect;
import main.walksy.lib.core.gui.modal.PopoverHost;
import main.walksy.lib.core.gui.style.Type;
import main.walksy.lib.core.gui.widget.SearchBar;
import main.walksy.lib.core.gui.widget.WLButton;
import main.walksy.lib.core.gui.widget.options.OptionRowWidget;
import main.walksy.lib.core.gui.widget.options.control.SliderControl;
import main.walksy.lib.core.gui.widget.options.control.TextFieldControl;
import main.walksy.lib.core.gui.widget.options.control.ToggleControl;
import main.walksy.lib.core.gui.widget.options.types.InventoryOptionWidget;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.font.Fonts;
import main.walksy.lib.core.render.glass.api.GlassStyle;
import main.walksy.lib.core.render.texture.Icons;
import main.walksy.lib.core.render.texture.ItemModels;
import main.walksy.lib.core.utils.ColorUtils;

import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

import org.joml.Matrix3x2fStack;

/// Edits one inventory slot's item: count, name, damage and the unbreakable flag, lore lines and enchantments through
/// [ItemSpec]'s setters; the item itself through a [CataloguePickerPopover], and everything else through the
/// [NbtEditorPopover], both opened on their own nested layers over this panel; "Remove" empties the slot. Every edit
/// goes through `edit`, and the spec is read back from `spec` each frame.
public final class ItemEditorPopover implements PopoverHost.PopoverContent {

    /**
     * Unscaled layout sizes, each multiplied by uiScale where it is used.
     */
    private static final float PAD = 12f, HEADER_H = 28f, ICON_SIZE = 22f, ROW_H = 20f, SECTION_GAP = 6f;
    private static final float LABEL_W = 76f, BUTTON_H = 16f, BUTTON_GAP = 6f, SMALL_BUTTON = 14f, STATUS_H = 14f;
    /// The row labels use the compact slider's label size.
    private static final float LABEL_SIZE = SliderControl.Metrics.popover().labelSize();
    /**
     * Each editor owns a block of 64 fade keys starting at fadeKeyBase, and its five sections are
     * revealed in turn.
     */
    private static final int FADE_KEY_COUNT = 64, SECTIONS = 5;
    /// Item names are capped at the anvil's length.
    private static final int NAME_MAX_LENGTH = 50;
    /**
     * The text the format button inserts.
     */
    private static final String FORMAT_SIGN = "§";

    private final Supplier<ItemSpec> spec;
    private final Consumer<Consumer<ItemSpec>> edit;
    private final Runnable onClosed;
    private final Supplier<GlassStyle> originStyle;
    private final int slot;
    private final float uiScale;
    private final long fadeKeyBase;
    private final int panelLayer;
    private final int pickerLayer;
    private final int nbtLayer;
    private final PopoverHost pickerHost;
    private final PopoverHost nbtHost;
    /**
     * Fixed buttons. Each lore row and enchantment row adds its own remove button as well.
     */
    private final WLButton changeButton, formatButton, addLoreButton, addEnchantButton, nbtButton, removeButton;
    private final TextFieldControl nameField;
    private final ToggleControl unbreakable;
    /**
     * One row per lore line, where row i edits line i. sync grows or shrinks this list only at its
     * end.
     */
    private final List<LoreRow> lore = new ArrayList<>();
    /**
     * One row per enchantment id, kept in the spec's key order, so a row and its slider survive
     * other enchantments being added or removed.
     */
    private final Map<String, EnchantRow> enchantments = new LinkedHashMap<>();
    /// The count and damage sliders, rebuilt for each item as its stack size and durability differ.
    private SliderControl count, damage;
    /**
     * The item id the count and damage sliders were last built for; it is null until the first
     * sync.
     */
    private String slidersItem;
    /**
     * The slider whose track is being dragged. It is set on press and cleared on release.
     */
    private SliderControl dragging;
    /**
     * Message shown above the bottom buttons. It is set when no enchantment can be added and
     * cleared when a nested popover opens.
     */
    private String status;
    /**
     * Running offset into the fade-key block; see keys.
     */
    private int nextKey;
    /**
     * Panel rectangle from the last extract, used to centre nested popovers.
     */
    private int panelX, panelY, panelW, panelH;
    private BiConsumer<WLGraphics2D, Float> triggerHandoff;

    public ItemEditorPopover(Supplier<ItemSpec> spec, Consumer<Consumer<ItemSpec>> edit, Runnable remove,
                             Runnable requestClose, Runnable onClosed, Supplier<GlassStyle> originStyle, int slot,
                             float uiScale, long fadeKeyBase, int panelLayer, int nestedPickerLayer, int nestedNbtLayer) {
        this.spec = spec;
        this.edit = edit;
        this.onClosed = onClosed;
        this.originStyle = originStyle;
        this.slot = slot;
        this.uiScale = uiScale;
        this.fadeKeyBase = fadeKeyBase;
        this.panelLayer = panelLayer;
        this.pickerLayer = nestedPickerLayer;
        this.nbtLayer = nestedNbtLayer;
        this.pickerHost = new PopoverHost(nestedPickerLayer);
        this.nbtHost = new PopoverHost(nestedNbtLayer);

        // Each button takes its fade key from keys when it is created, so the order of creation
        // decides which key each one gets.
        this.changeButton = button("Change", b -> openItemPicker());
        this.formatButton = button(FORMAT_SIGN, b -> insertFormatSign());
        this.addLoreButton = iconButton(b -> edit.accept(s -> s.addLoreLine("")));
        this.addEnchantButton = iconButton(b -> openEnchantmentPicker());
        this.nbtButton = button("NBT", b -> openNbtEditor());
        // Remove empties the slot through the caller's callback and then closes this panel.
        this.removeButton = button("Remove", b -> {
            remove.run();
            requestClose.run();
        });
        this.removeButton.setTextColor(style().destructive());
        // The name field starts from the spec's custom name, and every change writes the custom
        // name through edit. Its supplied hint is the item's display name, or empty while there is
        // no spec.
        this.nameField = new TextFieldControl(spec.get().getCustomName(),
                name -> edit.accept(s -> s.setCustomName(name)), () -> current() == null ? "" : current().itemDisplayName(),
                SearchBar.defaultStyle().fadeKey(keys(1)), uiScale);
        this.nameField.setLayer(panelLayer + 2);
        this.nameField.setMaxLength(NAME_MAX_LENGTH);
        // The toggle reads unbreakable from the current spec each time, showing off while there is
        // no spec, and writes through edit.
        this.unbreakable = new ToggleControl(() -> current() != null && current().isUnbreakable(), uiScale, keys(2),
                on -> edit.accept(s -> s.setUnbreakable(on)), panelLayer + 1);
        // Builds the sliders and rows for the initial spec. The spec must not be null here, since
        // the constructor already read from it.
        sync(spec.get());
    }

    /// Adds a hook that paints into the trigger, which stays where it is, for the handoff's duration.
    public ItemEditorPopover withFixedTriggerHandoff(BiConsumer<WLGraphics2D, Float> drawer) {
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

    private ItemSpec current() {
        return spec.get();
    }

    /// `n` consecutive fade keys from this editor's block, wrapping inside it.
    private long keys(int n) {
        // The modulus keeps the returned key within the first 60 of the block, and advancing by n
        // reserves the keys after it. For example, keys(1) returns base + 0 and keys(4) then
        // returns base + 1; with n at most 4, a reserved run never passes base + 62.
        long key = fadeKeyBase + nextKey % (FADE_KEY_COUNT - 4);
        nextKey += n;
        return key;
    }

    private WLButton button(String label, WLButton.PressAction action) {
        WLButton button = new WLButton(0, 0, 1, 1, label, action);
        button.style().layer(panelLayer + 2).fadeKey(keys(1));
        return button;
    }

    private WLButton iconButton(WLButton.PressAction action) {
        WLButton button = WLButton.icon(0, 0, 1, 1, action);
        button.style().layer(panelLayer + 2).fadeKey(keys(1));
        return button;
    }

    private SliderControl slider(Supplier<Number> value, int min, int max, Consumer<Integer> set, boolean field) {
        // An integer slider that steps by 1 and reserves four fade keys. Values are cast to int
        // both when written and when shown, and field decides whether it has a number field.
        return new SliderControl(() -> value.get().doubleValue(), min, max, 1, keys(4), v -> set.accept((int) v), field,
                v -> String.valueOf((int) v), SliderControl.Metrics.popover(), uiScale, panelLayer + 1);
    }

    /// Rebuilds what depends on the item: the count and damage sliders (per item) and the lore and enchantment rows.
    private void sync(ItemSpec s) {
        // The sliders are rebuilt only when the item changes, because their ranges come from the
        // item's stack size and durability. Items that cannot be damaged get no damage slider.
        if (!s.getItemId().equals(slidersItem)) {
            slidersItem = s.getItemId();
            // Count ranges from 1 to the stack size and has a number field. Damage ranges from 0
            // to the item's maximum damage and has no field; its value is drawn as text instead.
            count = slider(() -> current().getCount(), 1, s.maxStackSize(), n -> edit.accept(c -> c.setCount(n)), true);
            damage = s.isDamageable()
                    ? slider(() -> current().getDamage(), 0, s.maxDamage(), n -> edit.accept(c -> c.setDamage(n)), false)
                    : null;
        }
        // Lore rows are matched by position. New lines get rows at the end and surplus rows are
        // dropped from the end. Existing rows take their text from the spec each frame, so
        // removing a middle line still shows the right text in every row.
        while (lore.size() < s.getLore().size()) {
            lore.add(new LoreRow(lore.size(), s.getLore().get(lore.size())));
        }
        while (lore.size() > s.getLore().size()) {
            lore.removeLast();
        }
        // The map is rebuilt only when the set of ids changes. Existing rows are reused, new ids
        // get fresh rows, and the order follows the spec's key order.
        if (!enchantments.keySet().equals(s.getEnchantments().keySet())) {
            Map<String, EnchantRow> rows = new LinkedHashMap<>();
            for (String id : s.getEnchantments().keySet()) {
                EnchantRow row = enchantments.get(id);
                rows.put(id, row != null ? row : new EnchantRow(id));
            }
            enchantments.clear();
            enchantments.putAll(rows);
        }
    }

    /**
     * Each call builds a fresh list in hit-test order, and the first control that matches a click
     * wins.
     */
    private List<TextFieldControl> textFields() {
        List<TextFieldControl> fields = new ArrayList<>();
        fields.add(nameField);
        lore.forEach(row -> fields.add(row.field));
        return fields;
    }

    private List<SliderControl> sliders() {
        List<SliderControl> sliders = new ArrayList<>();
        sliders.add(count);
        if (damage != null) {
            sliders.add(damage);
        }
        // One level slider per enchantment, after count and damage.
        enchantments.values().forEach(row -> sliders.add(row.level));
        return sliders;
    }

    /**
     * The fixed buttons come first, then the lore remove buttons, then the enchantment remove
     * buttons.
     */
    private List<WLButton> buttons() {
        List<WLButton> buttons = new ArrayList<>(List.of(changeButton, formatButton, addLoreButton, addEnchantButton,
                nbtButton, removeButton));
        lore.forEach(row -> buttons.add(row.remove));
        enchantments.values().forEach(row -> buttons.add(row.remove));
        return buttons;
    }

    /**
     * The first focused field, checking the name field before the lore fields, or null if none is
     * focused.
     */
    private TextFieldControl focusedField() {
        return textFields().stream().filter(TextFieldControl::isFocused).findFirst().orElse(null);
    }

    private SliderControl focusedSlider() {
        return sliders().stream().filter(SliderControl::isFieldFocused).findFirst().orElse(null);
    }

    /**
     * Clears focus on every text field and every slider's number field.
     */
    private void clearFocus() {
        textFields().forEach(field -> field.setFocused(false));
        sliders().forEach(slider -> slider.setFieldFocused(false));
    }

    /// Inserts the formatting sign into the focused name or lore field, or into the name field when none has focus.
    private void insertFormatSign() {
        // Clicking the format button does not clear focus, which is why the previously focused
        // field can still be found here.
        TextFieldControl target = Objects.requireNonNullElse(focusedField(), nameField);
        target.setFocused(true);
        target.insertAtCaret(FORMAT_SIGN);
    }

    // ---- nested popovers ----

    /// Opens a nested popover centred on this panel, growing out of `trigger`.
    private void openNested(PopoverHost host, WLButton trigger, PopoverHost.PopoverContent content) {
        // Focus and the status line are cleared before the nested popover takes input.
        clearFocus();
        status = null;
        LiquidRect anchor = new LiquidRect(trigger.getX(), trigger.getY(), trigger.getWidth(), trigger.getHeight(),
                trigger.getHeight() / 2f);
        // Centred on the panel rectangle from the last extract, using the content's preferred
        // size.
        host.openAt(anchor, panelX + (panelW - content.preferredWidth()) / 2f,
                panelY + (panelH - content.preferredHeight()) / 2f, content);
    }

    private void openItemPicker() {
        // The current item counts as taken, so it cannot be picked again. A pick sets the item id
        // and closes the picker host.
        openNested(pickerHost, changeButton, new CataloguePickerPopover("Change Item",
                InventoryOptionWidget.entriesFor(slot), id -> id.equals(current().getItemId()),
                id -> edit.accept(s -> s.setItemId(id)), true, pickerHost::close, null,
                () -> InventoryOptionWidget.clearOriginStyle(pickerLayer, uiScale), uiScale, pickerLayer));
    }

    private void openEnchantmentPicker() {
        List<String> applicable = current().applicableEnchantments();
        // When no enchantment applies, the item's reason is shown in the status line and no picker
        // opens.
        if (applicable.isEmpty()) {
            status = current().enchantmentUnavailableReason();
            return;
        }
        CataloguePickerPopover.Entries entries = new CataloguePickerPopover.Entries() {
            @Override public List<String> values() { return applicable; }
            @Override public String label(String id) { return ItemSpec.enchantmentDisplayName(id); }
            @Override public ListIcon icon(String id) { return null; }
        };
        // Enchantments already on the item are taken. A pick adds the id at level 1, and the next
        // sync creates its row.
        openNested(pickerHost, addEnchantButton, new CataloguePickerPopover("Add Enchantment", entries,
                id -> current().hasEnchantment(id), id -> edit.accept(s -> s.setEnchantment(id, 1)), true,
                pickerHost::close, null, () -> InventoryOptionWidget.clearOriginStyle(pickerLayer, uiScale), uiScale,
                pickerLayer));
    }

    private void openNbtEditor() {
        // The NBT editor gets the same spec supplier and edit callback, plus two fade keys.
        openNested(nbtHost, nbtButton, new NbtEditorPopover(spec, edit, nbtHost::close,
                () -> InventoryOptionWidget.clearOriginStyle(nbtLayer, uiScale), uiScale, nbtLayer, keys(2)));
    }

    private PopoverHost nestedOpen() {
        // When both hosts report open, the NBT host wins.
        return nbtHost.isOpen() ? nbtHost : pickerHost.isOpen() ? pickerHost : null;
    }

    // ---- layout ----

    private float s() {
        return uiScale;
    }

    private float sectionHeight(int rows) {
        // A section is a header row, one row per entry and a gap. For example, two lore lines at
        // uiScale 1 take 20 * 3 + 6 = 66.
        return (ROW_H * (rows + 1) + SECTION_GAP) * s();
    }

    /// Header, the property rows, the lore and enchantment sections, the status line and the buttons.
    private float contentHeight(ItemSpec s) {
        // This must match the rows extractContent draws: four property rows when the item is
        // damageable, otherwise three. At uiScale 1, a non-damageable item with no lore and no
        // enchantments needs 24 + 28 + 6 + 60 + 6 + 14 + 16 + 26 + 26 = 206.
        int properties = s.isDamageable() ? 4 : 3;
        return (PAD * 2f + HEADER_H + SECTION_GAP + ROW_H * properties + SECTION_GAP + STATUS_H + BUTTON_H) * s()
                + sectionHeight(s.getLore().size()) + sectionHeight(s.getEnchantments().size());
    }

    @Override
    public int preferredWidth() {
        // As wide as the NBT editor.
        return Math.round(NbtEditorPopover.WIDTH * s());
    }

    /// Never shorter than the NBT editor, which opens inside this panel.
    @Override
    public int preferredHeight() {
        ItemSpec s = current();
        float content = s == null ? 0f : contentHeight(s);
        // A null spec falls back to the NBT editor's height.
        return Math.round(Math.max(content, NbtEditorPopover.HEIGHT * s()));
    }

    @Override
    public GlassStyle originStyle() {
        return originStyle == null ? null : originStyle.get();
    }

    @Override
    public boolean bridged() {
        return false;
    }

    @Override
    public void onClosed() {
        // Drops all focus before running the caller's hook, if there is one.
        clearFocus();
        if (onClosed != null) {
            onClosed.run();
        }
    }

    @Override
    public void extract(WLGraphics2D graphics, int panelX, int panelY, int panelW, int panelH, int mouseX, int mouseY,
                        float delta, float reveal) {
        // Stored for openNested and for pinning the buttons to the bottom.
        this.panelX = panelX;
        this.panelY = panelY;
        this.panelW = panelW;
        this.panelH = panelH;
        ItemSpec s = current();
        // Nothing is drawn while the spec is null, not even the nested popovers.
        if (s != null) {
            sync(s);
            // Under a nested popover the editor's own controls don't see the pointer.
            boolean covered = nestedOpen() != null;
            // The controls get a cursor position away from everything, while the nested hosts
            // below still get the real pointer.
            int mx = covered ? TextFieldControl.CURSOR_AWAY : mouseX;
            int my = covered ? TextFieldControl.CURSOR_AWAY : mouseY;
            extractContent(graphics, s, mx, my, delta, reveal);
            // Drawn after the content, so nested panels appear over it.
            pickerHost.extract(graphics, mouseX, mouseY);
            nbtHost.extract(graphics, mouseX, mouseY);
        }
    }

    private void extractContent(WLGraphics2D graphics, ItemSpec s, int mx, int my, float delta, float reveal) {
        Matrix3x2fStack pose = graphics.pose();
        float scale = s();
        float dt = delta / 20f;
        float x0 = panelX + PAD * scale, x1 = panelX + panelW - PAD * scale;
        float cx = panelX + panelW / 2f;
        float rowH = ROW_H * scale;
        // Controls start after the fixed label column.
        float controlX = x0 + LABEL_W * scale;
        float y = panelY + PAD * scale;

        // Header: the item, its name and id, and the change button.
        float headerH = HEADER_H * scale;
        float a = Materialize.enter(pose, Materialize.stagger(reveal, 0, SECTIONS), cx, y + headerH / 2f, scale);
        float icon = ICON_SIZE * scale;
        // The item is drawn through ItemModels.extractOrFallback, one layer above the panel.
        ItemModels.extractOrFallback(graphics, s, x0, y + (headerH - icon) / 2f, icon, panelLayer + 1, a);
        float textX = x0 + icon + 8f * scale;
        float buttonW = buttonWidth(changeButton);
        place(changeButton, x1 - buttonW, y + (headerH - BUTTON_H * scale) / 2f, buttonW, BUTTON_H * scale, a);
        graphics.widget(changeButton, mx, my, delta);
        float titleSize = OptionRowWidget.LABEL_SIZE * scale;
        // The name and subtitle share the space between the icon and the change button, less a
        // small gap.
        float textW = x1 - buttonW - 6f * scale - textX;
        Fonts.SFPRO_DISPLAY_BOLD.extract(graphics, Fonts.SFPRO_DISPLAY_BOLD.truncate(s.displayName(), titleSize, textW), textX,
                Fonts.SFPRO_DISPLAY_BOLD.topForBaseline(y + headerH / 2f - 1f * scale, titleSize), titleSize,
                ColorUtils.withAlpha(style().title(), a));
        float subSize = Type.FOOTNOTE.size() * scale;
        String subtitle = InventoryOptionWidget.slotName(slot) + " · " + s.getItemId();
        Fonts.SFPRO_DISPLAY.extract(graphics, Fonts.SFPRO_DISPLAY.truncate(subtitle, subSize, textW), textX,
                Fonts.SFPRO_DISPLAY.topForBaseline(y + headerH / 2f + subSize, subSize), subSize,
                ColorUtils.withAlpha(style().tertiaryLabel(), a));
        Materialize.exit(pose);
        y += headerH + SECTION_GAP * scale;

        // Count, name, damage and unbreakable.
        int properties = damage != null ? 4 : 3;
        a = Materialize.enter(pose, Materialize.stagger(reveal, 1, SECTIONS), cx, y + rowH * properties / 2f, scale);
        label(graphics, "Count", x0, y, a);
        count.extractInRow(graphics, dt, controlX, x1, y, rowH, a, mx, my, delta);
        y += rowH;
        label(graphics, "Name", x0, y, a);
        float small = SMALL_BUTTON * scale;
        // The format button sits at the right end of the row, and the name field stops a small gap
        // short of it.
        place(formatButton, x1 - small, y + (rowH - small) / 2f, small, small, a);
        graphics.widget(formatButton, mx, my, delta);
        float fieldH = rowH * TextFieldControl.ROW_HEIGHT_RATIO;
        // The field's text is synced from the spec each frame, so changes made through other paths
        // show up.
        nameField.syncText(s.getCustomName());
        nameField.extract(graphics, controlX, y + (rowH - fieldH) / 2f, x1 - small - 4f * scale - controlX, fieldH, mx, my,
                delta, a, true, true);
        y += rowH;
        if (damage != null) {
            label(graphics, "Damage", x0, y, a);
            damage.extractInRow(graphics, dt, controlX, x1, y, rowH, a, mx, my, delta);
            // The damage slider has no number field, so its value is drawn as text at the right
            // edge.
            String value = String.valueOf(s.getDamage());
            float size = LABEL_SIZE * scale;
            Fonts.SFPRO_DISPLAY.extract(graphics, value, x1 - Fonts.SFPRO_DISPLAY.width(value, size),
                    Fonts.SFPRO_DISPLAY.topForBaseline(y + rowH / 2f + size * 0.59043f * 0.5f, size), size,
                    ColorUtils.withAlpha(style().secondaryLabel(), a));
            y += rowH;
        }
        label(graphics, "Unbreakable", x0, y, a);
        unbreakable.extract(graphics, dt, a, x1, y, rowH);
        y += rowH;
        Materialize.exit(pose);
        y += SECTION_GAP * scale;

        // Lore lines, each a field with a remove button.
        float loreH = sectionHeight(lore.size());
        a = Materialize.enter(pose, Materialize.stagger(reveal, 2, SECTIONS), cx, y + loreH / 2f, scale);
        sectionHeader(graphics, "Lore", addLoreButton, x0, x1, y, mx, my, delta, a);
        for (int i = 0; i < lore.size(); i++) {
            float ry = y + rowH * (i + 1);
            LoreRow row = lore.get(i);
            // Row i is synced from line i, which keeps rows correct after a middle line is
            // removed.
            row.field.syncText(s.getLore().get(i));
            row.field.extract(graphics, x0, ry + (rowH - fieldH) / 2f, x1 - small - 4f * scale - x0, fieldH, mx, my, delta,
                    a, true, true);
            iconButton(graphics, row.remove, Icons.MINUS, x1 - small, ry + (rowH - small) / 2f, mx, my, delta, a);
        }
        Materialize.exit(pose);
        y += loreH;

        // Enchantments, each a level slider with a remove button.
        float enchantH = sectionHeight(enchantments.size());
        a = Materialize.enter(pose, Materialize.stagger(reveal, 3, SECTIONS), cx, y + enchantH / 2f, scale);
        sectionHeader(graphics, "Enchantments", addEnchantButton, x0, x1, y, mx, my, delta, a);
        int i = 0;
        for (EnchantRow row : enchantments.values()) {
            // The pre-increment puts the first enchantment one row below the section header.
            float ry = y + rowH * ++i;
            label(graphics, ItemSpec.enchantmentDisplayName(row.id), x0, ry, a);
            // The level slider stops short of the remove button.
            row.level.extractInRow(graphics, dt, controlX, x1 - small - 4f * scale, ry, rowH, a, mx, my, delta);
            iconButton(graphics, row.remove, Icons.MINUS, x1 - small, ry + (rowH - small) / 2f, mx, my, delta, a);
        }
        Materialize.exit(pose);

        // The status line and the NBT / Remove buttons, pinned to the bottom.
        float buttonsY = panelY + panelH - (PAD + BUTTON_H) * scale;
        a = Materialize.enter(pose, Materialize.stagger(reveal, 4, SECTIONS), cx, buttonsY, scale);
        if (status != null) {
            float size = Type.FOOTNOTE.size() * scale;
            Fonts.SFPRO_DISPLAY.extract(graphics, Fonts.SFPRO_DISPLAY.truncate(status, size, x1 - x0), x0,
                    Fonts.SFPRO_DISPLAY.topForBaseline(buttonsY - 4f * scale, size), size,
                    ColorUtils.withAlpha(style().destructive(), a));
        }
        // Two equal buttons fill the padded width with a gap between them.
        float w = (x1 - x0 - BUTTON_GAP * scale) / 2f;
        place(nbtButton, x0, buttonsY, w, BUTTON_H * scale, a);
        place(removeButton, x0 + w + BUTTON_GAP * scale, buttonsY, w, BUTTON_H * scale, a);
        graphics.widget(nbtButton, mx, my, delta);
        graphics.widget(removeButton, mx, my, delta);
        Materialize.exit(pose);
    }

    private void label(WLGraphics2D graphics, String text, float x, float rowY, float alpha) {
        float size = LABEL_SIZE * s();
        float baseline = rowY + ROW_H * s() / 2f + size * 0.59043f * 0.5f;
        // Labels are cut to fit the label column, less a small margin.
        Fonts.SFPRO_DISPLAY.extract(graphics, Fonts.SFPRO_DISPLAY.truncate(text, size, (LABEL_W - 4f) * s()), x,
                Fonts.SFPRO_DISPLAY.topForBaseline(baseline, size), size, ColorUtils.withAlpha(style().label(), alpha));
    }

    private void sectionHeader(WLGraphics2D graphics, String title, WLButton add, float x0, float x1, float y, int mx, int my,
                               float delta, float alpha) {
        float size = LABEL_SIZE * s();
        float baseline = y + ROW_H * s() / 2f + size * 0.59043f * 0.5f;
        Fonts.SFPRO_DISPLAY_MEDIUM.extract(graphics, title, x0, Fonts.SFPRO_DISPLAY_MEDIUM.topForBaseline(baseline, size), size,
                ColorUtils.withAlpha(style().secondaryLabel(), alpha));
        // The add button sits at the right end of the header row.
        iconButton(graphics, add, Icons.PLUS, x1 - SMALL_BUTTON * s(), y + (ROW_H - SMALL_BUTTON) * s() / 2f, mx, my, delta,
                alpha);
    }

    private void iconButton(WLGraphics2D graphics, WLButton button, Icons.Icon icon, float x, float y, int mx, int my,
                            float delta, float alpha) {
        float size = SMALL_BUTTON * s();
        place(button, x, y, size, size, alpha);
        graphics.widget(button, mx, my, delta);
        // The icon is 42 percent of the button's size and is centred in it.
        float iconSize = size * 0.42f;
        button.stretchContent(() -> icon.extract(graphics, button.getX() + (button.getWidth() - iconSize) / 2f,
                button.getY() + (button.getHeight() - iconSize) / 2f, iconSize, ColorUtils.withAlpha(style().label(), alpha)));
    }

    private float buttonWidth(WLButton button) {
        // The label width at caption size plus 8 units of padding on each side.
        return Fonts.SFPRO_DISPLAY.width(button.getLabel(), Type.CAPTION2.size() * s()) + 16f * s();
    }

    private void place(WLButton button, float x, float y, float w, float h, float alpha) {
        // Rounds to whole pixels, keeping width and height at least 1. The corner radius makes a
        // pill shape, and the text size grows with height but never drops below caption size.
        button.setX(Math.round(x));
        button.setY(Math.round(y));
        button.setWidth(Math.max(1, Math.round(w)));
        button.setHeight(Math.max(1, Math.round(h)));
        button.setAlpha(alpha);
        button.setCornerRadius(h / 2f);
        button.setTextSize(Math.max(Type.CAPTION2.size() * s(), h * 0.46f));
    }

    // ---- input ----

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick, int panelX, int panelY, int panelW,
                                int panelH) {
        PopoverHost nested = nestedOpen();
        if (nested != null) {
            // An open nested popover takes the click, wherever it lands.
            return nested.mouseClicked(event, doubleClick);
        }
        // Clicks with other buttons, and any click while there is no spec, are consumed without
        // effect.
        if (event.button() != 1 || current() == null) {
            return true;
        }
        double x = event.x(), y = event.y();
        for (WLButton button : buttons()) {
            if (button.isMouseOver(x, y)) {
                // Every button except the format button clears focus first, so the format button
                // can insert into the field that was focused.
                if (button != formatButton) {
                    clearFocus();
                }
                button.onClick(event, doubleClick);
                return true;
            }
        }
        // A click that misses every button unfocuses everything. The toggle, then the text fields,
        // then the sliders get the click in turn, and a hit focuses that control.
        clearFocus();
        if (unbreakable.mouseClicked(event)) {
            return true;
        }
        for (TextFieldControl field : textFields()) {
            if (field.isOver(x, y)) {
                field.setFocused(true);
                field.clicked(event, doubleClick);
                return true;
            }
        }
        for (SliderControl slider : sliders()) {
            // On each slider, its number field is tested before its track. A hit on the track
            // starts a drag that mouseDragged continues.
            if (slider.isOverField(x, y)) {
                slider.setFieldFocused(true);
                slider.fieldClicked(event, doubleClick);
                return true;
            }
            if (slider.isOverTrack(x, y)) {
                dragging = slider;
                slider.startDrag(x);
                return true;
            }
        }
        // Clicks on empty panel space are consumed.
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY, int panelX, int panelY, int panelW,
                                int panelH) {
        PopoverHost nested = nestedOpen();
        if (nested != null) {
            return nested.mouseDragged(event, dragX, dragY);
        }
        // A track drag takes precedence over the toggle and the fields.
        if (dragging != null) {
            dragging.dragTo(event.x());
            return true;
        }
        if (unbreakable.isPressed()) {
            return unbreakable.mouseDragged(event);
        }
        TextFieldControl field = focusedField();
        SliderControl slider = focusedSlider();
        // Otherwise the drag goes to the focused text field, or else to a focused slider field.
        return field != null ? field.dragged(event, dragX, dragY) : slider != null && slider.fieldDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        PopoverHost nested = nestedOpen();
        if (nested != null) {
            return nested.mouseReleased(event);
        }
        // Ends any track drag before the toggle and the buttons are released.
        if (dragging != null) {
            dragging.release();
            dragging = null;
        }
        unbreakable.mouseReleased(event);
        boolean handled = false;
        // Every button is released, not just the first one, and the result reports whether any of
        // them handled the release.
        for (WLButton button : buttons()) {
            handled |= WLButton.release(button, event);
        }
        return handled;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY, int panelX, int panelY,
                                 int panelW, int panelH) {
        PopoverHost nested = nestedOpen();
        // Only a nested popover scrolls; the editor itself never consumes the wheel.
        return nested != null && nested.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /// Keys go to an open nested popover (Escape closes it), else to the focused field.
    @Override
    public boolean keyPressed(KeyEvent event) {
        PopoverHost nested = nestedOpen();
        if (nested != null) {
            return nested.keyPressed(event);
        }
        TextFieldControl field = focusedField();
        SliderControl slider = focusedSlider();
        // Without a nested popover, keys go to the focused text field, or else to a focused slider
        // field.
        return field != null ? field.keyPressed(event) : slider != null && slider.fieldKeyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        PopoverHost nested = nestedOpen();
        if (nested != null) {
            return nested.charTyped(event);
        }
        TextFieldControl field = focusedField();
        SliderControl slider = focusedSlider();
        // Characters follow the same routing as keys.
        return field != null ? field.charTyped(event) : slider != null && slider.fieldCharTyped(event);
    }

    /// One lore line: its field writes line `index`.
    private final class LoreRow {
        final TextFieldControl field;
        final WLButton remove;

        /**
         * The index is fixed for the row's lifetime. Because sync adds and removes rows only at
         * the end, row i always edits line i.
         */
        LoreRow(int index, String text) {
            this.field = new TextFieldControl(text, line -> edit.accept(s -> s.setLoreLine(index, line)), "Lore line",
                    SearchBar.defaultStyle().fadeKey(keys(1)), uiScale);
            this.field.setLayer(panelLayer + 2);
            // Removing a line clears focus first, so no field stays focused on a row that may be
            // dropped.
            this.remove = iconButton(b -> {
                clearFocus();
                edit.accept(s -> s.removeLoreLine(index));
            });
        }
    }

    /// One enchantment: its level (1 to [ItemSpec#MAX_ENCHANT_LEVEL]) and a remove button.
    private final class EnchantRow {
        final String id;
        final SliderControl level;
        final WLButton remove;

        EnchantRow(String id) {
            this.id = id;
            // The level ranges from 1 to the maximum and has a number field. Each write replaces
            // the level for this id.
            this.level = slider(() -> current().getEnchantmentLevel(id), 1, ItemSpec.MAX_ENCHANT_LEVEL,
                    n -> edit.accept(s -> s.setEnchantment(id, n)), true);
            // Removing the id changes the set of keys, so the next sync drops this row.
            this.remove = iconButton(b -> edit.accept(s -> s.removeEnchantment(id)));
        }
    }
}
