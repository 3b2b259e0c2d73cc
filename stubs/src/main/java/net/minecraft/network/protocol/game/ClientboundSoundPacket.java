// Host stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundSoundPacket: not the real class; only what WalksyLib calls.
package net.minecraft.network.protocol.game;

import net.minecraft.core.Holder;
import net.minecraft.network.protocol.Packet;
import net.minecraft.sounds.SoundEvent;

/** The server plays a sound at a position. */
public class ClientboundSoundPacket implements Packet<ClientGamePacketListener> {
    private final Holder<SoundEvent> sound;
    private final double x;
    private final double y;
    private final double z;

    public ClientboundSoundPacket(Holder<SoundEvent> sound, double x, double y, double z) {
        this.sound = sound;
        // Unlike Minecraft, the coordinates are not truncated to eighths of a block here.
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Holder<SoundEvent> getSound() {
        return this.sound;
    }

    public double getX() {
        return this.x;
    }

    public double getY() {
        return this.y;
    }

    public double getZ() {
        return this.z;
    }

    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleSoundEvent(this);
    }
}
