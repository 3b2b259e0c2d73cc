/*
 * Checks the payload codec. A full snapshot encodes and decodes to an equal value, and a frame
 * that leaves off the lifted list still reads, with that list empty. Four kinds of bad frame
 * decode to a payload marked unreadable rather than failing the test: a newer protocol, too many
 * entries, a record length beyond the frame, and an overlong mod id. Frames are built by hand as
 * the protocol number, an entry count, then each entry as a record written through writeRecord.
 */
package main.walksy.lib.core.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.FriendlyByteBuf;

import org.junit.jupiter.api.Test;

class ServerControlPayloadTest {

    @Test
    void snapshotSurvivesTheWire() {
        ServerControlPayload sent = new ServerControlPayload(true,
            List.of(new ServerControlPayload.Entry("examplemod", false, "",
                List.of(new ServerControlPayload.Feature("auto_totem", "No automation here")))),
            List.of(new ServerControlPayload.Lifted("othermod", "", "Back on")));
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        ServerControlPayload.CODEC.encode(buf, sent);

        assertEquals(sent, ServerControlPayload.CODEC.decode(buf));
    }

    @Test
    void liftedListIsOptional() {
        // Protocol number, one entry, then its record: mod id, the boolean, the message and a
        // feature count of zero; nothing follows for the lifted list.
        ServerControlPayload read = decode(buf -> {
            buf.writeVarInt(ServerControlPayload.PROTOCOL);
            buf.writeVarInt(1);
            ServerControlPayload.writeRecord(buf, rec -> {
                rec.writeUtf("examplemod");
                rec.writeBoolean(true);
                rec.writeUtf("Off on this server");
                rec.writeVarInt(0);
            });
        });

        assertTrue(read.readable());
        assertEquals(List.of(new ServerControlPayload.Entry("examplemod", true, "Off on this server", List.of())), read.entries());
        assertEquals(List.of(), read.lifted());
    }

    @Test
    void malformedOrForeignFramesAreUnreadable() {
        assertFalse(decode(buf -> buf.writeVarInt(ServerControlPayload.PROTOCOL + 1)).readable(), "unknown protocol");
        assertFalse(decode(buf -> {
            buf.writeVarInt(ServerControlPayload.PROTOCOL);
            buf.writeVarInt(ServerControlPayload.MAX_ENTRIES + 1);
        }).readable(), "too many entries");
        assertFalse(decode(buf -> {
            buf.writeVarInt(ServerControlPayload.PROTOCOL);
            buf.writeVarInt(1);
            // A record that claims 50 bytes with only 10 following it.
            buf.writeVarInt(50);
            buf.writeBytes(new byte[10]);
        }).readable(), "record longer than the frame");
        assertFalse(decode(buf -> {
            buf.writeVarInt(ServerControlPayload.PROTOCOL);
            buf.writeVarInt(1);
            ServerControlPayload.writeRecord(buf, rec -> {
                // One character over MAX_ID_LENGTH.
                rec.writeUtf("m".repeat(ServerControlPayload.MAX_ID_LENGTH + 1));
                rec.writeBoolean(true);
                rec.writeUtf("");
                rec.writeVarInt(0);
            });
        }).readable(), "mod id over its limit");
    }

    private static ServerControlPayload decode(Consumer<FriendlyByteBuf> frame) {
        // A fresh buffer for each case, so every frame is decoded from its first byte.
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        frame.accept(buf);
        return ServerControlPayload.CODEC.decode(buf);
    }
}
