// Host stand-in for Minecraft's net.minecraft.network.protocol.common.custom.CustomPacketPayload: not the real class; only what WalksyLib calls.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.Identifier;

/** A mod's own payload, identified by its {@link Type}. */
public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    /** The channel id of a payload type. */
    record Type<T extends CustomPacketPayload>(Identifier id) {
        @Override
        public String toString() {
            return this.id.toString();
        }
    }
}
