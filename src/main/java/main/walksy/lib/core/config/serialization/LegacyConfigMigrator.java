package main.walksy.lib.core.config.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Reads the earlier config format: a top-level array of categories, each
 * {@code {"name", "options": [...], "groups": [{"name", "options": [...]}]}} with every option as
 * {@code {"name", "value", ...}}.
 */
public final class LegacyConfigMigrator {

    private LegacyConfigMigrator() {
    }

    public static boolean isLegacy(JsonElement root) {
        // Only the earlier format has an array at the root; the current one is an object, and null
        // is never legacy.
        return root != null && root.isJsonArray();
    }

    /** The same settings in the current {@code {format, categories}} shape, each option under its name. */
    public static JsonObject migrate(JsonArray root) {
        JsonObject categories = new JsonObject();

        for (JsonElement element : root) {
            // A category without a string name has no key to go under, so it is skipped whole.
            if (!element.isJsonObject() || !isString(element.getAsJsonObject().get("name"))) continue;

            JsonObject category = element.getAsJsonObject();
            JsonObject values = new JsonObject();
            // The category's own options and every group's options go into one flat object, so
            // groups leave no trace. A later option with an existing name replaces the earlier
            // one.
            copyOptions(category, values);

            if (category.get("groups") instanceof JsonArray groups) {
                for (JsonElement group : groups) {
                    if (group.isJsonObject()) copyOptions(group.getAsJsonObject(), values);
                }
            }

            // A second category with the same name replaces the first.
            categories.add(category.get("name").getAsString(), values);
        }

        JsonObject migrated = new JsonObject();
        migrated.addProperty("format", ConfigSerializer.FORMAT);
        migrated.add("categories", categories);
        return migrated;
    }

    private static void copyOptions(JsonObject holder, JsonObject into) {
        if (!(holder.get("options") instanceof JsonArray options)) return;

        for (JsonElement element : options) {
            if (!element.isJsonObject()) continue;

            JsonObject option = element.getAsJsonObject();
            // An explicit JSON null value is copied as well; only an option with no "value" key at
            // all is dropped.
            if (isString(option.get("name")) && option.has("value")) {
                into.add(option.get("name").getAsString(), option.get("value"));
            }
        }
    }

    /** Whether {@code name} is a string: an entry named otherwise (an object, null) is junk, skipped. */
    private static boolean isString(JsonElement name) {
        return name instanceof JsonPrimitive primitive && primitive.isString();
    }
}
