// Host stand-in for Minecraft's net.minecraft.client.Minecraft: not the real class; only what WalksyLib calls.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.blaze3d.pipeline.MainTarget;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.VanillaPackResources;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;

import org.jetbrains.annotations.Nullable;

/**
 * The client: one instance, made on first {@link #getInstance()}. It holds the window, the open screen,
 * the managers and a queue of tasks. The host's main loop calls {@link #runAllTasks()}, {@link #tick()},
 * {@link #extractGui} and the input handlers; nothing runs on its own.
 */
public class Minecraft {
    @Nullable
    private static volatile Minecraft instance;

    public final Options options;
    public final KeyboardHandler keyboardHandler;
    public final MouseHandler mouseHandler;
    public final Font font;
    public final Gui gui;
    public final LevelRenderer levelRenderer = new LevelRenderer(this);
    /** The local player's actions while joined, else null. */
    @Nullable
    public MultiPlayerGameMode gameMode;
    @Nullable
    public ClientLevel level;
    @Nullable
    public LocalPlayer player;
    @Nullable
    public Screen screen;

    private final Window window;
    @Nullable
    private RenderTarget mainRenderTarget;
    private final ResourceManager resourceManager;
    private final TextureManager textureManager;
    private final ModelManager modelManager;
    private final ToastManager toastManager;
    private final TextInputManager textInputManager;
    private final DeltaTracker.Timer deltaTracker;
    private final Queue<Runnable> pendingTasks = new ConcurrentLinkedQueue<>();
    @Nullable
    private ItemModelResolver itemModelResolver;
    @Nullable
    private EntityRenderDispatcher entityRenderDispatcher;
    @Nullable
    private Overlay overlay;
    @Nullable
    private ClientPacketListener connection;
    private volatile Thread gameThread;

    private Minecraft() {
        this.gameThread = Thread.currentThread();
        this.window = new Window(1280, 720);
        this.options = new Options();
        this.keyboardHandler = new KeyboardHandler(this);
        this.mouseHandler = new MouseHandler(this);
        this.font = new Font();
        this.gui = new Gui(this);
        this.resourceManager = new MultiPackResourceManager(PackType.CLIENT_RESOURCES, List.of(new VanillaPackResources()));
        this.textureManager = new TextureManager(this.resourceManager);
        // The game's sprite atlases, empty here: every sprite looked up in them is the missing-texture sprite.
        for (Identifier location : List.of(AtlasIds.GUI, AtlasIds.ITEMS, AtlasIds.BLOCKS)) {
            TextureAtlas atlas = new TextureAtlas(location);
            atlas.upload(Map.of());
            this.textureManager.register(location, atlas);
        }
        this.modelManager = new ModelManager();
        this.toastManager = new ToastManager();
        this.textInputManager = new TextInputManager();
        this.deltaTracker = new DeltaTracker.Timer(20.0F);
    }

    public static Minecraft getInstance() {
        Minecraft client = instance;
        if (client == null) {
            synchronized (Minecraft.class) {
                client = instance;
                if (client == null) {
                    client = new Minecraft();
                    instance = client;
                }
            }
        }
        return client;
    }

    // ——— thread and tasks ———

    /** Whether the caller is the client thread: the one that made the client, or last ran its tasks or tick. */
    public boolean isSameThread() {
        return Thread.currentThread() == this.gameThread;
    }

    /** Queues a task for the next {@link #runAllTasks()}. */
    public void execute(Runnable task) {
        // This always queues, even on the client thread; the game's execute runs the task at once
        // when called on the client thread outside a running task.
        this.pendingTasks.add(task);
    }

    /** Runs the tasks queued so far, in order, on the calling thread (which becomes the client thread). */
    public void runAllTasks() {
        this.gameThread = Thread.currentThread();
        // Only the tasks already queued run now; one queued by a task waits for the next call,
        // whereas the game keeps polling until its queue is empty.
        List<Runnable> tasks = new ArrayList<>();
        for (Runnable task; (task = this.pendingTasks.poll()) != null; ) {
            tasks.add(task);
        }
        for (Runnable task : tasks) {
            task.run();
        }
    }

    /** Where the game goes once its first resource load has finished; the stand-in loads nothing. */
    private void onResourceLoadFinished() {
    }

    /** One game tick: the open screen ticks. */
    public void tick() {
        this.gameThread = Thread.currentThread();
        if (this.screen != null) {
            this.screen.tick();
        }
    }

    /**
     * One GUI frame into {@code graphics}: the HUD (in a world, unless hidden), the open screen with its
     * background, the overlay, then the toasts. The mouse position is the mouse handler's.
     */
    public void extractGui(GuiGraphicsExtractor graphics) {
        int mouseX = (int) this.mouseHandler.xpos();
        int mouseY = (int) this.mouseHandler.ypos();
        float partialTick = this.deltaTracker.getGameTimeDeltaPartialTick(false);
        if (this.level != null && !this.gui.hud.isHidden()) {
            this.gui.hud.extractRenderState(graphics, this.deltaTracker);
        }
        if (this.screen != null) {
            graphics.nextStratum();
            this.screen.extractRenderStateWithTooltipAndSubtitles(graphics, mouseX, mouseY, partialTick);
        }
        if (this.overlay != null) {
            graphics.nextStratum();
            this.overlay.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }
        this.toastManager.extractRenderState(graphics);
    }

    /** Closes the open screen and releases the textures. */
    public void close() {
        if (this.screen != null) {
            this.screen.removed();
            this.screen = null;
        }
        this.textureManager.close();
    }

    // ——— screens ———

    /** Replaces the open screen: the old one is told it was removed, the new one is sized to the GUI. */
    public void setScreen(@Nullable Screen screen) {
        if (this.screen != null) {
            this.screen.removed();
        }
        // Null stays null here; the game opens the title screen instead when there is no level,
        // and the death screen for a dead player.
        this.screen = screen;
        if (screen != null) {
            KeyMapping.releaseAll();
            screen.added();
            screen.init(this.window.getGuiScaledWidth(), this.window.getGuiScaledHeight());
        }
    }

    @Nullable
    public Overlay getOverlay() {
        return this.overlay;
    }

    public void setOverlay(@Nullable Overlay overlay) {
        this.overlay = overlay;
    }

    // ——— window ———

    public Window getWindow() {
        return this.window;
    }

    /** Resizes the window's framebuffer; the open screen is resized to the new GUI size. */
    public void setWindowSize(int width, int height) {
        this.window.setSize(width, height);
        this.resizeDisplay();
    }

    /** Sets the GUI scale (0 = automatic); the open screen is resized to the new GUI size. */
    public void setGuiScale(int scale) {
        this.window.setGuiScale(scale);
        this.resizeDisplay();
    }

    /** The window's render target, made on first use at the framebuffer size. */
    public RenderTarget getMainRenderTarget() {
        if (this.mainRenderTarget == null) {
            this.mainRenderTarget = new MainTarget(this.window.getWidth(), this.window.getHeight());
        }
        return this.mainRenderTarget;
    }

    public void resizeDisplay() {
        if (this.mainRenderTarget != null) {
            this.mainRenderTarget.resize(this.window.getWidth(), this.window.getHeight());
        }
        if (this.screen != null) {
            this.screen.resize(this.window.getGuiScaledWidth(), this.window.getGuiScaledHeight());
        }
    }

    public DeltaTracker.Timer getDeltaTracker() {
        return this.deltaTracker;
    }

    public TextInputManager textInputManager() {
        return this.textInputManager;
    }

    // ——— managers ———

    public ResourceManager getResourceManager() {
        return this.resourceManager;
    }

    public TextureManager getTextureManager() {
        return this.textureManager;
    }

    public ModelManager getModelManager() {
        return this.modelManager;
    }

    public ToastManager getToastManager() {
        return this.toastManager;
    }

    public ItemModelResolver getItemModelResolver() {
        if (this.itemModelResolver == null) {
            this.itemModelResolver = new ItemModelResolver();
        }
        return this.itemModelResolver;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        if (this.entityRenderDispatcher == null) {
            this.entityRenderDispatcher = new EntityRenderDispatcher();
        }
        return this.entityRenderDispatcher;
    }

    // ——— connection ———

    /** The connection to the server while joined, else null. */
    @Nullable
    public ClientPacketListener getConnection() {
        return this.connection;
    }

    /** Joins ({@code connection} set) or leaves (null) a server; the host sets {@link #level} and {@link #player} too. */
    public void setConnection(@Nullable ClientPacketListener connection) {
        this.connection = connection;
    }
}
