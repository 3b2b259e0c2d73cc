package main.walksy.lib.core.render.preview;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.world.entity.player.Player;

/**
 * The client-side fake player backing a preview box.
 */
public final class PreviewPlayer extends RemotePlayer {

    public PreviewPlayer(final ClientLevel level, final GameProfile profile) {
        super(level, profile);
    }

    /** Copies the source player's skin-layer flags, writing only when they differ. */
    public void copyModelParts(final Player source) {
        final Byte parts = source.getEntityData().get(DATA_PLAYER_MODE_CUSTOMISATION);
        // The values are boxed Bytes, so equals is used rather than ==. Unchanged flags are not
        // set again.
        if (!parts.equals(getEntityData().get(DATA_PLAYER_MODE_CUSTOMISATION))) {
            getEntityData().set(DATA_PLAYER_MODE_CUSTOMISATION, parts);
        }
    }

    /** Reports itself invisible to every player. */
    @Override
    public boolean isInvisibleTo(final Player player) {
        return true;
    }
}
