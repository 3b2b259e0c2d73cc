// Host stand-in for Minecraft's net.minecraft.client.multiplayer.ClientPacketListener: not the real class; only what WalksyLib calls.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponentInitializers;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBundlePacket;
import net.minecraft.network.protocol.game.ClientboundLoginPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;

/**
 * The client's play connection: the local profile, the registries the server sent and the player list.
 * Handling the login packet makes the level and the local player (listed too) and puts them, with this
 * connection, into {@link Minecraft}; {@link #close()} takes them out again.
 */
public class ClientPacketListener implements ClientGamePacketListener {
    private final GameProfile localGameProfile;
    private final RegistryAccess.Frozen registryAccess;
    private final Map<UUID, PlayerInfo> playerInfoMap = new LinkedHashMap<>();
    private boolean closed;

    public ClientPacketListener(GameProfile localGameProfile, RegistryAccess.Frozen registryAccess) {
        this.localGameProfile = localGameProfile;
        this.registryAccess = registryAccess;
    }

    public GameProfile getLocalGameProfile() {
        return this.localGameProfile;
    }

    public RegistryAccess.Frozen registryAccess() {
        return this.registryAccess;
    }

    @Override
    public boolean isAcceptingMessages() {
        return !this.closed;
    }

    @Override
    public void handleLogin(ClientboundLoginPacket packet) {
        // The world's registries bind the items' components, as joining a world does in the game.
        BuiltInRegistries.DATA_COMPONENT_INITIALIZERS.build(this.registryAccess).forEach(DataComponentInitializers.PendingComponents::apply);
        ClientLevel level = new ClientLevel(this);
        LocalPlayer player = new LocalPlayer(level, this);
        player.setId(packet.playerId());
        level.addEntity(player);
        // The local player is listed at login here; in the game the list is filled only by
        // player-info packets from the server.
        this.playerInfoMap.put(player.getUUID(), new PlayerInfo(this.localGameProfile));
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.level = level;
        minecraft.player = player;
        minecraft.gameMode = new MultiPlayerGameMode();
        minecraft.setConnection(this);
    }

    /** Hands each packet of the bundle to this listener, in order. */
    @Override
    public void handleBundlePacket(ClientboundBundlePacket packet) {
        for (Packet<? super ClientGamePacketListener> subPacket : packet.subPackets()) {
            subPacket.handle(this);
        }
    }

    /** The stand-in has no sound engine: the sound is not played. */
    @Override
    public void handleSoundEvent(ClientboundSoundPacket packet) {
    }

    public Collection<PlayerInfo> getOnlinePlayers() {
        return Collections.unmodifiableCollection(this.playerInfoMap.values());
    }

    /** Ends the connection; if it is the client's current one, the level and player go with it. */
    public void close() {
        this.closed = true;
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.getConnection() == this) {
            minecraft.setConnection(null);
            minecraft.level = null;
            minecraft.player = null;
            minecraft.gameMode = null;
        }
    }
}
