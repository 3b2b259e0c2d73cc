package main.walksy.lib.core.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * The client's half of the opt-out handshake: which mods and features it can honor, sent
 * once on the first {@code walksylib:control} it receives after each join (serverbound).
 *
 * @param mods one entry per registered opt-out-capable mod
 */
public record ServerHelloPayload(List<Entry> mods) implements CustomPacketPayload {
    public static final Type<ServerHelloPayload> TYPE =
        new Type<>(Identifier.fromNamespaceAndPath("walksylib", "hello"));

    public static final StreamCodec<FriendlyByteBuf, ServerHelloPayload> CODEC = StreamCodec.ofMember(
        ServerHelloPayload::write,
        ServerHelloPayload::read);

    public ServerHelloPayload {
        // Throws NullPointerException on a null list or a null entry.
        mods = List.copyOf(mods);
    }

    /**
     * @param modId       the registered mod this describes
     * @param displayName the mod's display name
     * @param wholeMod    whether the mod can be turned off as a whole
     * @param features    disableable features, by id
     */
    public record Entry(String modId, String displayName, boolean wholeMod, List<String> features) {
        public Entry {
            features = List.copyOf(features);
        }
    }

    @Override
    public Type<ServerHelloPayload> type() { return TYPE; }

    private void write(FriendlyByteBuf buf) {
        // The hello reuses the control protocol number, so both payloads share one version.
        buf.writeVarInt(ServerControlPayload.PROTOCOL);
        buf.writeVarInt(mods.size());
        for (Entry e : mods) {
            // Uses the same framing as the control records. Each feature id gets its own
            // length-prefixed record.
            ServerControlPayload.writeRecord(buf, rec -> {
                rec.writeUtf(e.modId());
                rec.writeUtf(e.displayName());
                rec.writeBoolean(e.wholeMod());
                rec.writeVarInt(e.features().size());
                for (String f : e.features()) {
                    ServerControlPayload.writeRecord(rec, fb -> fb.writeUtf(f));
                }
            });
        }
    }

    /**
     * Unlike the control read, a failure here is not caught; the exception reaches the caller.
     */
    private static ServerHelloPayload read(FriendlyByteBuf buf) {
        buf.readVarInt(); // the protocol version, not checked
        int count = ServerControlPayload.boundedCount(buf);
        List<Entry> mods = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            FriendlyByteBuf rec = ServerControlPayload.readRecord(buf);
            String modId = rec.readUtf(ServerControlPayload.MAX_ID_LENGTH);
            // The display name is bounded by the reason limit of 512, not by the id limit.
            String displayName = rec.readUtf(ServerControlPayload.MAX_REASON_LENGTH);
            boolean wholeMod = rec.readBoolean();
            int featureCount = ServerControlPayload.boundedCount(rec);
            List<String> features = new ArrayList<>(featureCount);
            for (int j = 0; j < featureCount; j++) {
                // Only the id is read from each feature record; any further bytes in that record
                // are ignored.
                features.add(ServerControlPayload.readRecord(rec).readUtf(ServerControlPayload.MAX_ID_LENGTH));
            }
            mods.add(new Entry(modId, displayName, wholeMod, features));
        }
        // Whatever follows the known fields is skipped rather than read.
        buf.skipBytes(buf.readableBytes());
        return new ServerHelloPayload(mods);
    }
}
