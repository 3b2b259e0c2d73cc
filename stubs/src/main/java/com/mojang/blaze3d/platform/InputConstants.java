// Host stand-in for Mojang's blaze3d com.mojang.blaze3d.platform.InputConstants: not the real class; only what WalksyLib calls.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

/** Keys and buttons as SDL numbers them: keyboard keys by scancode, mouse buttons 1 left, 2 middle, 3 right. */
public final class InputConstants {
    /**
     * These are SDL scancode numbers, not the GLFW key codes the game uses, where Escape is 256.
     */
    public static final int KEY_ESCAPE = 41;

    /**
     * Mouse buttons start at 1 here, while the game numbers them as GLFW does, with left 0, right
     * 1 and middle 2.
     */
    public static final int MOUSE_BUTTON_LEFT = 1;
    public static final int MOUSE_BUTTON_MIDDLE = 2;
    public static final int MOUSE_BUTTON_RIGHT = 3;

    // SDL keymod bits (left | right)
    public static final int MOD_SHIFT = 0x0003;
    public static final int MOD_CONTROL = 0x00C0;

    public static final Key UNKNOWN = Type.KEYBOARD.getOrCreate(-1);

    private InputConstants() {
    }

    public static Key getKey(KeyEvent event) {
        return Type.KEYBOARD.getOrCreate(event.key());
    }

    /** The key with this {@link Key#getName() name} (as saved in config files), or {@link #UNKNOWN}. */
    public static Key getKey(String name) {
        // An unknown name gives UNKNOWN here, unlike the game, which throws
        // IllegalArgumentException; the scan also creates and caches a Key for every value from -1
        // to 511 of each type.
        for (Type type : Type.values()) {
            for (int value = -1; value < 512; value++) {
                if (type.getOrCreate(value).getName().equals(name)) return type.getOrCreate(value);
            }
        }
        return UNKNOWN;
    }

    /** Whether the keyboard key with this scancode is held in the client's window. */
    public static boolean isKeyDown(int key) {
        return Minecraft.getInstance().getWindow().isKeyDown(key);
    }

    public enum Type {
        KEYBOARD("key.keyboard"),
        MOUSE("key.mouse");

        private final String prefix;
        private final Map<Integer, Key> keys = new HashMap<>();

        Type(String prefix) {
            this.prefix = prefix;
        }

        public synchronized Key getOrCreate(int value) {
            Key key = this.keys.get(value);
            if (key == null) {
                key = new Key(this, value);
                this.keys.put(value, key);
            }
            return key;
        }
    }

    public static final class Key {
        private final Type type;
        private final int value;
        private final String name;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
            this.name = type.prefix + "." + (value == -1 ? "unknown" : displayName(type, value).toLowerCase(Locale.ROOT).replace(' ', '.'));
        }

        public Type getType() {
            return this.type;
        }

        public int getValue() {
            return this.value;
        }

        public String getName() {
            return this.name;
        }

        public Component getDisplayName() {
            // This is always literal text, where the game gives translatable names for most keys.
            return Component.literal(displayName(this.type, this.value));
        }

        @Override
        public boolean equals(Object other) {
            return this == other || other instanceof Key key && key.type == this.type && key.value == this.value;
        }

        @Override
        public int hashCode() {
            return Objects.hash(this.type, this.value);
        }

        @Override
        public String toString() {
            return this.name;
        }
    }

    private static String displayName(Type type, int value) {
        if (value == -1) {
            return "Not Bound";
        }
        if (type == Type.MOUSE) {
            return switch (value) {
                case MOUSE_BUTTON_LEFT -> "Left Button";
                case MOUSE_BUTTON_MIDDLE -> "Middle Button";
                case MOUSE_BUTTON_RIGHT -> "Right Button";
                default -> "Button " + value;
            };
        }
        if (value >= 4 && value <= 29) {
            return String.valueOf((char) ('A' + value - 4));
        }
        if (value >= 30 && value <= 38) {
            return String.valueOf((char) ('1' + value - 30));
        }
        if (value >= 58 && value <= 69) {
            return "F" + (value - 57);
        }
        if (value >= 89 && value <= 97) {
            return "Keypad " + (value - 88);
        }
        return switch (value) {
            case 39 -> "0";
            case 40 -> "Enter";
            case 41 -> "Escape";
            case 42 -> "Backspace";
            case 43 -> "Tab";
            case 44 -> "Space";
            case 45 -> "-";
            case 46 -> "=";
            case 47 -> "[";
            case 48 -> "]";
            case 49 -> "\\";
            case 51 -> ";";
            case 52 -> "'";
            case 53 -> "`";
            case 54 -> ",";
            case 55 -> ".";
            case 56 -> "/";
            case 57 -> "Caps Lock";
            case 73 -> "Insert";
            case 74 -> "Home";
            case 75 -> "Page Up";
            case 76 -> "Delete";
            case 77 -> "End";
            case 78 -> "Page Down";
            case 79 -> "Right Arrow";
            case 80 -> "Left Arrow";
            case 81 -> "Down Arrow";
            case 82 -> "Up Arrow";
            case 88 -> "Keypad Enter";
            case 98 -> "Keypad 0";
            case 224 -> "Left Control";
            case 225 -> "Left Shift";
            case 226 -> "Left Alt";
            case 227 -> "Left Win";
            case 228 -> "Right Control";
            case 229 -> "Right Shift";
            case 230 -> "Right Alt";
            case 231 -> "Right Win";
            default -> "Key " + value;
        };
    }
}
