package main.walksy.lib.api.config.value;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.platform.WLClient;
import main.walksy.lib.core.platform.WLKeys;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * Wrapper around either a vanilla {@link KeyMapping} or a local key that is
 * dispatched by this class.
 * <p>
 * Instances created before the {@code WalksyLib} instance exists are queued and
 * registered later through {@link #attachPending()}, so a wrapper can be held in
 * a static field without ordering problems during initialization.
 * <p>
 * {@link #isDown()} and {@link #consumeClick()} mirror {@code KeyMapping} so the
 * wrapper can replace a raw mapping.
 */
public final class WLKeyMapping {

    /** Local instances awaiting key dispatch (vanilla instances get dispatched by vanilla). */
    private static final List<WLKeyMapping> LOCAL_INSTANCES = new ArrayList<>();

    /**
     * Wrappers created before a WalksyLib instance existed; attachPending() drains this list.
     */
    private static final List<WLKeyMapping> PENDING = new ArrayList<>();

    private final boolean vanilla;
    private final String name;
    private final String category;
    private final KeyMapping keyMapping;

    /** The default key of a local binding; null for vanilla bindings. */
    private final InputConstants.Key localDefaultKey;
    /**
     * Changed only by rebind for local instances; stays null for vanilla ones.
     */
    private InputConstants.Key localKey;
    private boolean localDown;
    private boolean localClickPending;

    /**
     * {@link #create(String, int, String)} delegates here with the vanilla flag on, {@link #createLocal(String, int, String)} with it off.
     */
    private WLKeyMapping(String name, int defaultKey, String category, boolean vanilla) {
        this.name = name;
        this.category = category;
        this.vanilla = vanilla;

        if (vanilla) {
            this.keyMapping = WLKeys.register(name, defaultKey, category);
            this.localDefaultKey = null;
        } else {
            this.keyMapping = null;
            this.localDefaultKey = WLKeys.keyboardKey(defaultKey);
            this.localKey = this.localDefaultKey;
            // Only local instances join key dispatch. Vanilla keys are dispatched by the game, and
            // detached instances never join.
            LOCAL_INSTANCES.add(this);
        }

        // Runs after every field is set, so registration sees a fully built wrapper.
        attach(this);
    }

    /**
     * A detached instance is neither queued, registered nor dispatched to. isDown and consumeClick
     * stay false, and only the key queries such as isHeld are meaningful.
     */
    private WLKeyMapping(InputConstants.Key detachedKey) {
        this.name = null;
        this.category = null;
        this.vanilla = false;
        this.keyMapping = null;
        this.localDefaultKey = detachedKey;
        this.localKey = detachedKey;
    }

    public static WLKeyMapping create(String name, int defaultKey, String category) {
        return new WLKeyMapping(name, defaultKey, category, true);
    }

    public static WLKeyMapping createLocal(String name, int defaultKey, String category) {
        return new WLKeyMapping(name, defaultKey, category, false);
    }

    /** A key holder that is neither registered nor receives local key dispatch. */
    public static WLKeyMapping detached(InputConstants.Key key) {
        return new WLKeyMapping(key);
    }

    /** Registers the wrappers queued while no WalksyLib instance existed. */
    public static void attachPending() {
        if (PENDING.isEmpty()) {
            return;
        }
        // The snapshot is taken and the queue cleared before any register call, so each queued
        // wrapper is registered exactly once.
        List<WLKeyMapping> waiting = List.copyOf(PENDING);
        PENDING.clear();
        for (WLKeyMapping keymapping : waiting) {
            // Requires the WalksyLib instance to exist by now.
            WalksyLib.getInstance().getKeyBinds().register(keymapping);
        }
    }

    private static void attach(WLKeyMapping keymapping) {
        WalksyLib lib = WalksyLib.getInstanceOrNull();
        if (lib == null) {
            PENDING.add(keymapping);
            return;
        }
        lib.getKeyBinds().register(keymapping);
    }

    /**
     * Dispatches a keyboard key to the bound local instances; presses only while
     * no screen is open, releases always (action 1 is a press, 0 a release).
     */
    public static void handleLocalKey(int code, int action, int scancode) {
        // Releases still pass while a screen is open, so a key let go over a screen does not stay
        // down. Actions other than 0 and 1 reach the loop but change nothing.
        if (LOCAL_INSTANCES.isEmpty() || (WLClient.screen() != null && action != 0)) {
            return;
        }
        InputConstants.Key pressed = WLKeys.keyOf(code, scancode);
        for (WLKeyMapping keymapping : LOCAL_INSTANCES) {
            if (keymapping.isUnbound() || !keymapping.localKey.equals(pressed)) {
                continue;
            }
            if (action == 1) {
                keymapping.localDown = true;
                // Repeated presses before consumeClick collapse into a single pending click.
                keymapping.localClickPending = true;
            } else if (action == 0) {
                keymapping.localDown = false;
            }
        }
    }

    // Accessor
    public boolean isVanilla() {
        return this.vanilla;
    }

    /** Whether this is a vanilla instance wrapping the given mapping. */
    public boolean wraps(KeyMapping mapping) {
        return this.keyMapping != null && this.keyMapping == mapping;
    }

    public String category() {
        return this.category;
    }

    public String name() {
        return this.vanilla ? this.keyMapping.getName() : this.name;
    }

    public boolean isDown() {
        return this.vanilla ? this.keyMapping.isDown() : this.localDown;
    }

    public boolean consumeClick() {
        if (this.vanilla) {
            return this.keyMapping.consumeClick();
        }
        if (!this.localClickPending) {
            return false;
        }
        // Each press yields true from consumeClick at most once.
        this.localClickPending = false;
        return true;
    }


    /**
     * Polls the live device state for the current key rather than dispatched events, so it also
     * works for detached instances and mouse buttons.
     */
    public boolean isHeld() {
        InputConstants.Key key = this.currentKey();
        if (key == null || key.equals(InputConstants.UNKNOWN)) {
            return false;
        }
        if (key.getType() == InputConstants.Type.MOUSE) {
            return WalksyLib.getInstance().getMouseHandler().isButtonDown(key.getValue());
        }
        return WLKeys.isKeyDown(key.getValue());
    }

    public boolean isUnbound() {
        return this.vanilla ? this.keyMapping.isUnbound() : this.localKey.equals(InputConstants.UNKNOWN);
    }

    public Component displayKeyMessage() {
        return this.vanilla ? this.keyMapping.getTranslatedKeyMessage() : this.localKey.getDisplayName();
    }

    public InputConstants.Key currentKey() {
        return this.vanilla ? WLKeys.boundKey(this.keyMapping) : this.localKey;
    }

    /** Rebinds; vanilla bindings are also saved to the game options. */
    public void rebind(InputConstants.Key key) {
        if (this.vanilla) {
            this.keyMapping.setKey(key);
            // Rebuilds the key lookup so the new key takes effect, then persists the options.
            KeyMapping.resetMapping();
            Minecraft.getInstance().options.save();
        } else {
            this.localKey = key;
            // Clears state so a press on the old key does not linger as held or as a pending
            // click.
            this.localDown = false;
            this.localClickPending = false;
        }
    }

    public InputConstants.Key defaultKey() {
        return this.vanilla ? this.keyMapping.getDefaultKey() : this.localDefaultKey;
    }

    public void resetToDefault() {
        this.rebind(this.defaultKey());
    }

    /**
     * Removes this mapping from local dispatch and from either the pending queue
     * or the key bind registry.
     */
    public void unregister() {
        if (!this.vanilla) {
            LOCAL_INSTANCES.remove(this);
        }
        // A wrapper still in the queue was never registered, so the registry is left alone.
        if (PENDING.remove(this)) {
            return;
        }
        // Requires the WalksyLib instance to exist.
        WalksyLib.getInstance().getKeyBinds().unregister(this);
    }
}
