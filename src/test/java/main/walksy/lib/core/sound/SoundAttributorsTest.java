/*
 * Registers a SoundAttributor for totem sounds and records a nearby remote player. It checks that
 * an attribution fires only for the right sound, within the radius, on the client thread. A record
 * is used up once attributed, lapses after its tick limit and is cleared by leaving the server.
 */
package main.walksy.lib.core.sound;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import main.walksy.lib.TestGame;
import main.walksy.lib.api.sound.SoundAttributor;
import main.walksy.lib.core.WalksyLib;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.sounds.SoundEvents;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SoundAttributorsTest {

    @TempDir
    Path dir;

    @Test
    void soundNearARecordedPlayerIsAttributedToIt() throws InterruptedException {
        WalksyLib lib = TestGame.start(dir);
        Minecraft minecraft = Minecraft.getInstance();
        TestGame.join();
        RemotePlayer other = new RemotePlayer(minecraft.level, new GameProfile(UUID.randomUUID(), "Other"));
        other.setPos(10, 64, 10);
        minecraft.level.addEntity(other);
        List<SoundAttributor.Attribution<String>> heard = new ArrayList<>();
        // Listens for TOTEM_USE within radius 3, with each record lasting 10 ticks. Every
        // attribution is collected into heard.
        SoundAttributor<String> pops = SoundAttributor.<String>builder()
            .sounds(SoundEvents.TOTEM_USE)
            .radius(3)
            .expireAfterTicks(10)
            .onAttributed(heard::add)
            .register();

        pops.record(other, "totem");
        // One tick passes, well inside the 10-tick limit.
        TestGame.tick();
        lib.onSoundEvent(SoundEvents.ENDER_PEARL_THROW, 10, 64, 10);
        // (20, 64, 10) is 10 blocks from the player, outside radius 3.
        lib.onSoundEvent(SoundEvents.TOTEM_USE, 20, 64, 10);
        // Emitted from another thread and joined before the check.
        Thread network = new Thread(() -> lib.onSoundEvent(SoundEvents.TOTEM_USE, 10, 64, 10));
        network.start();
        network.join();
        assertTrue(heard.isEmpty(), "another sound, a sound out of range, a sound off the client thread");

        // One block from the player, inside the radius.
        lib.onSoundEvent(SoundEvents.TOTEM_USE, 11, 64, 10);
        assertEquals(1, heard.size());
        assertSame(other, heard.get(0).player());
        assertEquals("totem", heard.get(0).data());
        assertFalse(pops.isRecorded(other), "an attributed record is used up");

        pops.record(other, "late");
        // Eleven ticks exceed the 10-tick limit, so "late" has expired before the sound.
        TestGame.tick(11);
        lib.onSoundEvent(SoundEvents.TOTEM_USE, 10, 64, 10);
        pops.record(other, "left");
        // Leaving clears "left" before the next sound is heard.
        lib.onLeftServer();
        lib.onSoundEvent(SoundEvents.TOTEM_USE, 10, 64, 10);
        assertEquals(1, heard.size(), "an expired record, and records made before leaving the server");
    }
}
