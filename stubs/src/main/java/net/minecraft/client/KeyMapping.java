// Host stand-in for Minecraft's net.minecraft.client.KeyMapping: not the real class; only what WalksyLib calls.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * A named action bound to a key. Every mapping made is remembered; {@link #set} and {@link #click}
 * (called by the keyboard and mouse handlers) update the mappings bound to a key.
 */
public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();
    private static final Map<InputConstants.Key, List<KeyMapping>> MAP = new HashMap<>();

    private final String name;
    private final InputConstants.Key defaultKey;
    protected InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        this.key = type.getOrCreate(keyCode);
        this.defaultKey = this.key;
        synchronized (KeyMapping.class) {
            ALL.put(name, this);
            MAP.computeIfAbsent(this.key, k -> new ArrayList<>()).add(this);
        }
    }

    public static synchronized void click(InputConstants.Key key) {
        for (KeyMapping mapping : MAP.getOrDefault(key, List.of())) {
            mapping.clickCount++;
        }
    }

    public static synchronized void set(InputConstants.Key key, boolean down) {
        for (KeyMapping mapping : MAP.getOrDefault(key, List.of())) {
            mapping.setDown(down);
        }
    }

    public static synchronized void releaseAll() {
        for (KeyMapping mapping : ALL.values()) {
            mapping.release();
        }
    }

    /** Rebuilds the key lookup after keys were changed with {@link #setKey}. */
    public static synchronized void resetMapping() {
        MAP.clear();
        for (KeyMapping mapping : ALL.values()) {
            MAP.computeIfAbsent(mapping.key, k -> new ArrayList<>()).add(mapping);
        }
    }

    public String getName() {
        return this.name;
    }

    public InputConstants.Key getDefaultKey() {
        return this.defaultKey;
    }

    /** The key this is bound to now (the game keeps it private; Fabric's helper reads it). */
    public InputConstants.Key getBoundKey() {
        return this.key;
    }

    public void setKey(InputConstants.Key key) {
        this.key = key;
    }

    public boolean isUnbound() {
        return this.key.equals(InputConstants.UNKNOWN);
    }

    public boolean isDown() {
        return this.isDown;
    }

    public void setDown(boolean down) {
        this.isDown = down;
    }

    /** Uses up one press made since the last call. */
    public boolean consumeClick() {
        if (this.clickCount == 0) {
            return false;
        }
        this.clickCount--;
        return true;
    }

    private void release() {
        this.clickCount = 0;
        this.setDown(false);
    }

    public Component getTranslatedKeyMessage() {
        return this.key.getDisplayName();
    }

    /** A group of mappings in the controls screen, named by an identifier; each may be registered once. */
    public record Category(Identifier id) {
        private static final List<Category> REGISTERED = new ArrayList<>();

        public static Category register(Identifier id) {
            Category category = new Category(id);
            synchronized (REGISTERED) {
                if (REGISTERED.contains(category)) {
                    throw new IllegalArgumentException("Category '" + id + "' is already registered.");
                }
                REGISTERED.add(category);
            }
            return category;
        }
    }
}
