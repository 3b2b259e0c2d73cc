package main.walksy.lib.core.network;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Decoded {@code walksylib:control} snapshot from a WalksyLib server (clientbound, version 4).
 *
 * <p>The server sends the full current disabled set on every change, including the empty
 * set. A protocol number this build does not know, or a malformed message, decodes as
 * unreadable; bytes left over after the known fields are ignored.
 */
public record ServerControlPayload(boolean readable, List<Entry> entries, List<Lifted> lifted) implements CustomPacketPayload {
    /**
     * This is written first and compared exactly on read. Any other value decodes as unreadable
     * instead of being parsed in part. The hello payload carries the same number.
     */
    public static final int PROTOCOL = 4;

    public static final Type<ServerControlPayload> TYPE =
        new Type<>(Identifier.fromNamespaceAndPath("walksylib", "control"));

    public static final StreamCodec<FriendlyByteBuf, ServerControlPayload> CODEC = StreamCodec.ofMember(
        ServerControlPayload::write,
        ServerControlPayload::read);

    /**
     * Caps every count that is read: entries, features per entry, and lifted items. A bad count
     * fails before the ArrayList capacity is sized from it.
     */
    static final int MAX_ENTRIES = 512;
    /**
     * The limits for readUtf are in characters. A longer string throws, and read turns that into
     * UNREADABLE.
     */
    static final int MAX_ID_LENGTH = 128;
    static final int MAX_REASON_LENGTH = 512;

    public ServerControlPayload {
        // List.copyOf fixes the lists and throws NullPointerException on a null list or a null
        // element.
        entries = List.copyOf(entries);
        lifted = List.copyOf(lifted);
    }

    /**
     * What the server currently disables, for one mod.
     *
     * @param disableMod whether the whole mod is off
     * @param reason     why the whole mod is off, shown to the player
     * @param features   disabled features, by id, each with its own reason string
     */
    public record Entry(String modId, boolean disableMod, String reason, List<Feature> features) {
        public Entry {
            features = List.copyOf(features);
        }
    }

    /** A disabled feature: its id and its own reason string. */
    public record Feature(String id, String reason) {}

    /**
     * A lifted restriction, carrying the reason shown to the player.
     *
     * @param modId   the registered mod this lifts
     * @param feature the feature id this lifts, or {@code ""} for the whole-mod lift
     * @param reason  why it was lifted
     */
    public record Lifted(String modId, String feature, String reason) {}

    @Override
    public Type<ServerControlPayload> type() { return TYPE; }

    /**
     * Each entry, feature and lifted item is framed by writeRecord behind its own length. A reader
     * reads its fields from that slice only, so extra bytes at the end of a record are passed
     * over.
     */
    private void write(FriendlyByteBuf buf) {
		buf.writeVarInt(PROTOCOL);
		buf.writeVarInt(entries.size());
        for (Entry e : entries) {
            writeRecord(buf, rec -> {
                rec.writeUtf(e.modId());
                rec.writeBoolean(e.disableMod());
				rec.writeUtf(e.reason());
                rec.writeVarInt(e.features().size());
                for (Feature f : e.features()) {
                    writeRecord(rec, fb -> {
                        fb.writeUtf(f.id());
                        fb.writeUtf(f.reason());
                    });
                }
            });
        }
        // The lifted list is always written, even though read accepts a message without it.
        buf.writeVarInt(lifted.size());
        for (Lifted l : lifted) {
            writeRecord(buf, rec -> {
                rec.writeUtf(l.modId());
                rec.writeUtf(l.feature());
                rec.writeUtf(l.reason());
            });
        }
    }

    private static final ServerControlPayload UNREADABLE = new ServerControlPayload(false, List.of(), List.of());

    private static ServerControlPayload read(FriendlyByteBuf wire) {
        // Copy the frame out and decode from a buffer of its own.
        byte[] bytes = new byte[wire.readableBytes()];
        wire.readBytes(bytes);
        // This copy belongs to read alone. It is released in the finally block, and the wire
        // buffer is fully drained even when decoding fails partway.
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.wrappedBuffer(bytes));
        try {
            // A protocol mismatch returns before any other field is read.
            if (buf.readVarInt() != PROTOCOL) return UNREADABLE;
            int count = boundedCount(buf);
            List<Entry> entries = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                FriendlyByteBuf rec = readRecord(buf);
                String modId = rec.readUtf(MAX_ID_LENGTH);
                boolean disableMod = rec.readBoolean();
                String reason = rec.readUtf(MAX_REASON_LENGTH);
                int featureCount = boundedCount(rec);
                List<Feature> features = new ArrayList<>(featureCount);
                for (int j = 0; j < featureCount; j++) {
                    FriendlyByteBuf fr = readRecord(rec);
                    features.add(new Feature(fr.readUtf(MAX_ID_LENGTH), fr.readUtf(MAX_REASON_LENGTH)));
                }
                entries.add(new Entry(modId, disableMod, reason, features));
            }
            List<Lifted> lifted = new ArrayList<>();
            // The lifted list is optional on the wire.
            if (buf.isReadable()) {
                // When the message has no lifted list, lifted stays empty.
                int liftedCount = boundedCount(buf);
                for (int i = 0; i < liftedCount; i++) {
                    FriendlyByteBuf rec = readRecord(buf);
                    lifted.add(new Lifted(rec.readUtf(MAX_ID_LENGTH), rec.readUtf(MAX_ID_LENGTH), rec.readUtf(MAX_REASON_LENGTH)));
                }
            }
            return new ServerControlPayload(true, entries, lifted);
        } catch (RuntimeException e) {
            // Every decode failure becomes UNREADABLE instead of propagating to the caller. This
            // covers a count out of range, a short buffer and a string over its limit.
            return UNREADABLE;
        } finally {
            // Runs on every path, including the early return for a protocol mismatch.
            buf.release();
        }
    }

    static int boundedCount(FriendlyByteBuf buf) {
        int count = buf.readVarInt();
        // A varint can decode to a negative number, so the lower bound is checked too.
        if (count < 0 || count > MAX_ENTRIES) {
            throw new IllegalArgumentException("count " + count + " out of range");
        }
        return count;
    }

    static FriendlyByteBuf readRecord(FriendlyByteBuf buf) {
        int length = buf.readVarInt();
        // Checked against the remaining bytes so a slice never runs past its parent. For example,
        // a length of 10 with 6 bytes left throws.
        if (length < 0 || length > buf.readableBytes()) {
            throw new IllegalArgumentException("record length " + length + " out of range");
        }
        // A slice of the parent buffer, wrapped so the fields can be read from it.
        return new FriendlyByteBuf(buf.readSlice(length));
    }

    static void writeRecord(FriendlyByteBuf buf, Consumer<FriendlyByteBuf> body) {
        // The body is written to a scratch buffer first because its byte length has to come before
        // it. The scratch buffer is released even if the body throws.
        FriendlyByteBuf rec = new FriendlyByteBuf(Unpooled.buffer());
        try {
            body.accept(rec);
            buf.writeVarInt(rec.readableBytes());
            buf.writeBytes(rec);
        } finally {
            rec.release();
        }
    }
}
