package example;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.renderpearl.api.textures.FilterMode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.UUID;

import main.walksy.lib.api.event.Cancellable;
import main.walksy.lib.api.event.WalksyLibEvents;
import main.walksy.lib.api.render.WLGraphics3D;
import main.walksy.lib.core.WalksyLib;
import main.walksy.lib.core.mods.Mod;
import main.walksy.lib.core.render.GuiContext;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.WLRenderSystem;
import main.walksy.lib.core.render.gpu.WLTexture;
import main.walksy.lib.core.render.perf.PerformanceMonitorWindow;
import main.walksy.lib.core.render.texture.ItemModels;
import main.walksy.lib.core.toast.ToastRenderer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.render.GuiItemAtlas;
import net.minecraft.client.gui.render.GuiRenderer;
import net.minecraft.client.gui.render.pip.GuiEntityRenderer;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.state.gui.pip.GuiEntityRenderState;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.Connection;
import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundLoginPacket;
import net.minecraft.resources.Identifier;

import org.apache.logging.log4j.util.TriConsumer;

/**
 * The host's part, as the game does it: starts the stand-in client, loads the mods on the classpath through the
 * stand-in Fabric Loader and calls their {@code client} entrypoints, then runs ticks, frames and input as typed on
 * standard input. The stand-in weaves no mixins, so each call WalksyLib's mixins add to the game is made here by
 * hand, at the point the mixin names (the comments say which).
 */
public final class ExampleHost {
    /**
     * Any line whose first word matches no case, "help" included, prints this text.
     */
    static final String HELP = """
            /<command>             a chat command, then a tick: /walksylib, /walksylib hud, /walksylib server
            tick [n]               n game ticks (default 1)
            frame                  a rendered frame: the world, the HUD, the open screen, the toasts
            press x y [button]     a mouse button goes down at (x, y), GUI pixels (1 left, 2 middle, 3 right)
            release x y [button]   and up again
            drag x y               the mouse moves to (x, y), dragging with the held button
            scroll x y amount      the wheel turns at (x, y), up is positive
            key code [modifiers]   a key is pressed and released (SDL scancodes: A 4 .. Z 29, Return 40,
                                   Escape 41, Backspace 42, Tab 43; modifiers: Shift 1, Ctrl 64)
            type text              characters are typed
            drop path...           files are dropped onto the window
            join                   the client joins a server (its login packet arrives)
            leave                  and leaves it
            payload id hex         a payload from the server, e.g. payload walksylib:control 0400
            quit                   the game closes (configs saved); so does the end of the input""";

    // ConnectionMixin's way back onto the client thread for a packet a listener re-schedules.
    private static final TriConsumer<Minecraft, Packet<?>, PacketListener> HANDLE_ON_CLIENT_THREAD =
            (minecraft, packet, listener) -> minecraft.execute(() -> handle(packet, listener));

    private final Minecraft minecraft = Minecraft.getInstance();
    private final GameRenderer gameRenderer = new GameRenderer(this.minecraft);
    private final GuiRenderState guiRenderState = new GuiRenderState();
    private final GuiRenderer guiRenderer = new GuiRenderer(this.guiRenderState, this::blur,
            List.of(new PreviewCapturingRenderer()), () -> this.minecraft.getWindow().getGuiScale());
    private final GuiItemAtlas itemAtlas = new GuiItemAtlas(16 * this.minecraft.getWindow().getGuiScale(), 1024);
    /**
     * True only until the first frame, so the panel warmup's onLoadingFinished runs once, in the
     * frame start() draws.
     */
    private boolean loadingOverlay = true;
    /**
     * Starts as "screen: none", so nothing is printed until a screen opens or the focus changes.
     */
    private String shown = "screen: none";
    /**
     * Counts every tick run so far, across calls, and is printed after each tick line.
     */
    private int ticks;

    public static void main(String[] args) throws IOException {
        ExampleHost host = start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            // handle returns false only after it has quit, so returning here skips a second quit.
            if (!host.handle(line)) {
                return;
            }
        }
        // The end of input quits the same way a typed quit does, so the configs are still saved.
        host.handle("quit");
    }

    /** The game's start: the mods' client entrypoints, the client commands, then the end of the resource load. */
    public static ExampleHost start() {
        for (var container : FabricLoader.getInstance().getEntrypointContainers("client", ClientModInitializer.class)) {
            container.getEntrypoint().onInitializeClient();
        }
        ClientCommandManager.refresh(null);
        // The host is built after the entrypoints run and before onClientReady, the order the
        // game's resource load gives.
        ExampleHost host = new ExampleHost();
        // MinecraftMixin, at the tail of onResourceLoadFinished
        WalksyLib.getInstance().onClientReady();
        WalksyLibEvents.CLIENT_READY.invoker().ready(host.minecraft);
        // This first frame clears loadingOverlay, so the warmup runs during start, before any
        // typed line.
        host.frame();
        System.out.println("Game directory " + FabricLoader.getInstance().getGameDir() + ", GUI "
                + host.minecraft.getWindow().getGuiScaledWidth() + "x" + host.minecraft.getWindow().getGuiScaledHeight());
        for (Mod mod : WalksyLib.getInstance().getModEntryPointList().getMods()) {
            System.out.println("Uses WalksyLib: " + mod.getDisplayName() + (mod.hasConfig() ? ", config " + mod.getConfig().path() : ""));
        }
        System.out.println("Type a line (help lists them).");
        return host;
    }

    /** Runs one typed line and prints what it did, and the open screen (or its focus) when that changed. */
    public boolean handle(String typed) {
        String line = typed.trim();
        // A blank line leaves words as [""], which the "" case takes; the trim keeps words[0]
        // non-empty otherwise.
        String[] words = line.split("\\s+");
        try {
            // A line starting with "/" goes to command whole, so its words are not used.
            String done = line.startsWith("/") ? command(line) : switch (words[0]) {
                case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                case "frame" -> "frame: " + frame() + " draws";
                case "press", "release" -> button(number(words[1]), number(words[2]),
                        words.length > 3 ? Integer.parseInt(words[3]) : 1, words[0].equals("press"));
                case "drag" -> move(number(words[1]), number(words[2]));
                case "scroll" -> scroll(number(words[1]), number(words[2]), number(words[3]));
                case "key" -> key(Integer.parseInt(words[1]), words.length > 2 ? Integer.parseInt(words[2]) : 0);
                // Drops the word "type" and the spaces after it; a bare "type" gives empty text
                // and 0 characters.
                case "type" -> type(line.substring(4).trim());
                case "drop" -> drop(Arrays.stream(words, 1, words.length).map(Path::of).toList());
                case "join" -> join();
                case "leave" -> leave();
                // Without a hex word the payload is empty; odd-length or non-hex text throws
                // IllegalArgumentException, caught below.
                case "payload" -> payload(Identifier.parse(words[1]), HexFormat.of().parseHex(words.length > 2 ? words[2] : ""));
                // null is the quit signal handled below, distinct from "", which prints nothing.
                case "quit" -> null;
                case "" -> "";
                default -> HELP;
            };
            if (done == null) {
                quit();
                return false;
            }
            if (!done.isEmpty()) {
                System.out.println(done);
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            System.out.println("Can't read that line: " + e.getMessage() + " (help lists the lines)");
        }
        Screen screen = this.minecraft.screen;
        // Comparing the whole text means only a change of screen or focus is printed.
        String now = screen == null ? "screen: none" : screen.getFocused() == null ? "screen: " + screen.getClass().getSimpleName()
                : "screen: " + screen.getClass().getSimpleName() + ", focus: " + screen.getFocused().getClass().getSimpleName();
        if (!now.equals(this.shown)) {
            System.out.println(now);
            this.shown = now;
        }
        return true;
    }

    /** A chat command (its feedback is printed), then a tick, so what it schedules on the client has run. */
    private String command(String line) {
        // The command's own feedback is printed elsewhere, so this returns "" and handle prints
        // nothing more.
        ClientCommandManager.execute(line);
        tick(1);
        return "";
    }

    /** Client ticks: each runs the queued tasks, then Minecraft.tick with MinecraftMixin's and LocalPlayerMixin's calls. */
    private String tick(int count) {
        // A count of 0 or less runs nothing and just reports the current total.
        for (int i = 0; i < count; i++, this.ticks++) {
            // Tasks queued since the last tick, such as onLeftServer from close, run before this
            // tick's events.
            this.minecraft.runAllTasks();
            // MinecraftMixin, at the head of tick
            WalksyLibEvents.START_CLIENT_TICK.invoker().tick(this.minecraft);
            this.minecraft.tick();
            // The player events and onLocalPlayerTick only run while a level and player exist,
            // that is, between join and leave.
            if (this.minecraft.level != null && this.minecraft.player != null) {
                // LocalPlayerMixin around the player's tick; the player is the stand-in level's only entity
                WalksyLibEvents.START_LOCAL_PLAYER_TICK.invoker().tick(this.minecraft.player);
                this.minecraft.level.tickEntities();
                WalksyLib.getInstance().onLocalPlayerTick();
                WalksyLibEvents.END_LOCAL_PLAYER_TICK.invoker().tick(this.minecraft.player);
            }
            // MinecraftMixin, at the tail of tick
            WalksyLib.getInstance().onClientTickEnd(this.minecraft);
            WalksyLibEvents.END_CLIENT_TICK.invoker().tick(this.minecraft);
        }
        return "tick " + this.ticks;
    }

    /** One frame, as GameRenderer renders it: the world, the GUI's extraction, then the GUI's draws. */
    private int frame() {
        // The world is rendered first, so RENDER_3D listeners run before any GUI extraction of
        // this frame.
        this.minecraft.levelRenderer.renderLevel();
        if (this.minecraft.level != null) {
            // LevelRendererMixin, at the tail of submitEntities
            WalksyLibEvents.RENDER_3D.invoker().render(new WLGraphics3D(new PoseStack(),
                    this.minecraft.levelRenderer.getSubmitNodeStorage(), this.minecraft.getDeltaTracker()));
        }
        // LiquidGlassGameRendererMixin, at the head of GameRenderer.extract
        WLRenderSystem.beginFrame();
        // The render state is cleared, so the last frame's elements are not drawn again.
        this.guiRenderState.reset();
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(this.minecraft, this.guiRenderState);
        WLGraphics2D graphics2D = GuiContext.graphics(graphics);
        // Minecraft.extractGui: the HUD, the screen, the overlay, the toasts
        if (this.minecraft.level != null && !this.minecraft.gui.hud.isHidden()) {
            this.minecraft.gui.hud.extractRenderState(graphics, this.minecraft.getDeltaTracker());
            // HudMixin, at the tail of Hud.extractRenderState
            WalksyLib.getInstance().getHudSpaces().renderAll(graphics2D);
            WalksyLibEvents.RENDER_HUD.invoker().render(graphics2D, this.minecraft.getDeltaTracker());
        }
        if (this.minecraft.screen != null) {
            // The screen goes in a new stratum, after the HUD's elements.
            graphics.nextStratum();
            // The mouse position is truncated to whole GUI pixels.
            this.minecraft.screen.extractRenderStateWithTooltipAndSubtitles(graphics,
                    (int) this.minecraft.mouseHandler.xpos(), (int) this.minecraft.mouseHandler.ypos(),
                    this.minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(false));
        }
        if (this.loadingOverlay) {
            // LoadingOverlayWarmupMixin: the loading overlay's frame once the resources are loaded
            this.loadingOverlay = false;
            WalksyLib.getInstance().getPanelWarmup().onLoadingFinished(graphics2D);
        }
        // ToastManagerMixin, at the head of ToastManager.extractRenderState; the stand-in shows no vanilla toasts
        ToastRenderer.render(graphics2D, 0F);
        PerformanceMonitorWindow.get().extract(graphics2D);
        this.minecraft.getToastManager().extractRenderState(graphics);
        graphics.applyCursor(this.minecraft.getWindow());
        // GuiRenderer.render, with MsdfGuiRendererMixin's calls after prepareItemElements and after draw
        ItemModels.flushFaded(this.itemAtlas, this.guiRenderState);
        this.guiRenderer.render();
        // Text is only flushed when the GUI renderer drew something this frame.
        if (!this.guiRenderer.draws().isEmpty()) {
            WLRenderSystem.flushText();
        }
        WLRenderSystem.renderGlassTop();
        WLRenderSystem.flushDev();
        // The draw count is what the frame line prints.
        return this.guiRenderer.draws().size();
    }

    /** GameRenderer.processBlurEffect, with LiquidGlassGameRendererMixin's redirect of the blur and call after it. */
    private void blur() {
        // The GuiRenderer calls this where it would blur; the vanilla blur only runs when the
        // glass uniforms ask for it, but renderGlass always runs.
        if (WLRenderSystem.glassUniforms().wantsVanillaBlur()) {
            this.gameRenderer.processBlurEffect();
        }
        WLRenderSystem.renderGlass();
    }

    private String button(double x, double y, int button, boolean pressed) {
        // The cursor moves first, so the press or release lands at (x, y) for handlers that read
        // the mouse position.
        this.minecraft.mouseHandler.onMove(x, y);
        // MouseHandlerMixin, at the head of onButton
        WalksyLib.getInstance().getMouseHandler().onButton(button, pressed ? 1 : 0);
        WalksyLibEvents.MOUSE_BUTTON_INPUT.invoker().button(button, pressed ? 1 : 0, 0);
        this.minecraft.mouseHandler.onButton(button, pressed, 0);
        return "button " + button + (pressed ? " down" : " up") + at(x, y);
    }

    private String move(double x, double y) {
        this.minecraft.mouseHandler.onMove(x, y);
        return "mouse" + at(x, y);
    }

    private String scroll(double x, double y, double amount) {
        this.minecraft.mouseHandler.onMove(x, y);
        // MouseHandlerMixin, at the head of onScroll
        WalksyLibEvents.MOUSE_SCROLL_INPUT.invoker().scroll(amount, 0);
        this.minecraft.mouseHandler.onScroll(0, amount);
        return "scrolled " + amount + at(x, y);
    }

    private String key(int code, int modifiers) {
        // Each key line is a press then a release, each announced to WalksyLib and KEY_INPUT
        // before the keyboard handler sees it.
        for (int action : new int[] {KeyboardHandler.PRESS, KeyboardHandler.RELEASE}) {
            // The typed code is used as both the key and the scancode.
            KeyEvent event = new KeyEvent(code, code, modifiers);
            // KeyboardHandlerMixin, at the head of keyPress
            WalksyLib.getInstance().onKeyInput(event.key(), action, event.scancode());
            WalksyLibEvents.KEY_INPUT.invoker().key(event.key(), event.scancode(), event.modifiers(), action);
            this.minecraft.keyboardHandler.keyPress(action, event);
        }
        return "key " + code + " pressed and released";
    }

    private String type(String text) {
        // Code points, not chars, are sent, so a character outside the BMP is one event and counts
        // as one character.
        text.codePoints().forEach(c -> this.minecraft.keyboardHandler.charTyped(new CharacterEvent(c, 0)));
        return "typed " + text.codePointCount(0, text.length()) + " characters";
    }

    private String drop(List<Path> paths) {
        // MouseHandlerMixin, at the head of onDrop
        WalksyLib.getInstance().onFileDrop(paths);
        WalksyLibEvents.FILE_DROP.invoker().dropFile(paths, 0);
        this.minecraft.mouseHandler.onDrop(paths, 0);
        return "dropped " + paths.size() + " file(s)";
    }

    /** The server's login packet arrives on a new connection: the client joins, with ClientPlayNetworkMixin's calls. */
    private String join() {
        // Only one connection at a time; a second join changes nothing.
        if (this.minecraft.getConnection() != null) {
            return "Already on a server";
        }
        // A name-based UUID from a fixed string, so the profile is the same every run.
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes(StandardCharsets.UTF_8)), "Player");
        ClientPacketListener listener = new ClientPacketListener(profile,
                RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY)) {
            @Override
            public void handleLogin(ClientboundLoginPacket packet) {
                // The super call comes first, so the join event and onJoinedServer see the
                // logged-in client.
                super.handleLogin(packet);
                // ClientPlayNetworkMixin, at the tail of handleLogin
                WalksyLibEvents.CLIENT_JOIN_SERVER.invoker().join(packet);
                WalksyLib.getInstance().onJoinedServer();
            }

            @Override
            public void close() {
                // ClientPlayNetworkMixin, at the head of close
                WalksyLibEvents.CLIENT_LEFT_SERVER.invoker().leave();
                // onLeftServer is queued on the client thread, so it runs at the next tick or at
                // quit's runAllTasks, not inside close.
                Minecraft.getInstance().execute(() -> WalksyLib.getInstance().onLeftServer());
                super.close();
            }
        };
        Connection connection = new Connection(listener) {
            @Override
            public void channelRead0(Packet<?> packet) {
                // Once the listener stops accepting messages, packets are dropped before any event
                // sees them.
                if (!listener.isAcceptingMessages()) {
                    return;
                }
                // ConnectionMixin, around genericsFtw
                Cancellable cancellable = new Cancellable();
                WalksyLibEvents.START_RECEIVE_PACKET.invoker().receive(packet, listener, HANDLE_ON_CLIENT_THREAD, cancellable);
                if (cancellable.isCancelled()) {
                    return;
                }
                super.channelRead0(packet);
                // END_RECEIVE_PACKET gets a fresh Cancellable whose state is never read, so
                // cancelling it changes nothing.
                WalksyLibEvents.END_RECEIVE_PACKET.invoker().receive(packet, listener, HANDLE_ON_CLIENT_THREAD, new Cancellable());
            }
        };
        // The login packet is handled at once, on the calling thread.
        connection.channelRead0(new ClientboundLoginPacket(1, false));
        // No player after the login packet means a listener cancelled it.
        return this.minecraft.player != null ? "Joined as " + profile.name() : "The login packet was dropped";
    }

    private String leave() {
        if (this.minecraft.getConnection() == null) {
            return "Not on a server";
        }
        // This runs the overridden close from join, so CLIENT_LEFT_SERVER fires before the
        // listener closes.
        this.minecraft.getConnection().close();
        return "Left the server";
    }

    /** A payload from the server, decoded and handed to its receiver by the stand-in's Fabric networking. */
    private String payload(Identifier id, byte[] data) {
        if (this.minecraft.getConnection() == null) {
            return "Not on a server: join first";
        }
        // An undelivered payload returns "", so nothing is printed for it.
        return ClientPlayNetworking.receiveFromServer(id, data) ? "delivered " + id : "";
    }

    /** The game closes: it leaves the server, then Minecraft.close with MinecraftMixin's call at its head. */
    private void quit() {
        if (this.minecraft.getConnection() != null) {
            // Leaving first and running the queued tasks lets onLeftServer finish before
            // onClientStopping.
            System.out.println(leave());
            this.minecraft.runAllTasks();
        }
        // onClientStopping runs before Minecraft.close, as at its head.
        WalksyLib.getInstance().onClientStopping();
        this.minecraft.close();
        System.out.println("Closed; configs saved in " + FabricLoader.getInstance().getConfigDir());
    }

    private static double number(String word) {
        // A bad number throws NumberFormatException, which handle reports.
        return Double.parseDouble(word);
    }

    private static String at(double x, double y) {
        // Coordinates are rounded half up for the output, so 92.5 prints as 93.
        return String.format(" at %.0f %.0f", x, y);
    }

    @SuppressWarnings("unchecked")
    private static <T extends PacketListener> void handle(Packet<T> packet, PacketListener listener) {
        // The cast only lets a packet of unknown listener type be handled by the listener it
        // arrived with.
        packet.handle((T) listener);
    }

    /** The GUI's entity renderer, with PictureInPictureCaptureMixin's call at the head of blitTexture. */
    private static final class PreviewCapturingRenderer extends GuiEntityRenderer {
        @Override
        protected void blitTexture(GuiEntityRenderState state, GuiRenderState guiRenderState) {
            // Without a texture view, or when capture returns false, the vanilla blit draws; a
            // successful capture replaces it.
            if (textureView() == null || !WalksyLib.getInstance().getPreviewEntities().capture(state,
                    WLTexture.wrap(textureView(), RenderSystem.getSamplerCache().getRepeat(FilterMode.NEAREST)))) {
                super.blitTexture(state, guiRenderState);
            }
        }
    }
}
