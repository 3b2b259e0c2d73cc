// Host stand-in for Minecraft's client text-input manager (Minecraft.textInputManager()): not the real class; only what WalksyLib calls.
package net.minecraft.client;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/** Tracks which widgets hold text-input focus; text input is on while any does. */
public class TextInputManager {
    private final Set<Object> owners = Collections.newSetFromMap(new IdentityHashMap<>());

    public void onTextInputFocusChange(Object owner, boolean focused) {
        if (focused) {
            this.owners.add(owner);
        } else {
            this.owners.remove(owner);
        }
    }

    public boolean isTextInputActive() {
        return !this.owners.isEmpty();
    }
}
