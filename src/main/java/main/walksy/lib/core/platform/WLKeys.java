/*
 * Registers keyboard key mappings through Fabric's helper and wraps lookups of keys by key code,
 * scan code or bound mapping. Categories are created on demand by categoryFor. It caches each one
 * in CATEGORIES under a sanitized id and stores the caller's original name in CATEGORY_NAMES, so
 * categoryName can return it later. Both maps are static and shared by every registration.
 */
package main.walksy.lib.core.platform;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;

/**
 * Key binding registration and key lookup helpers.
 */
public final class WLKeys {
    private WLKeys() {}

    /**
     * Sanitized id to category, so repeat registrations under equivalent names reuse one category
     * instead of registering it twice.
     */
    private static final Map<String, KeyMapping.Category> CATEGORIES = new HashMap<>();
    private static final Map<KeyMapping.Category, String> CATEGORY_NAMES = new HashMap<>();

    public static KeyMapping register(final String name, final int defaultKey, final String category) {
        return KeyMappingHelper.registerKeyMapping(
                new KeyMapping(name, InputConstants.Type.KEYBOARD, defaultKey, categoryFor(category)));
    }

    /** Registers one category per sanitized name and remembers its display name. */
    private static KeyMapping.Category categoryFor(final String name) {
        // Example: "My Mod!" becomes "my_mod_". "my mod?" maps to the same id and so shares that
        // category.
        final var id = name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9._-]", "_");
        // The category is registered only the first time an id is seen, so CATEGORY_NAMES keeps
        // the name from that first call.
        return CATEGORIES.computeIfAbsent(id, path -> {
            final var category =
                    KeyMapping.Category.register(Identifier.fromNamespaceAndPath("walksylib", path));
            CATEGORY_NAMES.put(category, name);
            return category;
        });
    }

    public static InputConstants.Key boundKey(final KeyMapping mapping) {
        return KeyMappingHelper.getBoundKeyOf(mapping);
    }

    public static InputConstants.Key keyboardKey(final int code) {
        return InputConstants.Type.KEYBOARD.getOrCreate(code);
    }

    /** Keyboard key for {@code code}, falling back to {@code scanCode} when the code is unknown. */
    public static InputConstants.Key keyOf(final int code, final int scanCode) {
        return InputConstants.Type.KEYBOARD.getOrCreate(
                code == InputConstants.UNKNOWN.getValue() ? scanCode : code);
    }

    public static boolean isKeyDown(final int key) {
        return InputConstants.isKeyDown(key);
    }

    /**
     * Returns null for any category that was not created through categoryFor.
     */
    public static String categoryName(final KeyMapping.Category category) {
        return CATEGORY_NAMES.get(category);
    }
}
