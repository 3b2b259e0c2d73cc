/*
 * Raises ATTACK_ENTITY whenever the local game mode's attack runs, with the attacking player and
 * the target.
 */
package main.walksy.lib.core.mixin.events;

import main.walksy.lib.api.event.WalksyLibEvents;

import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MultiPlayerGameMode.class)
public class MultiPlayerGameModeMixin {
    @Inject(method = "attack", at = @At("HEAD"))
    private void walksylib$onAttack(Player player, Entity target, CallbackInfo ci) {
        // Fires before vanilla's attack logic and cannot cancel it, since the injection is not
        // cancellable.
        WalksyLibEvents.ATTACK_ENTITY.invoker().attack(player, target);
    }
}
