// Host stand-in for Fabric API's net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper: not the real class; only what WalksyLib calls.
package net.fabricmc.fabric.api.client.keymapping.v1;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    private static final List<KeyMapping> MODDED = new ArrayList<>();

    private KeyMappingHelper() {
    }

    // Adds a mod's key mapping to the ones the game's options list; a mapping or name may be registered once.
    public static KeyMapping registerKeyMapping(KeyMapping mapping) {
        synchronized (MODDED) {
            for (KeyMapping existing : MODDED) {
                if (existing == mapping) {
                    throw new IllegalArgumentException("Key mapping " + mapping.getName() + " is already registered");
                }
                if (existing.getName().equals(mapping.getName())) {
                    throw new IllegalArgumentException("Two key mappings are named " + mapping.getName());
                }
            }
            MODDED.add(mapping);
        }
        return mapping;
    }

    // The key the mapping is bound to now (not its default).
    public static InputConstants.Key getBoundKeyOf(KeyMapping mapping) {
        return mapping.getBoundKey();
    }
}
