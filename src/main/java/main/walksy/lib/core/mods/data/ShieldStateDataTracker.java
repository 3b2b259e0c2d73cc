package main.walksy.lib.core.mods.data;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import main.walksy.lib.api.data.ShieldState;
import main.walksy.lib.api.event.WalksyLibEvents;
import main.walksy.lib.api.sound.SoundAttributor;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

/**
 * Every player's shield, ticked with the local player: how long each has held one raised, and when one was
 * disabled. The local player's cooldown is its own item cooldown. Other players' cooldowns are not sent to this
 * client, so a disable is taken from the shield-break sound at a player who had a shield raised, and runs for
 * the vanilla {@link #DISABLE_TICKS}.
 */
public class ShieldStateDataTracker implements ShieldState {

    /** How long an axe hit disables a shield. */
    private static final int DISABLE_TICKS = 100;
    /** How long a shield is raised before it blocks. */
    private static final int BLOCK_DELAY_TICKS = 5;

    private final Map<UUID, State> states = new HashMap<>();
    /**
     * Players are recorded here on every tick they hold a shield raised. A shield-break sound the
     * attributor pins on one of them becomes that player's disable.
     */
    private final SoundAttributor<Void> breakSounds = SoundAttributor.<Void>builder()
            .sounds(SoundEvents.SHIELD_BREAK)
            .radius(2.0)
            .expireAfterTicks(BLOCK_DELAY_TICKS)
            .onAttributed(attribution -> this.disable(attribution.player()))
            .register();
    /**
     * Counts only ticks with a level loaded. Disable times and other players' cooldowns are
     * measured on this counter, not on game time.
     */
    private int tick;

    private static final class State {
        private int useTicks;
        private boolean coolingDown;
        /**
         * Starts one full disable in the past, so a new player reads as not cooling down and their
         * first disable is never ignored as a repeat.
         */
        private int disabledAt = -DISABLE_TICKS;
    }

    public void tick() {
        Minecraft client = Minecraft.getInstance();
        if (client.level == null) return;
        this.tick++;
        Set<UUID> present = new HashSet<>();
        for (Player player : client.level.players()) {
            present.add(player.getUUID());
            State state = this.states.computeIfAbsent(player.getUUID(), id -> new State());
            boolean raised = player.isUsingItem() && player.getUseItem().is(Items.SHIELD);
            // Drops back to 0 on the first tick the shield is lowered.
            state.useTicks = raised ? state.useTicks + 1 : 0;
            // Only raised shields are recorded, so a break sound can only be pinned on a player
            // who was blocking.
            if (raised) this.breakSounds.record(player, null);

            // Vanilla puts the local player's shield on cooldown only when it is disabled.
            if (player == client.player) {
                boolean coolingDown = this.isCoolingDown(player);
                // Acts only on the rising edge, the tick the cooldown starts, not on every tick it
                // runs.
                if (coolingDown && !state.coolingDown) this.disable(player);
                state.coolingDown = coolingDown;
            }
        }
        // Forgets players who left the level, so a player who returns starts with fresh state.
        this.states.keySet().retainAll(present);
    }

    public void clear() {
        this.states.clear();
    }

    /** Once per disable: the sound and the local cooldown may both report it. */
    private void disable(Player player) {
        State state = this.states.computeIfAbsent(player.getUUID(), id -> new State());
        // Within 100 ticks of the last disable a report is a repeat and is ignored: a disable at
        // 200 blocks others until 300.
        if (this.tick - state.disabledAt < DISABLE_TICKS) return;
        state.disabledAt = this.tick;
        // A disabled shield is lowered, so the raise count starts over.
        state.useTicks = 0;
        WalksyLibEvents.SHIELD_DISABLE.invoker().disable(player);
    }

    @Override
    public boolean isUsingShield(Player player) {
        return this.isUsingShield(player, false);
    }

    /** Without {@code ignoreVanillaCooldown}, a raised shield counts once it blocks, after the vanilla delay. */
    @Override
    public boolean isUsingShield(Player player, boolean ignoreVanillaCooldown) {
        int ticks = this.shieldUseTicks(player);
        return ticks > 0 && (ignoreVanillaCooldown || ticks >= BLOCK_DELAY_TICKS);
    }

    @Override
    public int shieldUseTicks(Player player) {
        State state = this.states.get(player.getUUID());
        return state == null ? 0 : state.useTicks;
    }

    @Override
    public boolean isHoldingUsableShield(Player player) {
        return (player.getMainHandItem().is(Items.SHIELD) || player.getOffhandItem().is(Items.SHIELD)) && !this.isCoolingDown(player);
    }

    @Override
    public boolean isCoolingDown(@Nullable Player player) {
        return this.getCooldownProgress(player) > 0.0f;
    }

    /** The share of the cooldown still to run: 1 just after the shield was disabled, 0 once it is usable. */
    @Override
    public float getCooldownProgress(@Nullable Player player) {
        if (player == null) return 0.0f;
        if (player == Minecraft.getInstance().player) {
            return player.getCooldowns().getCooldownPercent(new ItemStack(Items.SHIELD), 0.0f);
        }
        State state = this.states.get(player.getUUID());
        // Linear over DISABLE_TICKS: 40 ticks after a disable gives 1 - 40/100 = 0.6. Clamped at 0
        // from 100 ticks on.
        return state == null ? 0.0f : Math.max(0.0f, 1.0f - (this.tick - state.disabledAt) / (float) DISABLE_TICKS);
    }
}
