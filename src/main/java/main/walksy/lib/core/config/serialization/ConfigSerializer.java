/*
 * Converts a config's option values to a JSON tree and back, as static methods with no state of
 * their own. serialize and apply both walk each category's top-level options, taken from topLevel,
 * and match each option to its entry by save key; write and read recurse into an option's pages
 * the same way. toJson and fromJson pick a conversion by the option's declared type and hand the
 * richer values to paired helpers for colours, textures, inventories, items and animations. When
 * reading, any option whose entry fails to convert is logged and keeps its current value, while
 * the other options still load.
 */
package main.walksy.lib.core.config.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import main.walksy.lib.api.config.Config;
import main.walksy.lib.api.config.option.Category;
import main.walksy.lib.api.config.option.Option;
import main.walksy.lib.api.config.option.OptionGroup;
import main.walksy.lib.api.config.value.CroppedTexture;
import main.walksy.lib.api.config.value.ItemInventory;
import main.walksy.lib.api.config.value.ItemSpec;
import main.walksy.lib.api.config.value.PixelGrid;
import main.walksy.lib.api.config.value.PixelGridAnimation;
import main.walksy.lib.api.config.value.WLColor;
import main.walksy.lib.api.config.value.WLKeyMapping;
import main.walksy.lib.core.WalksyLib;

import net.minecraft.resources.Identifier;

/**
 * Turns a {@link Config}'s values into JSON and back:
 * {@code {"format": 2, "categories": {<category>: {<save key>: <value>, ...}, ...}}}.
 *
 * <p>An option with pages is saved as {@code {"value": <value>, "pages": {<page id>: {<save key>: <value>, ...}}}},
 * so options of different pages may share a name. Buttons, previews and the like hold no value and are left out.
 */
public final class ConfigSerializer {

    /** The current format; the earlier one was a top-level array (see {@link LegacyConfigMigrator}). */
    static final int FORMAT = 2;

    /**
     * Only static methods are offered, so no instance is ever made.
     */
    private ConfigSerializer() {
    }

    public static JsonObject serialize(Config config) {
        // Each category gets an object under its name, written even when it holds no saved option.
        JsonObject categories = new JsonObject();
        for (Category category : config.categories()) {
            JsonObject values = new JsonObject();
            write(topLevel(category), values);
            categories.add(category.name(), values);
        }

        JsonObject root = new JsonObject();
        // Gson's JsonObject keeps insertion order, so "format" comes before "categories" in the
        // file.
        root.addProperty("format", FORMAT);
        root.add("categories", categories);
        return root;
    }

    /**
     * Sets the values saved in {@code root} on the config's options. Categories and options the config doesn't hold
     * are ignored, and so is a value that can't be read, which keeps its current value.
     */
    public static void apply(Config config, JsonObject root) {
        // A missing or non-object "categories" entry leaves every option untouched; the pattern
        // test is false on null.
        if (!(root.get("categories") instanceof JsonObject categories)) return;

        for (Category category : config.categories()) {
            // A category whose entry is absent or not an object is skipped, so its options keep
            // their values.
            if (categories.get(category.name()) instanceof JsonObject values) read(topLevel(category), values);
        }
    }

    /** The category's options outside pages, in the order the panel shows them: the groups', then the loose ones. */
    private static List<Option<?>> topLevel(Category category) {
        // Both write and read go through this list, so the options written and the options looked
        // up always match.
        List<Option<?>> options = new ArrayList<>();
        for (OptionGroup group : category.groups()) options.addAll(group.getOptions());
        options.addAll(category.options());
        return options;
    }

    private static void write(List<Option<?>> options, JsonObject into) {
        for (Option<?> option : options) {
            // A type that is not saved yields Java null here, while a saved type holding null
            // yields JsonNull from toJson, so the two cases are told apart below.
            JsonElement value = isSaved(option.getType()) ? toJson(option.getType(), option.getValue()) : null;

            // A paged option is always written, even when its own type is not saved, because its
            // pages may hold saved values. In that case Gson stores the null value as "value":
            // null.
            if (option.hasPages()) {
                JsonObject pages = new JsonObject();
                for (Map.Entry<String, List<Option<?>>> page : option.getPages().entrySet()) {
                    JsonObject values = new JsonObject();
                    // Pages are written with the same method, so options inside a page may have
                    // pages of their own.
                    write(page.getValue(), values);
                    pages.add(page.getKey(), values);
                }

                JsonObject saved = new JsonObject();
                saved.add("value", value);
                saved.add("pages", pages);
                into.add(option.getSaveKey(), saved);
            } else if (value != null) {
                into.add(option.getSaveKey(), value);
            }
        }
    }

    private static void read(List<Option<?>> options, JsonObject from) {
        for (Option<?> option : options) {
            // Only an absent key is skipped here. A JSON null gets through, and fromJson turns it
            // into a null value for the option.
            JsonElement saved = from.get(option.getSaveKey());
            if (saved == null) continue;

            try {
                if (option.hasPages()) {
                    // If a paged option's entry is not an object, getAsJsonObject throws, and the
                    // catch below skips the whole option, pages included.
                    JsonObject object = saved.getAsJsonObject();
                    // A "value" written as null for an unsaved type is passed over by the isSaved
                    // test.
                    if (object.has("value") && isSaved(option.getType())) load(option, object.get("value"));

                    // The pages as they are once the value (a page list's names) is in.
                    if (object.get("pages") instanceof JsonObject pages) {
                        // The pages are taken from the option after its value is loaded. Pages
                        // missing from the file keep their current values.
                        for (Map.Entry<String, List<Option<?>>> page : option.getPages().entrySet()) {
                            if (pages.get(page.getKey()) instanceof JsonObject values) read(page.getValue(), values);
                        }
                    }
                } else if (isSaved(option.getType())) {
                    load(option, saved);
                }
            } catch (RuntimeException e) {
                WalksyLib.getLogger().warn("Ignoring the saved value of \"" + option.getSaveKey() + "\": " + e.getMessage());
            }
        }
    }

    /**
     * The unchecked cast holds because fromJson returns either null or an instance of
     * option.getType().
     */
    @SuppressWarnings("unchecked")
    private static void load(Option<?> option, JsonElement json) {
        ((Option<Object>) option).load(fromJson(option.getType(), json));
    }

    /** Whether values of {@code type} are kept in the file. */
    private static boolean isSaved(Class<?> type) {
        // Number.class.isAssignableFrom accepts every boxed numeric type. Lists are kept as lists
        // of strings.
        return type == Boolean.class || Number.class.isAssignableFrom(type) || type == String.class
                || type == List.class || type.isEnum() || type == WLColor.class || type == Identifier.class
                || type == CroppedTexture.class || type == ItemInventory.class || type == PixelGridAnimation.class
                || type == WLKeyMapping.class;
    }

    /* ------------------------------------------------------------------ values */

    private static JsonElement toJson(Class<?> type, Object value) {
        // A null value is written as JSON null, whatever its type.
        if (value == null) return JsonNull.INSTANCE;

        if (type == Boolean.class) return new JsonPrimitive((Boolean) value);
        // The number is wrapped as is, so an Integer is written without a fraction and a Float or
        // Double with one.
        if (value instanceof Number number) return new JsonPrimitive(number);
        if (type == String.class) return new JsonPrimitive((String) value);
        // Enums are stored by constant name. A name that no longer exists fails in Enum.valueOf on
        // load, and the option keeps its value.
        if (value instanceof Enum<?> constant) return new JsonPrimitive(constant.name());
        if (value instanceof Identifier id) return new JsonPrimitive(id.toString());
        // A key mapping is stored as the name of its current key and resolved again through
        // InputConstants.getKey when read.
        if (value instanceof WLKeyMapping key) return new JsonPrimitive(key.currentKey().getName());
        if (value instanceof List<?> list) {
            JsonArray array = new JsonArray();
            // Each entry is written through String.valueOf, so a null entry becomes the text
            // "null".
            for (Object entry : list) array.add(String.valueOf(entry));
            return array;
        }
        if (value instanceof WLColor color) return color(color);
        if (value instanceof CroppedTexture texture) return croppedTexture(texture);
        if (value instanceof ItemInventory inventory) return inventory(inventory);
        // Every other saved type is checked above, so a PixelGridAnimation is the only value that
        // reaches this cast.
        return animation((PixelGridAnimation) value);
    }

    private static Object fromJson(Class<?> type, JsonElement json) {
        if (json.isJsonNull()) return null;

        // The conversion follows the declared type, not the JSON form. For example, 3 saved for a
        // Float option reads back as 3.0F.
        if (type == Boolean.class) return json.getAsBoolean();
        if (type == Integer.class) return json.getAsInt();
        if (type == Double.class) return json.getAsDouble();
        if (type == Float.class) return json.getAsFloat();
        if (type == Long.class) return json.getAsLong();
        if (type == Short.class) return json.getAsShort();
        if (type == Byte.class) return json.getAsByte();
        if (type == String.class) return json.getAsString();
        if (type.isEnum()) return enumConstant(type, json.getAsString());
        if (type == Identifier.class) return identifier(json.getAsString());
        if (type == WLKeyMapping.class) return WLKeyMapping.detached(InputConstants.getKey(json.getAsString()));
        if (type == List.class) {
            List<String> list = new ArrayList<>();
            // Each entry must be a JSON primitive. getAsString returns a number's text, so [1,
            // "a"] loads as ["1", "a"].
            for (JsonElement entry : json.getAsJsonArray()) list.add(entry.getAsString());
            return list;
        }
        if (type == WLColor.class) return color(json.getAsJsonObject());
        if (type == CroppedTexture.class) return croppedTexture(json.getAsJsonObject());
        if (type == ItemInventory.class) return inventory(json.getAsJsonObject());
        return animation(json.getAsJsonObject());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumConstant(Class<?> type, String name) {
        // The raw cast lets Enum.valueOf run on an unknown enum class. It throws
        // IllegalArgumentException for an unknown name.
        return Enum.valueOf((Class) type, name);
    }

    private static Identifier identifier(String text) {
        // tryParse returns null instead of throwing, and throwing here sends that case to read's
        // catch.
        Identifier id = Identifier.tryParse(text);
        if (id == null) throw new IllegalArgumentException("not an identifier: " + text);
        return id;
    }

    /** {@code {"color": "#AARRGGBB", "rainbow": false, "rainbowSpeed": 50, "pulse": false}} */
    private static JsonObject color(WLColor color) {
        JsonObject json = new JsonObject();
        // Alpha is kept: opaque red 0xFF0000 has getRGB 0xFFFF0000 and is written as "#FFFF0000".
        json.addProperty("color", formatArgb(color.getRGB()));
        json.addProperty("rainbow", color.isRainbow());
        json.addProperty("rainbowSpeed", color.getRainbowSpeed());
        json.addProperty("pulse", color.isPulse());
        return json;
    }

    private static WLColor color(JsonObject json) {
        int argb = parseArgb(json.get("color").getAsString());
        // The unsigned shift keeps alpha in 0 to 255: "#80FF0000" gives red 255 and alpha 128,
        // where >> would give -128. Hue, saturation and brightness are not saved, so the
        // constructor derives them again from these channels.
        WLColor color = new WLColor((argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF, (argb >>> 24));
        // A missing "rainbow" or "pulse" flag reads as false. A missing speed keeps the new
        // colour's default speed.
        color.setAdditions(new WLColor.Additions(
                json.has("rainbow") && json.get("rainbow").getAsBoolean(),
                json.has("rainbowSpeed") ? json.get("rainbowSpeed").getAsInt() : color.getRainbowSpeed(),
                json.has("pulse") && json.get("pulse").getAsBoolean()));
        return color;
    }

    /** {@code {"texture": "ns:path", "u0", "v0", "u1", "v1"}}, or {@code {}} for {@link CroppedTexture#NONE}. */
    private static JsonObject croppedTexture(CroppedTexture texture) {
        JsonObject json = new JsonObject();
        // No keys at all stands for NONE, which is what the read side checks for.
        if (texture.isEmpty()) return json;

        json.addProperty("texture", texture.texture().toString());
        json.addProperty("u0", texture.u0());
        json.addProperty("v0", texture.v0());
        json.addProperty("u1", texture.u1());
        json.addProperty("v1", texture.v1());
        return json;
    }

    private static CroppedTexture croppedTexture(JsonObject json) {
        // Once "texture" is present, all four UV keys are required. A missing key makes json.get
        // return null and the access throw, so read keeps the option's old value.
        if (!json.has("texture")) return CroppedTexture.NONE;

        return new CroppedTexture(identifier(json.get("texture").getAsString()),
                json.get("u0").getAsFloat(), json.get("v0").getAsFloat(),
                json.get("u1").getAsFloat(), json.get("v1").getAsFloat());
    }

    /** {@code {"slots": {"<slot>": <item>, ...}}}, empty slots left out. */
    private static JsonObject inventory(ItemInventory inventory) {
        JsonObject slots = new JsonObject();
        // All 41 slots are visited, and each filled slot is keyed by its index as text, such as
        // "36" for boots.
        for (int slot = 0; slot < ItemInventory.SIZE; slot++) {
            ItemSpec item = inventory.get(slot);
            if (item != null) slots.add(String.valueOf(slot), item(item));
        }

        JsonObject json = new JsonObject();
        json.add("slots", slots);
        return json;
    }

    private static ItemInventory inventory(JsonObject json) {
        ItemInventory inventory = new ItemInventory();
        // "slots" is required, and every key must parse as an integer, or the whole inventory
        // fails to load. Keys in range fill their slot, and the rest are skipped.
        for (Map.Entry<String, JsonElement> slot : json.getAsJsonObject("slots").entrySet()) {
            int index = Integer.parseInt(slot.getKey());
            if (index >= 0 && index < ItemInventory.SIZE) inventory.set(index, item(slot.getValue().getAsJsonObject()));
        }
        return inventory;
    }

    /**
     * {@code {"id", "count", "damage", "unbreakable", "name", "lore": [...], "enchantments": {<id>: <level>},
     * "nbt": <other components as SNBT>}}
     */
    private static JsonObject item(ItemSpec item) {
        JsonObject json = new JsonObject();
        json.addProperty("id", item.getItemId());
        json.addProperty("count", item.getCount());
        json.addProperty("damage", item.getDamage());
        json.addProperty("unbreakable", item.isUnbreakable());
        json.addProperty("name", item.getCustomName());

        JsonArray lore = new JsonArray();
        item.getLore().forEach(lore::add);
        json.add("lore", lore);

        JsonObject enchantments = new JsonObject();
        item.getEnchantments().forEach(enchantments::addProperty);
        json.add("enchantments", enchantments);

        json.addProperty("nbt", item.getExtraNbt());
        return json;
    }

    private static ItemSpec item(JsonObject json) {
        // The count defaults to 1 when it is absent. The other fields are set only when present.
        ItemSpec item = new ItemSpec(json.get("id").getAsString(), json.has("count") ? json.get("count").getAsInt() : 1);
        if (json.has("damage")) item.setDamage(json.get("damage").getAsInt());
        if (json.has("unbreakable")) item.setUnbreakable(json.get("unbreakable").getAsBoolean());
        if (json.has("name")) item.setCustomName(json.get("name").getAsString());
        // Lore lines are added in array order. A non-array "lore" is ignored.
        if (json.get("lore") instanceof JsonArray lore) lore.forEach(line -> item.addLoreLine(line.getAsString()));
        if (json.get("enchantments") instanceof JsonObject enchantments) {
            enchantments.entrySet().forEach(entry -> item.setEnchantment(entry.getKey(), entry.getValue().getAsInt()));
        }
        if (json.has("nbt")) item.setExtraNbt(json.get("nbt").getAsString());
        return item;
    }

    /**
     * {@code {"frameTicks", "size", "offsetX", "offsetY", "frames": [<grid>, ...]}}, each grid a list of rows and each
     * row its cells' {@code AARRGGBB} in hex, one after another.
     */
    private static JsonObject animation(PixelGridAnimation animation) {
        JsonArray frames = new JsonArray();
        for (PixelGrid grid : animation.getFrames()) {
            JsonArray rows = new JsonArray();
            for (int[] row : grid.getColors()) {
                StringBuilder cells = new StringBuilder();
                // Each cell becomes exactly 8 uppercase hex digits, with negative ints in two's
                // complement. For example, 0xFF00FF00 becomes "FF00FF00", so a row of w cells is
                // 8w characters long.
                for (int cell : row) cells.append(String.format("%08X", cell));
                rows.add(cells.toString());
            }
            frames.add(rows);
        }

        JsonObject json = new JsonObject();
        json.addProperty("frameTicks", animation.getFrameTicks());
        json.addProperty("size", animation.getSize());
        json.addProperty("offsetX", animation.getOffsetX());
        json.addProperty("offsetY", animation.getOffsetY());
        json.add("frames", frames);
        return json;
    }

    private static PixelGridAnimation animation(JsonObject json) {
        List<PixelGrid> frames = new ArrayList<>();
        for (JsonElement frame : json.getAsJsonArray("frames")) {
            JsonArray rows = frame.getAsJsonArray();
            int[][] colors = new int[rows.size()][];
            int width = 0;
            for (int y = 0; y < rows.size(); y++) {
                String cells = rows.get(y).getAsString();
                // The division rounds down, so stray trailing characters are dropped. A
                // 20-character row gives 2 cells, and its last 4 characters are ignored.
                colors[y] = new int[cells.length() / 8];
                for (int x = 0; x < colors[y].length; x++) {
                    // parseUnsignedInt accepts values above 0x7FFFFFFF, such as "FF00FF00", and
                    // stores them as negative ints. parseInt would throw on them.
                    colors[y][x] = Integer.parseUnsignedInt(cells.substring(x * 8, x * 8 + 8), 16);
                }
                // Rows may differ in length, and the widest one sets the grid width passed on
                // below.
                width = Math.max(width, colors[y].length);
            }
            // A grid saved at another size is centred in the nearest resolution.
            frames.add(PixelGrid.migrate(width, rows.size(), colors));
        }

        // All four settings are required. The constructor raises frameTicks below 1 to 1, and
        // playback starts at the first frame because its position is not saved.
        return new PixelGridAnimation(frames, json.get("frameTicks").getAsInt(), json.get("size").getAsFloat(),
                json.get("offsetX").getAsInt(), json.get("offsetY").getAsInt());
    }

    /** {@code #AARRGGBB}. */
    static String formatArgb(int argb) {
        // %08X prints a negative int in two's complement, so 0xFF000000 becomes "#FF000000".
        return String.format("#%08X", argb);
    }

    /** Reads {@code #AARRGGBB}, or {@code #RRGGBB} as an opaque colour. */
    static int parseArgb(String text) {
        // The leading '#' is optional.
        String hex = text.startsWith("#") ? text.substring(1) : text;
        int value = Integer.parseUnsignedInt(hex, 16);
        // Six digits or fewer are forced opaque, and longer text keeps its own alpha. "#00FF00"
        // gives 0xFF00FF00 and "#8000FF00" stays 0x8000FF00, while "FFF" gives 0xFF000FFF, not an
        // expanded shorthand.
        return hex.length() <= 6 ? 0xFF000000 | value : value;
    }
}
