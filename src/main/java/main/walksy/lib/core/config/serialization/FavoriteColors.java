package main.walksy.lib.core.config.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import main.walksy.lib.api.config.PathUtils;

/**
 * The colour picker's favourite colours, newest first, kept in a file of their own shared by every game instance
 * and saved whenever they change.
 */
public final class FavoriteColors {
    // The picker's favourites row has one tile for "+" and room for this many colours after it.
    private static final int MAX = 11;

    /**
     * Null until the first call to colors(), which loads the file once.
     */
    private List<Integer> colors;

    /** The favourites as ARGB colours, newest first. */
    public List<Integer> get() {
        return List.copyOf(colors());
    }

    /** Adds {@code argb} in front (moving it there if it is already a favourite), dropping the oldest past the limit. */
    public void add(int argb) {
        List<Integer> colors = colors();
        // Removing first keeps each colour only once, so adding a colour that is already a
        // favourite moves it to the front.
        colors.remove(Integer.valueOf(argb));
        colors.addFirst(argb);
        while (colors.size() > MAX) colors.removeLast();
        save();
    }

    public void remove(int argb) {
        if (colors().remove(Integer.valueOf(argb))) save();
    }

    private List<Integer> colors() {
        if (colors == null) {
            colors = new ArrayList<>();
            JsonObject root = JsonFiles.read(PathUtils.ofGlobalDir("favorite-colors"));
            if (root != null && root.get("colors") instanceof JsonArray saved) {
                for (JsonElement color : saved) {
                    try {
                        // Only the first MAX valid entries are kept, even if the file holds more.
                        if (colors.size() < MAX) colors.add(ConfigSerializer.parseArgb(color.getAsString()));
                    } catch (RuntimeException ignored) {
                        // An entry that isn't a colour is dropped.
                    }
                }
            }
        }
        return colors;
    }

    private void save() {
        JsonArray saved = new JsonArray();
        // Saved oldest last, so reading back gives the same newest-first order.
        for (int color : colors) saved.add(ConfigSerializer.formatArgb(color));

        JsonObject root = new JsonObject();
        root.add("colors", saved);
        JsonFiles.write(PathUtils.ofGlobalDir("favorite-colors"), root, "favorite colors");
    }
}
