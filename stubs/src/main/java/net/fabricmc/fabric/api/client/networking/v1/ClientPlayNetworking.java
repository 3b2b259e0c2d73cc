// Host stand-in for Fabric API's net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking: not the real class; only what WalksyLib calls, plus the stand-in's way in for server payloads.
package net.fabricmc.fabric.api.client.networking.v1;

import io.netty.buffer.Unpooled;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class ClientPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    // There is no server here: what the client sends is printed to standard output.
    private static final PacketSender PRINTING_SENDER = ClientPlayNetworking::printSent;
    private static final Context CONTEXT = () -> PRINTING_SENDER;

    private ClientPlayNetworking() {
    }

    // Returns false (and keeps the old one) when a receiver is already registered for the type.
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    // The stand-in's way in for a payload from the "server": decodes data with the codec registered in
    // PayloadTypeRegistry.playS2C() and hands the payload to the receiver of its type.
    // Returns false (and prints why) when the type has no codec or no receiver; the codec's exception
    // propagates when the bytes don't decode.
    public static boolean receiveFromServer(Identifier typeId, byte[] data) {
        StreamCodec<? super FriendlyByteBuf, ? extends CustomPacketPayload> codec = PayloadTypeRegistry.playS2C().get(typeId);
        PlayPayloadHandler<?> handler = RECEIVERS.get(typeId);
        if (codec == null || handler == null) {
            System.out.println("[server -> client] " + typeId + ": ignored, " + (codec == null ? "no codec registered" : "no receiver registered"));
            return false;
        }
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.wrappedBuffer(data));
        try {
            // Fabric API runs play receivers on the client thread; this stub calls the handler on
            // whatever thread calls receiveFromServer.
            deliver(handler, codec.decode(buf));
        } finally {
            buf.release();
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(PlayPayloadHandler<T> handler, CustomPacketPayload payload) {
        handler.receive((T) payload, CONTEXT);
    }

    // Prints the type id, the encoded size when a playC2S codec is registered, and the payload itself.
    @SuppressWarnings("unchecked")
    private static void printSent(CustomPacketPayload payload) {
        Identifier id = payload.type().id();
        StreamCodec<? super FriendlyByteBuf, CustomPacketPayload> codec =
                (StreamCodec<? super FriendlyByteBuf, CustomPacketPayload>) PayloadTypeRegistry.playC2S().get(id);
        String size = "";
        if (codec != null) {
            FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
            try {
                codec.encode(buf, payload);
                size = " (" + buf.readableBytes() + " bytes)";
            } finally {
                buf.release();
            }
        }
        System.out.println("[client -> server] " + id + size + " " + payload);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    @FunctionalInterface
    public interface Context {
        PacketSender responseSender();
    }
}
