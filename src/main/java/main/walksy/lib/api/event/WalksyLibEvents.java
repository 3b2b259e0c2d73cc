package main.walksy.lib.api.event;

import main.walksy.lib.api.event.impl.AttackEntityEvent;
import main.walksy.lib.api.event.impl.ClientJoinServerEvent;
import main.walksy.lib.api.event.impl.ClientLeftServerEvent;
import main.walksy.lib.api.event.impl.ClientReadyEvent;
import main.walksy.lib.api.event.impl.ClientTickEvent;
import main.walksy.lib.api.event.impl.FileDropEvent;
import main.walksy.lib.api.event.impl.KeyInputEvent;
import main.walksy.lib.api.event.impl.LocalPlayerTickEvent;
import main.walksy.lib.api.event.impl.MainThreadPacketEvent;
import main.walksy.lib.api.event.impl.MouseButtonInputEvent;
import main.walksy.lib.api.event.impl.MouseScrollInputEvent;
import main.walksy.lib.api.event.impl.ReceivePacketEvent;
import main.walksy.lib.api.event.impl.Render3DEvent;
import main.walksy.lib.api.event.impl.RenderHudEvent;
import main.walksy.lib.api.event.impl.ShieldDisableEvent;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

/**
 * The library's client events, each a Fabric {@link Event}. Listeners run in
 * registration order; the {@code START_RECEIVE_PACKET} events stop at the first
 * listener that cancels.
 */
public final class WalksyLibEvents {

    /** Start of every client tick. */
    public static final Event<ClientTickEvent> START_CLIENT_TICK = EventFactory.createArrayBacked(ClientTickEvent.class, callbacks -> minecraft -> {
        // Every invoker loops the callbacks in array order. An exception from one callback stops
        // the ones after it.
        for (ClientTickEvent callback : callbacks) {
            callback.tick(minecraft);
        }
    });

    /** Minecraft is ready */
    public static final Event<ClientReadyEvent> CLIENT_READY = EventFactory.createArrayBacked(ClientReadyEvent.class, callbacks -> minecraft -> {
        for (ClientReadyEvent callback : callbacks) {
            callback.ready(minecraft);
        }
    });

    /** End of every client tick. */
    public static final Event<ClientTickEvent> END_CLIENT_TICK = EventFactory.createArrayBacked(ClientTickEvent.class, callbacks -> minecraft -> {
        // Shares the ClientTickEvent type with START_CLIENT_TICK, but a listener registered on one
        // never runs for the other.
        for (ClientTickEvent callback : callbacks) {
            callback.tick(minecraft);
        }
    });

    /** Start of every local-player tick. */
    public static final Event<LocalPlayerTickEvent> START_LOCAL_PLAYER_TICK = EventFactory.createArrayBacked(LocalPlayerTickEvent.class, callbacks -> player -> {
        for (LocalPlayerTickEvent callback : callbacks) {
            callback.tick(player);
        }
    });

    /** End of every local-player tick. */
    public static final Event<LocalPlayerTickEvent> END_LOCAL_PLAYER_TICK = EventFactory.createArrayBacked(LocalPlayerTickEvent.class, callbacks -> player -> {
        // Separate from START_LOCAL_PLAYER_TICK; register on each event that is needed.
        for (LocalPlayerTickEvent callback : callbacks) {
            callback.tick(player);
        }
    });

    /** The client joined a server ({@code packet} is the login packet). */
    public static final Event<ClientJoinServerEvent> CLIENT_JOIN_SERVER = EventFactory.createArrayBacked(ClientJoinServerEvent.class, callbacks -> packet -> {
        for (ClientJoinServerEvent callback : callbacks) {
            callback.join(packet);
        }
    });

    /** The client left/disconnected from a server. */
    public static final Event<ClientLeftServerEvent> CLIENT_LEFT_SERVER = EventFactory.createArrayBacked(ClientLeftServerEvent.class, callbacks -> () -> {
        // Takes no arguments; listeners get no details about the disconnect.
        for (ClientLeftServerEvent callback : callbacks) {
            callback.leave();
        }
    });

    /** The HUD is being rendered. */
    public static final Event<RenderHudEvent> RENDER_HUD = EventFactory.createArrayBacked(RenderHudEvent.class, callbacks -> (graphics, deltaTracker) -> {
        // Listeners render in registration order, so later ones draw after earlier ones.
        for (RenderHudEvent callback : callbacks) {
            callback.render(graphics, deltaTracker);
        }
    });

    /** The 3D level is being rendered. */
    public static final Event<Render3DEvent> RENDER_3D = EventFactory.createArrayBacked(Render3DEvent.class, callbacks -> graphics -> {
        for (Render3DEvent callback : callbacks) {
            callback.render(graphics);
        }
    });

    /** A packet is being received; cancelling skips the remaining listeners. */
    public static final Event<ReceivePacketEvent> START_RECEIVE_PACKET = EventFactory.createArrayBacked(ReceivePacketEvent.class, callbacks -> (packet, listener, ensureRunningOnSameThread, cancellable) -> {
        for (ReceivePacketEvent callback : callbacks) {
            callback.receive(packet, listener, ensureRunningOnSameThread, cancellable);
            // Checked after each callback, so the cancelling listener finishes and only later ones
            // are skipped. If the flag is already set on entry, exactly one listener still runs.
            if (cancellable.isCancelled()) {
                break;
            }
        }
    });

    /** A packet finished being received; every listener runs regardless of cancellation. */
    public static final Event<ReceivePacketEvent> END_RECEIVE_PACKET = EventFactory.createArrayBacked(ReceivePacketEvent.class, callbacks -> (packet, listener, ensureRunningOnSameThread, cancellable) -> {
        for (ReceivePacketEvent callback : callbacks) {
            // The flag is ignored here; a listener that cares can read isCancelled() itself.
            callback.receive(packet, listener, ensureRunningOnSameThread, cancellable);
        }
    });

    /** A packet starts being handled on the main thread; cancelling skips the remaining listeners. */
    public static final Event<MainThreadPacketEvent> START_RECEIVE_PACKET_MAIN = EventFactory.createArrayBacked(MainThreadPacketEvent.class, callbacks -> (packet, listener, cancellable) -> {
        for (MainThreadPacketEvent callback : callbacks) {
            callback.receive(packet, listener, cancellable);
            // Same rule as START_RECEIVE_PACKET: the check comes after the callback, so the first
            // listener always runs.
            if (cancellable.isCancelled()) {
                break;
            }
        }
    });

    /** A packet finished being handled on the main thread. */
    public static final Event<MainThreadPacketEvent> END_RECEIVE_PACKET_MAIN = EventFactory.createArrayBacked(MainThreadPacketEvent.class, callbacks -> (packet, listener, cancellable) -> {
        for (MainThreadPacketEvent callback : callbacks) {
            // Unlike the start event, every listener runs whether or not the flag is set.
            callback.receive(packet, listener, cancellable);
        }
    });

    /** Files were dropped onto the window. */
    public static final Event<FileDropEvent> FILE_DROP = EventFactory.createArrayBacked(FileDropEvent.class, callbacks -> (files, failedCount) -> {
        for (FileDropEvent callback : callbacks) {
            callback.dropFile(files, failedCount);
        }
    });

    /** The local player attacks an entity. */
    public static final Event<AttackEntityEvent> ATTACK_ENTITY = EventFactory.createArrayBacked(AttackEntityEvent.class, callbacks -> (local, target) -> {
        for (AttackEntityEvent callback : callbacks) {
            callback.attack(local, target);
        }
    });

    /** A player's shield was just disabled. */
    public static final Event<ShieldDisableEvent> SHIELD_DISABLE = EventFactory.createArrayBacked(ShieldDisableEvent.class, callbacks -> player -> {
        for (ShieldDisableEvent callback : callbacks) {
            callback.disable(player);
        }
    });

    /** A keyboard key changed state. */
    public static final Event<KeyInputEvent> KEY_INPUT = EventFactory.createArrayBacked(KeyInputEvent.class, callbacks -> (code, action, scancode, modifiers) -> {
        // The raw key, action, scancode and modifier values pass through unchanged to each
        // listener.
        for (KeyInputEvent callback : callbacks) {
            callback.key(code, action, scancode, modifiers);
        }
    });

    /** A mouse button changed state. */
    public static final Event<MouseButtonInputEvent> MOUSE_BUTTON_INPUT = EventFactory.createArrayBacked(MouseButtonInputEvent.class, callbacks -> (button, action, modifiers) -> {
        for (MouseButtonInputEvent callback : callbacks) {
            // The raw button, action and modifier values pass through unchanged.
            callback.button(button, action, modifiers);
        }
    });

    /** The mouse wheel scrolled. */
    public static final Event<MouseScrollInputEvent> MOUSE_SCROLL_INPUT = EventFactory.createArrayBacked(MouseScrollInputEvent.class, callbacks -> (xOffset, yOffset) -> {
        for (MouseScrollInputEvent callback : callbacks) {
            callback.scroll(xOffset, yOffset);
        }
    });

    /**
     * Holds only static events and is never instantiated.
     */
    private WalksyLibEvents() {
    }
}
