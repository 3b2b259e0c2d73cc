/*
 * Declares queries for a player's shield use and cooldown, leaving detection to implementations;
 * only the cooldown queries are annotated to accept a null player.
 */
package main.walksy.lib.api.data;

import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * Read-only view of the shield blocking state.
 */
public interface ShieldState {

    boolean isUsingShield(Player player);

    boolean isUsingShield(Player player, boolean ignoreVanillaCooldown);

    int shieldUseTicks(Player player);

    boolean isHoldingUsableShield(Player player);

    boolean isCoolingDown(@Nullable Player player);

    float getCooldownProgress(@Nullable Player player);
}
