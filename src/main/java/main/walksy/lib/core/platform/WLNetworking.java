package main.walksy.lib.core.platform;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Declares custom payload types of the play phase with Fabric's payload registry.
 */
public final class WLNetworking {
    private WLNetworking() {}

    /** A payload the server sends to the client. */
    public static <T extends CustomPacketPayload> void registerClientbound(final CustomPacketPayload.Type<T> type, final StreamCodec<FriendlyByteBuf, T> codec) {
        // Only declares the type and its codec for the play phase. Handling a received payload is
        // registered separately.
        PayloadTypeRegistry.playS2C().register(type, codec);
    }

    /** A payload the client sends to the server. */
    public static <T extends CustomPacketPayload> void registerServerbound(final CustomPacketPayload.Type<T> type, final StreamCodec<FriendlyByteBuf, T> codec) {
        // Declares the codec the client encodes this payload with when sending it in the play
        // phase.
        PayloadTypeRegistry.playC2S().register(type, codec);
    }
}
