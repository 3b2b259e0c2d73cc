/*
 * Feeds server control frames to the client through Fabric's networking and captures standard
 * output to count the hellos the client sends back. An opt-out for testmod's auto_totem feature is
 * registered, and its callback records each switch. The test checks three things. A join is
 * answered with exactly one hello, and a later snapshot replaces the earlier one rather than
 * adding to it. Leaving the server lifts every opt-out, and a frame with an unknown protocol
 * number still answers a new join.
 */
package main.walksy.lib.core.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.buffer.Unpooled;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import main.walksy.lib.TestGame;
import main.walksy.lib.api.config.Config;
import main.walksy.lib.core.mods.Mod;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.network.FriendlyByteBuf;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerControlNetworkingTest {

    /**
     * The line found in captured output when the client sends its hello; counting it counts
     * hellos.
     */
    private static final String HELLO = "[client -> server] walksylib:hello";
    /**
     * A readable snapshot that switches off testmod's auto_totem with a reason; NOTHING_OFF is a
     * readable snapshot with no entries.
     */
    private static final ServerControlPayload TOTEM_OFF = new ServerControlPayload(true,
        List.of(new ServerControlPayload.Entry("testmod", false, "",
            List.of(new ServerControlPayload.Feature("auto_totem", "No automation here")))), List.of());
    private static final ServerControlPayload NOTHING_OFF = new ServerControlPayload(true, List.of(), List.of());

    @TempDir
    Path dir;

    @Test
    void eachSnapshotReplacesTheLastAndEachJoinIsAnsweredOnce() {
        TestGame.start(dir);
        List<Boolean> totem = new ArrayList<>();
        // The test mod (which has no icon) declaring a feature servers may switch off.
        Mod mod = new Mod(FabricLoader.getInstance().getModContainer("testmod").orElseThrow(), () -> Config.builder()
            .path(dir.resolve("optout.json")).allowOptOutFromServer("auto_totem", totem::add).build());
        ServerOptOuts optOuts = new ServerOptOuts();
        optOuts.register(mod);
        ServerControlNetworking control = new ServerControlNetworking(optOuts);
        control.register();
        control.onJoinedServer();

        assertEquals(1, count(receive(TOTEM_OFF), HELLO));
        assertTrue(optOuts.isFeatureDisabled("testmod", "auto_totem"));
        assertEquals(0, count(receive(NOTHING_OFF), HELLO), "one hello per join");
        assertFalse(optOuts.isFeatureDisabled("testmod", "auto_totem"));
        // True when the first snapshot disabled the feature, false when the empty snapshot
        // restored it.
        assertEquals(List.of(true, false), totem);

        receive(TOTEM_OFF);
        control.onLeftServer();
        assertFalse(optOuts.isFeatureDisabled("testmod", "auto_totem"), "leaving lifts the server's opt-outs");
        control.onJoinedServer();
        FriendlyByteBuf newer = new FriendlyByteBuf(Unpooled.buffer());
        // A frame holding only a protocol number one past the supported one.
        newer.writeVarInt(ServerControlPayload.PROTOCOL + 1);
        assertEquals(1, count(receive(newer), HELLO), "a new join is answered, even by a control it cannot read");
        assertFalse(optOuts.isFeatureDisabled("testmod", "auto_totem"));
    }

    private static String receive(ServerControlPayload payload) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        ServerControlPayload.CODEC.encode(buf, payload);
        return receive(buf);
    }

    /** Hands the frame to the client as the server's, and returns what the client sent back. */
    private static String receive(FriendlyByteBuf buf) {
        byte[] frame = new byte[buf.readableBytes()];
        buf.readBytes(frame);
        PrintStream out = System.out;
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        // Standard output is swapped for a buffer only for the receive and restored in finally, so
        // a failed assertion does not leave output redirected.
        System.setOut(new PrintStream(sent, true));
        try {
            assertTrue(ClientPlayNetworking.receiveFromServer(ServerControlPayload.TYPE.id(), frame));
        } finally {
            System.setOut(out);
        }
        return sent.toString();
    }

    private static int count(String text, String part) {
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of occurrences; "aXbX" split on X gives 3 pieces, so 2 matches.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }
}
