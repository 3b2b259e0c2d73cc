/*
 * Walks the shield tracker through a local and a remote player who both raise an off-hand shield.
 * Use ticks count up, and blocking starts only after the raise delay unless the caller asks to
 * skip it. Disables are reported through the SHIELD_DISABLE event. The local player's disable is
 * seen from its item cooldown and the remote player's only from a break sound at its position; the
 * break sound that follows the local disable does not produce a second event. Cooldown progress is
 * checked at halfway and at its end, and leaving the server clears every tracked player.
 */
package main.walksy.lib.core.mods.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import main.walksy.lib.TestGame;
import main.walksy.lib.api.data.ShieldState;
import main.walksy.lib.api.event.WalksyLibEvents;
import main.walksy.lib.core.WalksyLib;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShieldStateDataTrackerTest {

    @TempDir
    Path dir;

    @Test
    void shieldUseCooldownAndDisable() {
        WalksyLib lib = TestGame.start(dir);
        List<Player> disabled = new ArrayList<>();
        WalksyLibEvents.SHIELD_DISABLE.register(disabled::add);
        Minecraft minecraft = Minecraft.getInstance();
        TestGame.join();
        LocalPlayer me = minecraft.player;
        // Placed at 10, 64, 10 so the later break sound at 10.5, 64, 10 is matched to this player
        // and not to the local one.
        RemotePlayer other = new RemotePlayer(minecraft.level, new GameProfile(UUID.randomUUID(), "Other"));
        other.setPos(10, 64, 10);
        minecraft.level.addEntity(other);
        for (Player player : List.of(me, other)) {
            player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.SHIELD));
            player.startUsingItem(InteractionHand.OFF_HAND);
        }
        ShieldState shields = lib.getShieldStateData();

        // After four ticks the use count is 4 but blocking needs one tick more; passing true to
        // isUsingShield skips that delay.
        TestGame.tick(4);
        assertEquals(4, shields.shieldUseTicks(other));
        assertFalse(shields.isUsingShield(other), "a shield blocks only after the raise delay");
        assertTrue(shields.isUsingShield(other, true));
        TestGame.tick();
        assertTrue(shields.isUsingShield(other));
        assertTrue(shields.isUsingShield(me));
        assertTrue(shields.isHoldingUsableShield(me));

        // An axe hit on the local player: the lowered shield and its item cooldown, then the break sound.
        me.stopUsingItem();
        me.getCooldowns().addCooldown(new ItemStack(Items.SHIELD), 100);
        TestGame.tick();
        assertEquals(List.of(me), disabled);
        lib.onSoundEvent(SoundEvents.SHIELD_BREAK, me.getX(), me.getY(), me.getZ());
        assertEquals(List.of(me), disabled, "the sound of the same disable is not a second one");
        assertTrue(shields.isCoolingDown(me));
        assertFalse(shields.isHoldingUsableShield(me));
        assertFalse(shields.isUsingShield(me));

        // Another player's cooldown is not sent: the break sound at them disables it.
        lib.onSoundEvent(SoundEvents.SHIELD_BREAK, 10.5, 64, 10);
        assertEquals(List.of(me, other), disabled);
        other.stopUsingItem();
        // 50 of the 100 cooldown ticks put progress near 0.5, within 0.02; 50 more end the
        // cooldown for both players.
        TestGame.tick(50);
        assertEquals(0.5f, shields.getCooldownProgress(other), 0.02f);
        assertFalse(shields.isHoldingUsableShield(other));
        TestGame.tick(50);
        assertFalse(shields.isCoolingDown(other));
        assertFalse(shields.isCoolingDown(me));
        assertTrue(shields.isHoldingUsableShield(other));

        other.startUsingItem(InteractionHand.OFF_HAND);
        TestGame.tick(2);
        // Two ticks into a fresh raise, so the use count would be nonzero had leaving not cleared
        // it.
        lib.onLeftServer();
        assertEquals(0, shields.shieldUseTicks(other), "leaving the server forgets every player");
    }
}
