package main.walksy.lib;

import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.UUID;

import main.walksy.lib.api.event.WalksyLibEvents;
import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.render.WLRenderSystem;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.data.registries.VanillaRegistries;
import net.minecraft.network.protocol.game.ClientboundLoginPacket;

/**
 * The game's part for the tests: starts WalksyLib through its {@code client} entrypoint with the test mod on the
 * classpath, and makes the calls the game's hooks (the mixins) make for ticks, frames and input. Each test class
 * runs in a JVM of its own (see the module's surefire settings), so it may start the game once.
 */
public final class TestGame {

    private TestGame() {
    }

    /** Points the game directory and {@code user.home} into {@code dir}, then starts the game. */
    public static WalksyLib start(Path dir) {
        // Both properties are set before any entrypoint runs, so startup reads the test paths. The
        // shared file then lands under home/.walksylib inside the temp directory.
        System.setProperty("host.gameDir", dir.resolve("game").toString());
        System.setProperty("user.home", dir.resolve("home").toString());
        // Every "client" entrypoint initialises before commands are refreshed and before the ready
        // calls.
        for (var container : FabricLoader.getInstance().getEntrypointContainers("client", ClientModInitializer.class)) {
            container.getEntrypoint().onInitializeClient();
        }
        // Refreshed after the entrypoints, so commands they registered are in the dispatcher that
        // command() uses.
        ClientCommandManager.refresh(null);
        Minecraft minecraft = Minecraft.getInstance();
        // WalksyLib's own ready step runs before the public CLIENT_READY listeners hear of it.
        WalksyLib.getInstance().onClientReady();
        WalksyLibEvents.CLIENT_READY.invoker().ready(minecraft);
        return WalksyLib.getInstance();
    }

    /**
     * One client tick, as {@code MinecraftMixin} wraps it; in a world, the entities tick too, with
     * {@code LocalPlayerMixin}'s call after the local player's.
     */
    public static void tick() {
        Minecraft minecraft = Minecraft.getInstance();
        // The order is START event, queued tasks, game tick, entities, WalksyLib's end of tick,
        // then END event. Listeners may depend on this sequence.
        WalksyLibEvents.START_CLIENT_TICK.invoker().tick(minecraft);
        minecraft.runAllTasks();
        minecraft.tick();
        // Entities tick only in a world. Before join() there is no level or player, so
        // onLocalPlayerTick is skipped.
        if (minecraft.level != null && minecraft.player != null) {
            minecraft.level.tickEntities();
            WalksyLib.getInstance().onLocalPlayerTick();
        }
        WalksyLib.getInstance().onClientTickEnd(minecraft);
        WalksyLibEvents.END_CLIENT_TICK.invoker().tick(minecraft);
    }

    /**
     * A count of zero or less runs no tick.
     */
    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            tick();
        }
    }

    /** Joins a server as "Me": its login packet is handled, with {@code ClientPlayNetworkMixin}'s calls after it. */
    public static void join() {
        ClientPacketListener connection = new ClientPacketListener(new GameProfile(UUID.randomUUID(), "Me"),
            VanillaRegistries.createRegistryAccess());
        ClientboundLoginPacket login = new ClientboundLoginPacket(100, false);
        connection.handleLogin(login);
        // The public join event fires only after the game has handled the login packet, and before
        // WalksyLib's own join step.
        WalksyLibEvents.CLIENT_JOIN_SERVER.invoker().join(login);
        WalksyLib.getInstance().onJoinedServer();
    }

    /** One GUI frame of the open screen, with the flushes the render mixins make. */
    public static GuiGraphicsExtractor frame() {
        // The flushes run in the order the render mixins call them. That order decides what draws
        // over what.
        WLRenderSystem.beginFrame();
        // Each frame gets a fresh render state, so nothing carries over from the last frame.
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(Minecraft.getInstance(), new GuiRenderState());
        Minecraft.getInstance().extractGui(graphics);
        WLRenderSystem.renderGlass();
        WLRenderSystem.flushText();
        WLRenderSystem.renderGlassTop();
        WLRenderSystem.flushDev();
        return graphics;
    }

    /** A primary-button press at (x, y), fed to the game and to WalksyLib's mouse state as the mouse hook does. */
    public static void press(double x, double y) {
        Minecraft minecraft = Minecraft.getInstance();
        // The move comes first so that both the press and WalksyLib's state see the cursor at (x,
        // y).
        minecraft.mouseHandler.onMove(x, y);
        // WalksyLib's mouse state changes before the game handles the button, in the hook's order.
        WalksyLib.getInstance().getMouseHandler().onButton(1, 1);
        minecraft.mouseHandler.onButton(1, true, 0);
    }

    public static void release(double x, double y) {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.mouseHandler.onMove(x, y);
        // The release mirrors press: WalksyLib's state is cleared before the game sees the
        // release.
        WalksyLib.getInstance().getMouseHandler().onButton(1, 0);
        minecraft.mouseHandler.onButton(1, false, 0);
    }

    /**
     * No frame or tick runs between press and release.
     */
    public static void click(double x, double y) {
        press(x, y);
        release(x, y);
    }

    /** A key press and release (SDL scancodes), through the key hook's call and the game. */
    public static void key(int key, int modifiers) {
        Minecraft minecraft = Minecraft.getInstance();
        // The key code is passed as the scancode too.
        WalksyLib.getInstance().onKeyInput(key, KeyboardHandler.PRESS, key);
        minecraft.keyboardHandler.keyPress(KeyboardHandler.PRESS, new KeyEvent(key, key, modifiers));
        // The release follows with no tick in between, so anything checking held keys during a
        // tick never sees this key down.
        WalksyLib.getInstance().onKeyInput(key, KeyboardHandler.RELEASE, key);
        minecraft.keyboardHandler.keyPress(KeyboardHandler.RELEASE, new KeyEvent(key, key, modifiers));
    }

    public static void type(String text) {
        // There is one event per code point, so characters outside the BMP arrive whole rather
        // than as two surrogates. No modifiers are sent.
        text.codePoints().forEach(c -> Minecraft.getInstance().keyboardHandler.charTyped(new CharacterEvent(c, 0)));
    }

    /** Runs a chat command line through the client command dispatcher. */
    public static int command(String line) {
        // This returns the dispatcher's result, for example 1 or 0 from "walksylib hud". Lines are
        // passed both with and without a leading slash.
        return ClientCommandManager.execute(line);
    }
}
