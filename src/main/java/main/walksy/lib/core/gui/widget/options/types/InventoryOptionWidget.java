package main.walksy.lib.core.gui.widget.options.types;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import main.walksy.lib.api.config.option.Option;
import main.walksy.lib.api.config.value.ItemInventory;
import main.walksy.lib.api.config.value.ItemSpec;
import main.walksy.lib.api.config.value.ListEntries;
import main.walksy.lib.api.config.value.ListIcon;
import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.gui.liquid.LiquidRect;
import main.walksy.lib.core.gui.modal.PopoverHost;
import main.walksy.lib.core.gui.style.Theme;
import main.walksy.lib.core.gui.style.Type;
import main.walksy.lib.core.gui.widget.ResetButton;
import main.walksy.lib.core.gui.widget.WLButton;
import main.walksy.lib.core.gui.widget.options.OptionRowWidget;
import main.walksy.lib.core.gui.widget.options.RowContext;
import main.walksy.lib.core.gui.widget.options.control.SlotCursor;
import main.walksy.lib.core.gui.widget.options.control.TrashSlot;
import main.walksy.lib.core.gui.widget.options.popover.CataloguePickerPopover;
import main.walksy.lib.core.gui.widget.options.popover.ItemEditorPopover;
import main.walksy.lib.core.render.Cursors;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.WLRenderSystem;
import main.walksy.lib.core.render.font.Fonts;
import main.walksy.lib.core.render.glass.api.GlassStyle;
import main.walksy.lib.core.render.texture.ItemModels;
import main.walksy.lib.core.render.texture.ListIcons;
import main.walksy.lib.core.utils.ColorUtils;

import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.inventory.InventoryMenu;

public class InventoryOptionWidget extends OptionRowWidget<ItemInventory> {

    /**
     * Shared by every instance, so fade keys handed out by this class never repeat across widgets
     * or popovers.
     */
    private static final AtomicLong FADE_KEYS = new AtomicLong(1_997_329L);

    static final CataloguePickerPopover.Entries ITEM_ENTRIES =
            new CataloguePickerPopover.Entries() {
                private final ListEntries catalogue = ListEntries.items();
                private List<String> cached;

                @Override
                public List<String> values() {
                    if (cached == null) {
                        List<String> all = new ArrayList<>(catalogue.values());
                        /* The list deals in real items — air is not a catalogue row. */
                        all.remove("minecraft:air");
                        // The list is built once, on first use, and never changes after that.
                        cached = List.copyOf(all);
                    }
                    return cached;
                }

                @Override
                public String label(String value) {
                    return catalogue.label(value);
                }

                @Override
                public ListIcon icon(String value) {
                    return catalogue.icon(value);
                }

                @Override
                public String itemId(String value) {
                    return value;
                }
            };

    private static final int COLUMNS = 9;

    private static final float SLOT_SIZE = 18f;
    private static final float SLOT_GAP = 2f;

    private static final float BAND_GAP = 6f;

    private static final float TRASH_GAP = 6f;

    private static final float GRID_TOP_GAP = 4f;

    private static final float CARD_PADDING = 5f;
    private static final float CARD_RADIUS = 8f;

    private static final float READOUT_HEIGHT = 12f;

    private static final float BOTTOM_PADDING = 4f;

    private static final float ACTION_PILL_H = 14f;
    private static final float ACTION_PILL_PADDING = 7f;

    private static final float SLOT_RADIUS_RATIO = 0.22f;

    private static final float READOUT_SIZE = Type.FOOTNOTE.size();

    private static final int PILL_LAYER = 10;

    private static final int[] SLOT_LAYERS = {7, 8, 9};

    private static final float REJECT_TINT_ALPHA = 0.35f;

    private static final float SLOT_LENS = 0.35f;

    private static final int NESTED_PICKER_LAYER = 40;
    private static final int NESTED_NBT_LAYER = 46;

    /**
     * Slot rules for the cursor: a slot accepts what {@link ItemInventory#accepts} allows, armour
     * slots hold a single item and every other slot holds up to the item's max stack size.
     */
    private static final SlotCursor.Rules RULES = new SlotCursor.Rules() {
                @Override
                public boolean accepts(int slot, ItemSpec spec) {
                    return ItemInventory.accepts(slot, spec.getItemId());
                }

                @Override
                public int limit(int slot, ItemSpec spec) {
                    /* Armour slots stay single-item slots. */
                    if (slot >= 36 && slot < 40) {
                        return 1;
                    }
                    return spec.maxStackSize();
                }
            };

    private final boolean container;

    private final WLButton clearButton;
    private final long slotFadeKeys;

    private float gridX0;
    private float gridY0;
    /**
     * The slot size this frame's grid is laid out at — fitted to the row width by
     * {@link #fittedSlotSize}. Everything positional reads this, never {@link #SLOT_SIZE} directly;
     * that constant is the fit's ceiling.
     */
    private float slotSize;
    private float slotPitch;

    /**
     * The slot whose popover is open, and that slot's fade (1 when shown, following the popover's
     * handoff while it grows out of the slot).
     */
    private int activeSlot = -1;
    private float activeSlotFade = 1f;

    private int hoveredSlot = -1;

    /** The slot a plain press landed on (-1 = none); released in place it opens that slot. */
    private int pressedSlot = -1;
    private double pressX, pressY;
    /**
     * The drag preview begins once the press travels past the slop — a smaller jiggle still
     * counts as a click.
     */
    private boolean dragging;
    private double dragX, dragY;

    /* The carried-stack cursor and the trash slot beside the grid. */
    private final SlotCursor cursor = new SlotCursor();
    private final TrashSlot trash = new TrashSlot();

    /** Whether the mouse is over the trash slot this frame. */
    private boolean trashHovered;

    /** The cursor last seen by this card's extractions — where the carried stack is drawn. */
    private float cursorX, cursorY;

    public InventoryOptionWidget(
            Option<ItemInventory> option,
            RowContext ctx,
            int x,
            int y,
            int width,
            int height) {
        super(option, ctx, x, y, width, height);
        // Fixed at construction. It decides which slots exist in the grid and how they are laid
        // out.
        container = option.isContainer();
        clearButton =
                new WLButton(0, 0, 1, 1, "Clear All", b -> mutate(ItemInventory::clearAll));
        clearButton.style().layer(PILL_LAYER).fadeKey(FADE_KEYS.incrementAndGet());
        /* One fade key per slot plus one for the trash slot. */
        slotFadeKeys = FADE_KEYS.addAndGet(42L) - 41L;
        // The height is fitted to the initial width before the first frame lays out the grid.
        setHeight(Math.round(preferredHeight()));
        WalksyLib.getInstance().getOfflineRegistries().warm();
    }

    /** The single mutation path: apply to a copy, hand it to the option. */
    private void mutate(Consumer<ItemInventory> edit) {
        // The current value is never edited in place. The option always receives a new object, so
        // each gesture or edit is one setValue.
        ItemInventory next = value().copy();
        edit.accept(next);
        option.setValue(next);
    }

    private ItemInventory value() {
        ItemInventory inv = option.getValue();
        // A null option value reads as an empty inventory, so callers never need a null check.
        return inv == null ? new ItemInventory() : inv;
    }

    /** The inventory as the cursor's flat slot list — index = slot. */
    private List<ItemSpec> slotList() {
        ItemInventory inv = value();
        // Always all 41 slots, 0-40, even in container mode where only 9-35 are shown. commit
        // writes every index back, so hidden slots round-trip unchanged.
        List<ItemSpec> list = new ArrayList<>(41);
        for (int i = 0; i < 41; i++) {
            list.add(inv.get(i));
        }
        return list;
    }

    /** One option change per completed gesture: the whole slot list lands as a single copy. */
    private void commit(List<ItemSpec> slots) {
        mutate(inv -> {
            for (int i = 0; i < slots.size(); i++) {
                inv.set(i, slots.get(i));
            }
        });
    }

    // ==================  slot geometry  ==================

    private static final String[] EQUIPMENT_NAMES = {"Boots", "Leggings", "Chestplate", "Helmet"};

    /** The user-facing name of a slot. */
    public static String slotName(int slot) {
        // For example, slot 0 is "Hotbar 1", slot 9 is "Slot 1", slot 35 is "Slot 27" and slot 38
        // is "Chestplate".
        if (slot == 40) return "Off-hand";
        if (slot >= 36 && slot < 40) {
            return EQUIPMENT_NAMES[slot - 36];
        }
        if (slot < COLUMNS) return "Hotbar " + (slot + 1);
        return "Slot " + (slot - COLUMNS + 1);
    }

    /**
     * The vanilla silhouette an empty armour or off-hand slot shows; other slots have none.
     */
    private static ListIcon emptySlotIcon(int slot) {
        if (slot == 40)
            return ListIcon.sprite(Sheets.GUI_SHEET, InventoryMenu.EMPTY_ARMOR_SLOT_SHIELD);
        // Anything outside 36-40 reaches the default and gets no silhouette.
        return switch (slot - 36) {
            case 0 -> ListIcon.sprite(Sheets.GUI_SHEET, InventoryMenu.EMPTY_ARMOR_SLOT_BOOTS);
            case 1 -> ListIcon.sprite(Sheets.GUI_SHEET, InventoryMenu.EMPTY_ARMOR_SLOT_LEGGINGS);
            case 2 -> ListIcon.sprite(Sheets.GUI_SHEET, InventoryMenu.EMPTY_ARMOR_SLOT_CHESTPLATE);
            case 3 -> ListIcon.sprite(Sheets.GUI_SHEET, InventoryMenu.EMPTY_ARMOR_SLOT_HELMET);
            default -> null;
        };
    }

    private int firstSlot() {
        // Container mode shows only slots 9-35, 27 in all. Player mode shows 0-40.
        return container ? 9 : 0;
    }

    private int endSlot() {
        return container ? 36 : 41;
    }

    /**
     * Cell coordinates {@code [col, bandRow]} of a slot in the unified grid:
     * player mode lays equipment (row 0, cols 0-3, helmet leftmost) and the off-hand (row 0,
     * col 8), the main inventory (rows 1-3) and the hotbar (row 4) — container mode lays a plain
     * 9x3 grid.
     */
    private int[] cell(int slot) {
        if (container) {
            int i = slot - 9;
            // Container slots 9-35 map to a 9x3 grid starting at row 0: slot 9 goes to [0, 0] and
            // slot 35 goes to [8, 2].
            return new int[] { i % COLUMNS, i / COLUMNS };
        }
        if (slot == 40) return new int[] { 8, 0 };
        if (slot >= 36)
            return new int[] { 39 - slot, 0 };
        if (slot < COLUMNS) return new int[] { slot, 4 };
        int i = slot - COLUMNS;
        // Slots 9-35 fill rows 1-3: slot 9 goes to [0, 1] and slot 35 goes to [8, 3]. The hotbar,
        // slots 0-8, is row 4 below them.
        return new int[] { i % COLUMNS, 1 + i / COLUMNS };
    }

    /** Extra vertical offset of a band row: one gap below row 0, another above row 4. */
    private float bandOffset(int bandRow) {
        if (container) return 0f;
        float bg = BAND_GAP * uiScale;
        // Row 0 gets no offset, rows 1-3 get one gap and row 4 gets two. This must stay in step
        // with the 2 * BAND_GAP in gridHeight.
        return (bandRow >= 1 ? bg : 0f) + (bandRow >= 4 ? bg : 0f);
    }

    private float slotX(int slot) {
        return gridX0 + cell(slot)[0] * slotPitch;
    }

    private float slotY(int slot) {
        int band = cell(slot)[1];
        return gridY0 + band * slotPitch + bandOffset(band);
    }

    private float gridWidth(float slot) {
        return COLUMNS * slot + (COLUMNS - 1) * SLOT_GAP * uiScale;
    }

    private float gridHeight(float slot) {
        if (container) {
            return 3 * slot + 2 * SLOT_GAP * uiScale;
        }
        // Five rows, four slot gaps, and two band gaps: one below equipment and one above the
        // hotbar.
        return 5 * slot
                + 4 * SLOT_GAP * uiScale
                + 2 * BAND_GAP * uiScale;
    }

    /**
     * Slots shrink with the row so the grid and its trash slot (one extra column) always fit,
     * between a floor of 6 and a ceiling of {@link #SLOT_SIZE}, both scaled.
     */
    private float fittedSlotSize() {
        float cardInset = 26f * uiScale; // card pad × 2 + margin × 2
        float target = getWidth() - cardInset;
        // The divisor is COLUMNS + 1 because the trash takes one extra slot-sized column. For
        // example, at uiScale 1 and width 226, target is 200 and byWidth is (200 - 16 - 6) / 10 =
        // 17.8. That lies inside [6, 18], so slots are 17.8.
        float byWidth = (target - (COLUMNS - 1) * SLOT_GAP * uiScale - TRASH_GAP * uiScale) / (COLUMNS + 1);
        return Math.max(6f * uiScale, Math.min(SLOT_SIZE * uiScale, byWidth));
    }

    private float preferredHeight() {
        float s = fittedSlotSize();
        // The 22 matches the cap in rowLabelHeight. At uiScale 1 with 18px player slots, the grid
        // is 90 + 8 + 12 = 110, so the height is 22 + 4 + 110 + 10 + 12 + 4 = 162.
        return 22f * uiScale
                + GRID_TOP_GAP * uiScale + gridHeight(s)
                + CARD_PADDING * 2 * uiScale + READOUT_HEIGHT * uiScale + BOTTOM_PADDING * uiScale;
    }

    // ==================  render  ==================

    @Override
    protected void extractControl(
            WLGraphics2D g, int mouseX, int mouseY, float partialTick, float alpha, boolean enabled) {
        float s = uiScale;
        // Recomputed every frame, so slotAt and openSlot use the geometry of the last drawn frame.
        slotSize = fittedSlotSize();
        slotPitch = slotSize + SLOT_GAP * s;

        float gridW = gridWidth(slotSize);
        float gridH = gridHeight(slotSize);
        float cardW = gridW + CARD_PADDING * 2 * s;
        float cardH = gridH + CARD_PADDING * 2 * s;
        float cardX0 = getX() + 8 * s;
        float cardY0 = getY() + rowLabelHeight() + GRID_TOP_GAP * s;
        gridX0 = cardX0 + CARD_PADDING * s;
        gridY0 = cardY0 + CARD_PADDING * s;

        extractHeaderPills(g, mouseX, mouseY, partialTick, alpha, enabled);

        /* The card behind the grid is a flat rounded fill in the theme's card colour. */
        int panelFill = ColorUtils.withAlpha(Theme.get().cardFillArgb(), alpha);
        g.fillRoundedGradient(cardX0, cardY0, cardX0 + cardW, cardY0 + cardH,
                panelFill, panelFill, panelFill, panelFill, CARD_RADIUS * s);

        boolean overlayCover = coveredByOverlay(mouseX, mouseY);
        // Disabled or overlay-covered rows report no hovered slot. That suppresses the pointer
        // cursor and hover tint, and sends the readout to its fallback text.
        hoveredSlot = enabled && !overlayCover ? slotAt(mouseX, mouseY) : -1;
        WLRenderSystem.cursors().requestIf(hoveredSlot >= 0, Cursors.Cursor.POINTER);
        // Stored so that extractCarried, drawn last, centres the stack on this frame's mouse.
        cursorX = mouseX; cursorY = mouseY;
        cursor.validate(slotList());

        ItemInventory inv = value();
        for (int slot = firstSlot(); slot < endSlot(); slot++) {
            extractSlot(g, inv, slot, enabled, alpha);
        }

        // The trash's bottom edge lines up with the grid's last row, one trash gap to the right of
        // the card.
        trash.layout(cardX0 + cardW + TRASH_GAP * s, gridY0 + gridH - slotSize, slotSize);
        trashHovered = enabled && !overlayCover && trash.contains(mouseX, mouseY);
        // The trash takes the layer of the grid's last row. In container mode that is row 2,
        // giving layer 9. In player mode it is row 4, giving 4 % 3 = 1, layer 8.
        int trashLayer = SLOT_LAYERS[(container ? 2 : 4) % SLOT_LAYERS.length];
        trash.extractGlass(g,
                slotStyle(trashLayer, slotFadeKeys + 41L, enabled, alpha),
                slotSize * SLOT_RADIUS_RATIO, trashHovered, trashArmed(), alpha, partialTick);

        extractReadout(g, inv, cardY0 + cardH, alpha);
        extractDragGhost(g, inv, alpha);
        /* Topmost of all: the stack riding the cursor. */
        extractCarried(g, alpha);
    }

    /** The held stack rides the mouse, centered on it. */
    private void extractCarried(WLGraphics2D g, float alpha) {
        ItemSpec held = cursor.carried(slotList());
        if (held == null) return;
        float sz = slotSize;
        extractItem(g, held, cursorX - sz / 2f, cursorY - sz / 2f, sz, alpha, 0);
    }

    /** The "Clear All" pill, right-aligned and vertically centered on the row label. */
    private void extractHeaderPills(
            WLGraphics2D g, int mouseX, int mouseY, float partialTick, float alpha, boolean enabled) {
        float s = uiScale;
        float h = ACTION_PILL_H * s;
        // The pill is centred vertically within the row label's height.
        float y = getY() + (rowLabelHeight() - h) / 2f;

        float labelSize = Type.CAPTION2.size() * s;
        float clearW = Fonts.SFPRO_DISPLAY.width(clearButton.getLabel(), labelSize) + ACTION_PILL_PADDING * 2 * s;
        float clearX = getX() + getWidth() - 8 * s - clearW;
        layoutPill(clearButton, clearX, y, clearW, h, alpha, labelSize);
        // Enabled only while at least one slot shown in this mode holds an item.
        clearButton.active = enabled && filledCount(value()) > 0;
        g.widget(clearButton, mouseX, mouseY, partialTick);
    }

    private void layoutPill(WLButton b, float x, float y, float w, float h, float alpha, float labelSize) {
        b.setX(Math.round(x));
        b.setY(Math.round(y));
        // The button size is kept at 1 or more even when the scaled pill rounds to 0.
        b.setWidth(Math.max(1, Math.round(w)));
        b.setHeight(Math.max(1, Math.round(h)));
        b.setAlpha(alpha);
        b.setCornerRadius(h * 0.35f);
        b.setTextSize(labelSize);
    }

    private void extractSlot(
            WLGraphics2D g, ItemInventory inv, int slot, boolean enabled, float alpha) {
        float x = slotX(slot);
        float y = slotY(slot);
        float sz = slotSize;
        float radius = sz * SLOT_RADIUS_RATIO;
        boolean hovered = slot == hoveredSlot || cursor.spreadsOver(slot);
        /* While a drag is up, the source slot's item is drawn at the cursor instead. */
        boolean dissolved = dragging && slot == pressedSlot;
        /* The slot whose popover is open fades with the popover's handoff. */
        float slotAlpha = slot == activeSlot ? alpha * Mth.clamp(activeSlotFade, 0f, 1f) : alpha;
        // Below this alpha the slot is skipped entirely, including its glass well.
        if (slotAlpha <= 0.004f) return; // a fully faded slot emits nothing
        extractSlotWell(g, x, y, sz, radius, slot, hovered, enabled, slotAlpha);
        /*
         * The slot face: the item the cursor shows for this slot, or the faded silhouette for an
         * empty equipment slot. The drag source stays blank.
         */
        ItemSpec shown = cursor.shown(slot, inv.get(slot));
        // The drag source with an item draws nothing, while an empty slot draws its silhouette if
        // it has one.
        if (shown != null && !dissolved) {
            extractItem(g, shown, x, y, sz, slotAlpha, 0);
        } else if (shown == null) {
            extractEmptyGhost(g, slot, x, y, sz, slotAlpha);
        }
    }

    /** The slot's glass well, tinted destructive while hovered by a drop it refuses. */
    private void extractSlotWell(WLGraphics2D g, float x, float y, float sz, float radius,
                                 int slot, boolean hovered, boolean enabled, float alpha) {
        // Layers cycle by band row: rows 0 and 3 get 7, rows 1 and 4 get 8, row 2 gets 9.
        // Vertically adjacent rows therefore never share a layer.
        GlassStyle st = slotStyle(SLOT_LAYERS[cell(slot)[1] % SLOT_LAYERS.length],
                slotFadeKeys + slot, enabled, alpha);
        if (hovered && hoveringRejectedDrop()) {
            st.tint(Theme.get().destructive(), REJECT_TINT_ALPHA);
        }
        g.glass().dimensions(x, y, sz, sz).cornerRadius(radius).style(st)
                .hover(hovered && enabled ? 1f : 0f).extract();
    }

    /** The reset knob's glass with its refraction trimmed so the item inside still reads. */
    private GlassStyle slotStyle(int layer, long fadeKey, boolean enabled, float alpha) {
        GlassStyle st = ResetButton.knobStyle(layer).fadeKey(fadeKey);
        st.refractionThickness(st.getRefThickness() * SLOT_LENS)
          .refractionDispersion(st.getRefDispersion() * SLOT_LENS)
          .refractionFactor(1f + (st.getRefFactor() - 1f) * SLOT_LENS);
        // The inactive look is applied before scaling, and opacity is multiplied only when the row
        // is partly faded.
        st = (enabled ? st : GlassStyle.inactive(st)).scaled(uiScale);
        return alpha < 1f ? st.opacity(st.getOpacity() * alpha) : st;
    }

    /** Empty equipment slot: the vanilla silhouette, dim enough to read as a ghost. */
    private void extractEmptyGhost(WLGraphics2D g, int slot, float x, float y, float sz, float alpha) {
        ListIcon ghost = emptySlotIcon(slot);
        if (ghost == null) return;
        float inset = sz * 0.15f;
        // Inset 15% per side at 35% alpha. For an 18px slot that is a 12.6px icon.
        ListIcons.extract(g, ghost, x + inset, y + inset, sz - 2 * inset, alpha * 0.35f);
    }

    private void extractItem(WLGraphics2D g, ItemSpec stack, float x, float y, float sz,
                             float alpha, int layer) {
        // An 8% inset per side. For an 18px slot the item is drawn at 15.12px.
        float inset = sz * 0.08f;
        ItemModels.extractOrFallback(g, stack, x + inset, y + inset, sz - 2 * inset, layer, alpha);
    }

    /**
     * The row below the grid: a single truncated label describing the current gesture, the
     * hovered slot, or the item count.
     */
    private void extractReadout(WLGraphics2D g, ItemInventory inv, float sectionBottom, float alpha) {
        float s = uiScale;
        float size = READOUT_SIZE * s;
        float y = sectionBottom + (READOUT_HEIGHT * s - size) / 2f;
        /* Over the trash, the held stack wins over the dragged one. */
        ItemSpec held = cursor.carried(slotList());
        // The stack being dragged, used only for the trash prompt. It is null when no drag is
        // under way.
        ItemSpec doomed = dragging && pressedSlot >= 0 ? inv.get(pressedSlot) : null;
        String text; int color;
        if (trashHovered && (held != null || doomed != null)) {
            text = (held != null ? "Click" : "Release") + " to delete "
                    + describe(held != null ? held : doomed);
            color = Theme.get().destructive();
        } else if (held != null) {
            text = "Holding " + describe(held);
            color = Theme.get().secondaryLabel();
        } else if (trashHovered) {
            text = "Drag an item here to delete it";
            color = Theme.get().tertiaryLabel();
        } else if (hoveringRejectedDrop()) {
            // pressedSlot is at least 0 here, because hoveringRejectedDrop requires it.
            ItemSpec moving = inv.get(pressedSlot);
            text = (moving == null ? "That" : moving.displayName())
                    + " doesn't go in " + slotName(hoveredSlot);
            color = Theme.get().destructive();
        } else if (hoveredSlot >= 0) {
            ItemSpec stack = inv.get(hoveredSlot);
            text = stack == null ? slotName(hoveredSlot) + " — empty"
                    : slotName(hoveredSlot) + " — " + describe(stack);
            color = stack == null ? Theme.get().tertiaryLabel() : Theme.get().secondaryLabel();
        } else {
            int filled = filledCount(inv);
            text = filled == 0 ? "Empty — click a slot to add an item"
                    : filled + (filled == 1 ? " item" : " items");
            color = Theme.get().tertiaryLabel();
        }
        // Leaves the same 8px inset on both sides that the text's x uses.
        float budget = getWidth() - 16 * s;
        text = Fonts.SFPRO_DISPLAY.truncate(text, size, budget);
        Fonts.SFPRO_DISPLAY.extract(g, text, getX() + 8 * s, Fonts.SFPRO_DISPLAY.topForBaseline(y + size, size), size,
                ColorUtils.withAlpha(color, alpha));
    }

    /**
     * The stack's count, name and enchantments, e.g. "2x Diamond Pickaxe · Efficiency V, Unbreaking III".
     */
    private static String describe(ItemSpec stack) {
        StringBuilder sb = new StringBuilder();
        // The count is shown only for stacks of two or more.
        if (stack.getCount() > 1) sb.append(stack.getCount()).append("x ");
        sb.append(stack.displayName());
        if (!stack.getEnchantments().isEmpty()) {
            sb.append(" · ");
            boolean first = true;
            for (Map.Entry<String, Integer> e : stack.getEnchantments().entrySet()) {
                if (!first) sb.append(", ");
                first = false;
                sb.append(ItemSpec.enchantmentDisplayName(e.getKey()))
                  .append(' ')
                  .append(ItemSpec.romanLevel(e.getValue()));
            }
        }
        return sb.toString();
    }

    /** The dragged item follows the cursor. */
    private void extractDragGhost(WLGraphics2D g, ItemInventory inv, float overallAlpha) {
        if (!dragging || pressedSlot < 0) return;
        ItemSpec stack = inv.get(pressedSlot);
        if (stack == null) return;
        float sz = slotSize;
        extractItem(g, stack, (float) dragX - sz / 2f, (float) dragY - sz / 2f, sz, overallAlpha, 0);
    }

    /** The trash slot is armed while a stack is held or dragged. */
    private boolean trashArmed() {
        return cursor.holding() || dragging && pressedSlot >= 0;
    }

    private int filledCount(ItemInventory inv) {
        int n = 0;
        for (int i = firstSlot(); i < endSlot(); i++) {
            if (inv.get(i) != null) n++;
        }
        return n;
    }

    private int slotAt(double mx, double my) {
        // slotSize is 0 until the first frame, and every slot rectangle is empty then.
        if (slotSize <= 0) return -1; // no frame laid the grid out yet
        for (int slot = firstSlot(); slot < endSlot(); slot++) {
            float x = slotX(slot);
            float y = slotY(slot);
            // The bounds are half-open, so a point on a shared edge hits only one slot.
            if (mx >= x && mx < x + slotSize && my >= y && my < y + slotSize) return slot;
        }
        return -1;
    }

    // ==================  input  ==================

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (!isInteractive()) return false;
        if (coveredByOverlay(event.x(), event.y())) return false;
        // The pill sits in the header, above the grid, so it is tested before any slot logic and
        // consumes the press.
        if (event.button() == 1 && clearButton.active && clearButton.isMouseOver(event.x(), event.y())) {
            clearButton.onClick(event, doubleClick);
            return true;
        }
        if (event.button() != 1 && event.button() != 3) return false;

        int slot = slotAt(event.x(), event.y());
        /* A held stack pressed on the trash is discarded. */
        if (cursor.holding() && trash.contains(event.x(), event.y())) {
            List<ItemSpec> trashed = cursor.discard(slotList());
            if (trashed != null) commit(trashed);
            return true;
        }
        /* A held stack goes where the cursor presses; pressing outside the grid cancels it. */
        if (cursor.holding()) {
            if (slot < 0) cursor.cancel();
            else cursor.press(event.button(), slot);
            return true;
        }
        // A press outside the grid with nothing held is not consumed.
        if (slot < 0) return false;
        if (event.button() == 3) {
            cursor.pickHalf(slotList(), slot);
            return true;
        }
        // Only the press is recorded here; mouseDragged decides whether it becomes a drag.
        pressedSlot = slot;
        pressX = event.x();
        pressY = event.y();
        dragX = event.x();
        dragY = event.y();
        dragging = false;
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        /* A held press spreads the carried stack over the slots it passes. */
        if (cursor.pressing()) {
            cursor.dragOver(slotList(), slotAt(event.x(), event.y()), RULES);
            return true;
        }
        if (pressedSlot < 0) return false;
        dragX = event.x();
        dragY = event.y();
        if (!dragging) {
            // The slop scales with the UI. Movement must exceed 3 on either axis before a drag
            // begins.
            double slop = 3.0F * uiScale;
            if (Math.abs(event.x() - pressX) < slop && Math.abs(event.y() - pressY) < slop) {
                return true; // still a click-in-progress
            }
            /* Only a filled slot can be dragged. */
            if (value().get(pressedSlot) == null) return true;
            dragging = true;
            WLRenderSystem.cursors().request(Cursors.Cursor.MOVE);
        }
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        /* A press on "Clear All" fires on its release. */
        if (WLButton.release(clearButton, event)) return true;
        /* Releasing a held press settles the spread. */
        if (cursor.pressing()) {
            List<ItemSpec> changed = cursor.release(slotList(), RULES);
            // The cursor's release always runs so its press state ends, but a disabled row
            // discards the result.
            if (changed != null && isInteractive()) commit(changed);
            return true;
        }
        if (pressedSlot < 0) return false;
        // Gesture state is cleared before the interactive check, so a row disabled mid-gesture
        // never leaves a stale press or drag behind.
        int src = pressedSlot;
        boolean wasDragging = dragging;
        pressedSlot = -1;
        dragging = false;
        /* A disabled row ends the gesture without changing anything. */
        if (!isInteractive()) return true;

        int target = slotAt(event.x(), event.y());
        if (wasDragging) {
            /* Dropped on the trash slot = delete that stack. */
            if (trash.contains(event.x(), event.y())) {
                mutate(inv -> inv.clear(src));
                return true;
            }
            // canDrop checks both directions, since drop may swap the target's stack back into the
            // source slot.
            if (target >= 0 && target != src && canDrop(value(), src, target)) {
                mutate(inv -> inv.drop(src, target));
            }
            return true; // an illegal target cancels: nothing moves
        }
        // A plain press released on a different slot, or outside the grid, changes nothing.
        if (target == src) openSlot(src); // pressed-and-released in place opens the slot
        return true;
    }

    /** Slot legality both ways: the moving stack must fit the target, and whatever it displaces
     *  must fit the source. */
    private static boolean canDrop(ItemInventory inv, int srcSlot, int targetSlot) {
        ItemSpec src = inv.get(srcSlot);
        // An empty source skips the forward check. An empty target always passes the backward one.
        if (src != null && !ItemInventory.accepts(targetSlot, src.getItemId())) return false;
        ItemSpec displaced = inv.get(targetSlot);
        return displaced == null || ItemInventory.accepts(srcSlot, displaced.getItemId());
    }

    /** True while a drag hovers another slot it may not be dropped into. */
    private boolean hoveringRejectedDrop() {
        return dragging && pressedSlot >= 0 && hoveredSlot >= 0
                && hoveredSlot != pressedSlot
                && !canDrop(value(), pressedSlot, hoveredSlot);
    }

    // ==================  slot editor panel  ==================

    /**
     * A grid slot's click opens a centered popover anchored on the slot: an empty slot opens the
     * item picker, a filled slot opens the item editor.
     */
    private void openSlot(int slot) {
        // Without a popover host nothing opens, and slot state stays untouched.
        if (ctx == null || ctx.onOpenCenteredPopover() == null) return;
        // Clicking the slot whose popover is already open does nothing.
        if (activeSlot == slot) return;
        activeSlot = slot;
        activeSlotFade = 1f;
        // The popover grows out of the slot's exact rectangle and corner radius.
        LiquidRect trigger = new LiquidRect(slotX(slot), slotY(slot), slotSize, slotSize, slotSize * SLOT_RADIUS_RATIO);
        PopoverHost.PopoverContent content =
                value().get(slot) == null ? emptySlotPicker(slot) : slotEditor(slot);
        ctx.onOpenCenteredPopover().accept(trigger, content);
    }

    /** The empty-slot picker: picking an item fills the slot with a new stack of it. */
    private PopoverHost.PopoverContent emptySlotPicker(int slot) {
        return new CataloguePickerPopover(
                "Add to " + slotName(slot), entriesFor(slot),
                v -> false, v -> mutate(inv -> inv.set(slot, new ItemSpec(v))),
                true,
                ctx.onClosePopover(), () -> releaseSlot(slot),
                () -> slotOriginStyle(slot), uiScale, 30)
                .withFixedTriggerHandoff((h, f) -> trackSlotHandoff(slot, f));
    }

    /**
     * The picker catalogue for a slot: the full item catalogue, or for an armour slot only the
     * items that slot accepts, cached per wrapper.
     */
    public static CataloguePickerPopover.Entries entriesFor(int slot) {
        EquipmentSlot gear = ItemInventory.equipmentSlotFor(slot);
        // The off-hand and every non-equipment slot share the full catalogue.
        if (gear == null || gear == EquipmentSlot.OFFHAND) {
            return ITEM_ENTRIES;
        }
        // Each call builds a new wrapper, so the filtered list is cached only for the popover
        // holding it.
        return new CataloguePickerPopover.Entries() {
            private List<String> cached;
            @Override public List<String> values() {
                if (cached == null) {
                    List<String> fitting = new ArrayList<>();
                    for (String id : ITEM_ENTRIES.values()) {
                        if (ItemInventory.accepts(slot, id)) fitting.add(id);
                    }
                    cached = List.copyOf(fitting);
                }
                return cached;
            }
            @Override public String label(String id) { return ITEM_ENTRIES.label(id); }
            @Override public ListIcon icon(String id) { return ITEM_ENTRIES.icon(id); }
            @Override public String itemId(String id) { return id; }
        };
    }

    /** The item editor for a filled slot, with every edit routed through the option. */
    private PopoverHost.PopoverContent slotEditor(int slot) {
        /* The editor reads the slot from the current value each time, not a once-copied stack. */
        return new ItemEditorPopover(
                () -> value().get(slot),
                mut -> mutate(inv -> {
                    /* If the slot was emptied meanwhile, the edit writes nothing. */
                    ItemSpec live = inv.get(slot);
                    // The edit is applied to the copy's stack, inside the same single mutation.
                    if (live != null) mut.accept(live);
                }), () -> mutate(inv -> inv.clear(slot)),
                ctx.onClosePopover(), () -> releaseSlot(slot),
                () -> slotOriginStyle(slot), slot, uiScale,
                FADE_KEYS.addAndGet(64L) - 63L,
                30, NESTED_PICKER_LAYER, NESTED_NBT_LAYER)
                .withFixedTriggerHandoff((h, f) -> trackSlotHandoff(slot, f));
    }

    /** The popover closed: the slot is no longer active and shows fully again. */
    private void releaseSlot(int slot) {
        if (activeSlot == slot) { activeSlot = -1; activeSlotFade = 1f; }
    }

    /** The active slot's fade follows the popover's handoff. */
    private void trackSlotHandoff(int slot, float handoff) {
        // The handoff is clamped to [0, 1] and ignored once another slot became active.
        if (activeSlot == slot) activeSlotFade = Mth.clamp(handoff, 0f, 1f);
    }

    /** The popover's origin style for a slot. */
    private GlassStyle slotOriginStyle(int slot) {
        // The layer matches the 30 passed to the popovers.
        return clearOriginStyle(30, uiScale);
    }

    /**
     * A fully transparent glass style on the given layer: no tint, blur, refraction, fresnel,
     * glare, rim light or shadow, scaled to {@code uiScale}.
     */
    public static GlassStyle clearOriginStyle(int layer, float uiScale) {
        return new GlassStyle().layer(layer)
                .tint(Theme.get().shadowColor(), 0f)
                .blurRadius(0)
                .refractionReach(0f).refractionThickness(0f).refractionFactor(1f)
                .refractionDispersion(0f)
                .fresnelRange(0f).fresnelHardness(0f).fresnelFactor(0f)
                .glareRange(0f).glareHardness(0f)
                .edgeDarken(0f).brightEdge(0f)
                /* Explicit zeros rather than the defaults. */
                .rimLight(Theme.get().rimLightColor(), 0f).shadow(0f, 0f, 0f, 0f).shadowColor(Theme.get().shadowColor(), 0f)
                .scaled(uiScale);
    }

    // ==================  focus and sizing  ==================

    @Override
    public void setFocused(boolean focused) {
        super.setFocused(focused);
        // Losing focus drops any carried stack via cancel.
        if (!focused) cursor.cancel();
    }

    @Override
    protected float rowLabelHeight() {
        // Never taller than the row itself.
        return Math.min(getHeight(), 22f * uiScale);
    }

    @Override
    public void setWidth(int width) {
        super.setWidth(width);
        // The slot size depends on width, so the height is refitted on every width change.
        setHeight(Math.round(preferredHeight()));
    }
}
