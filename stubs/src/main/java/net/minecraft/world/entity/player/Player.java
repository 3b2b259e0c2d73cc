// Host stand-in for Minecraft's net.minecraft.world.entity.player.Player: not the real class; only what WalksyLib calls.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.level.Level;

/** A player: a game profile (id, name), item cooldowns and the shown skin layers. */
public abstract class Player extends LivingEntity {
    /** Bit set of the skin layers shown (cape, jacket, sleeves, trouser legs, hat). */
    public static final EntityDataAccessor<Byte> DATA_PLAYER_MODE_CUSTOMISATION = new EntityDataAccessor<>(17);

    private final GameProfile gameProfile;
    private final ItemCooldowns cooldowns;

    public Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        this.cooldowns = this.createItemCooldowns();
        if (gameProfile.id() != null) this.setUUID(gameProfile.id());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData data) {
        super.defineSynchedData(data);
        data.define(DATA_PLAYER_MODE_CUSTOMISATION, (byte) 0);
    }

    protected ItemCooldowns createItemCooldowns() {
        return new ItemCooldowns();
    }

    public GameProfile getGameProfile() {
        return this.gameProfile;
    }

    public ItemCooldowns getCooldowns() {
        return this.cooldowns;
    }

    @Override
    public Component getName() {
        return Component.literal(this.gameProfile.name());
    }

    @Override
    public void tick() {
        super.tick();
        this.cooldowns.tick();
    }
}
