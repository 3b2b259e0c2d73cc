package main.walksy.lib.core.network;

import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.platform.WLNetworking;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

/**
 * Client-side receiver for {@code walksylib:control} from a WalksyLib server.
 *
 * <p>The server can turn a WalksyLib mod, or a named feature within it, off or back on
 * mid-session. On the first {@code walksylib:control} after each join the client answers
 * {@code walksylib:hello} (its list of opt-outable mods and features), and every control
 * snapshot is applied to {@link ServerOptOuts}. Nothing is registered on a client with no
 * opt-out surface.
 */
public final class ServerControlNetworking {
    private final ServerOptOuts optOuts;
    private boolean helloSent;
    private boolean warnedUnreadable;

	public ServerControlNetworking(ServerOptOuts optOuts) { this.optOuts = optOuts; }

	/** Wire the receivers. Does nothing when there is nothing to opt out of. */
    public void register() {
		if (!optOuts.any()) return;
        WLNetworking.registerClientbound(ServerControlPayload.TYPE, ServerControlPayload.CODEC);
        WLNetworking.registerServerbound(ServerHelloPayload.TYPE, ServerHelloPayload.CODEC);
        ClientPlayNetworking.registerGlobalReceiver(ServerControlPayload.TYPE, this::receive);
    }

    /** Tick the notice throttle (a coalesced follow-up arrives then). */
    public void tick() { optOuts.tick(); }

    /** Joined a server: start from a clean session state, so the hello is sent again. */
    public void onJoinedServer() {
        reset();
    }

    /** Left the server: drop every server opt-out. */
    public void onLeftServer() { reset(); }

    private void receive(ServerControlPayload payload, ClientPlayNetworking.Context context) {
        // The hello goes out before the readability check, so a server on a newer protocol still
        // learns what this client can opt out of. It is sent once per session, because reset
        // clears the flag.
        if (!helloSent) {
            helloSent = true;
            context.responseSender().sendPacket(optOuts.hello());
        }
        if (!payload.readable()) {
            // Warn only once per session, so a server that keeps sending unreadable snapshots logs
            // a single line.
            if (!warnedUnreadable) {
                warnedUnreadable = true;
				WalksyLib.getLogger().warn("The server sent a walksylib:control message this version cannot read (newer protocol, or malformed)");
            }
            // An unreadable snapshot changes nothing: the opt-outs from the last readable one stay
            // in force.
            return;
        }
        optOuts.apply(payload);
    }

    private void reset() {
        helloSent = false;
        warnedUnreadable = false;
        optOuts.reset();
    }
}
