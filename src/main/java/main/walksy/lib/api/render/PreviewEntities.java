/*
 * Keeps one preview entity per entity type for the current client level, and passes each render to
 * Minecraft's picture-in-picture GUI path. `of` builds or reuses the cached instance and clears
 * the cache when the level changes or is absent. `render` maps the pane rectangle through the
 * current 2D pose into whole pixels and queues a GuiEntityRenderState. When a content stratum is
 * active, it also submits a blit that waits in `pending` until `capture` hands it its texture.
 */
package main.walksy.lib.api.render;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import main.walksy.lib.core.render.ContentStratum;
import main.walksy.lib.core.render.WLGraphics2D;
import main.walksy.lib.core.render.WLRenderSystem;
import main.walksy.lib.core.render.gpu.WLTexture;
import main.walksy.lib.core.render.preview.PreviewEntityBlit;
import main.walksy.lib.core.render.preview.PreviewPlayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.state.gui.pip.GuiEntityRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Renders real Minecraft entities into preview panes. */
public final class PreviewEntities {
    /**
     * Values may be null, because a failed `create` is stored as it is and `forget` sets entries
     * to null.
     */
    private final Map<EntityType<?>, Entity> cache = new HashMap<>();
    /**
     * Render states waiting for their captured texture. Identity keys, so two renders of one
     * type never share an entry. Emptied once it grows to {@link #MAX_PENDING}.
     */
    private final Map<Object, PreviewEntityBlit> pending = new IdentityHashMap<>();
    /**
     * Each created entity takes the next ID down from here, so two preview entities never share an
     * ID within one run.
     */
    private static final int FIRST_PREVIEW_ID = -1_000_000;
    private static final int MAX_PENDING = 8;
    private static final int FULL_BRIGHT = 15728880;
    private Level cachedLevel;
    private int nextId = FIRST_PREVIEW_ID;

    public @Nullable Entity of(EntityType<?> type) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            cache.clear();
            cachedLevel = null;
            return null;
        }
        // Entities are created against a level, so a different level object invalidates every
        // cached instance.
        if (cachedLevel != minecraft.level) {
            cache.clear();
            cachedLevel = minecraft.level;
        }
        // This checks `containsKey` rather than a null `get`, so a type whose creation returned
        // null is not retried until the cache is cleared.
        if (!cache.containsKey(type)) {
            cache.put(type, create(type, minecraft));
        }
        Entity entity = cache.get(type);
        // The preview player copies the local player's model parts on every lookup, not only when
        // it is created.
        if (entity instanceof PreviewPlayer player && minecraft.player != null) {
            player.copyModelParts(minecraft.player);
        }
        return entity;
    }

    @Nullable
    public Entity player() {
        LocalPlayer player = Minecraft.getInstance().player;
        return player == null ? null : of(player.getType());
    }

    private @Nullable Entity create(EntityType<?> type, Minecraft minecraft) {
        try {
            // The local player's type gets a PreviewPlayer with the local game profile; every
            // other type is created through the entity type with the LOAD spawn reason.
            Entity entity = minecraft.player != null && type == minecraft.player.getType()
                ? new PreviewPlayer(minecraft.level, minecraft.player.getGameProfile())
                : type.create(minecraft.level, EntitySpawnReason.LOAD);
            if (entity != null) entity.setId(nextId--);
            return entity;
        } catch (RuntimeException broken) {
            return null;
        }
    }

    /**
     * This sets the matching entry to null rather than removing it, so `of` returns null for that
     * type until the level changes.
     */
    void forget(Entity entity) {
        cache.replaceAll((type, cached) -> cached == entity ? null : cached);
    }

    /**
     * Attach a captured texture to the blit recorded for the given render state. Returns
     * false when no blit is waiting for that state.
     */
    public boolean capture(Object state, WLTexture texture) {
        // Removing the entry means each state can be captured at most once; a second call returns
        // false.
        PreviewEntityBlit blit = pending.remove(state);
        if (blit == null) return false;
        blit.texture(texture);
        return true;
    }

    void render(WLGraphics2D graphics, Entity entity, float centerX, float centerY, float scale,
                Vector3f translation, Quaternionf rotation, float x, float y, float width, float height, float alpha) {
        // Only scale (m00, m11) and translation (m20, m21) of the pose are used. For example, m00
        // = 2, m20 = 10, x = 5 and width = 100 give x0 = 20 and x1 = 220.
        Matrix3x2f pose = new Matrix3x2f(graphics.pose());
        int x0 = Math.round(pose.m00() * x + pose.m20());
        int y0 = Math.round(pose.m11() * y + pose.m21());
        int x1 = Math.round(pose.m00() * (x + width) + pose.m20());
        int y1 = Math.round(pose.m11() * (y + height) + pose.m21());
        float posedScale = scale * pose.m00();
        // This is the gap between the posed centre and the rounded rectangle's centre, in entity
        // units. With m00 = 1, x = 5.3 and width = 100, x0 = 5 and x1 = 105, so the centre 55.3
        // against 55 gives 0.3 / posedScale. Adding it to the translation keeps rounding from
        // shifting the entity.
        float offsetX = (pose.m00() * centerX + pose.m20() - (x0 + x1) / 2f) / posedScale;
        float offsetY = (pose.m11() * centerY + pose.m21() - (y0 + y1) / 2f) / posedScale;
        Vector3f shifted = new Vector3f(translation).add(offsetX, offsetY, 0f);
        GuiGraphicsExtractor extractor = graphics.context().extractor();
        GuiEntityRenderState state = new GuiEntityRenderState(renderState(entity), shifted, rotation,
            null, x0, y0, x1, y1, posedScale, extractor.scissorStack.peek());
        if (layered()) {
            // Under a layer the entity is drawn through a blit in the graph, which receives
            // its texture once the render state has been captured.
            if (pending.size() >= MAX_PENDING) pending.clear();
            PreviewEntityBlit blit = new PreviewEntityBlit(x0, y0, x1, y1, alpha, graphics.scissor());
            pending.put(state, blit);
            graphics.submit(blit);
        }
        // The state is queued in both the layered and unlayered cases.
        extractor.guiRenderState.addPicturesInPictureState(state);
    }

    /** Whether any content stratum is active. */
    private boolean layered() {
        ContentStratum stratum = WLRenderSystem.contentStratum();
        return stratum.isActive() || stratum.isPopoverActive()
            || stratum.isTopActive() || stratum.isDevActive();
    }

    private EntityRenderState renderState(Entity entity) {
        EntityRenderDispatcher dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
        EntityRenderState state = dispatcher.getRenderer(entity).createRenderState(entity, 1f);
        // Each render state is lit at a fixed light value and loses its shadow, outline and name
        // tag.
        state.lightCoords = FULL_BRIGHT;
        state.shadowPieces.clear();
        state.outlineColor = 0;
        state.nameTag = null;
        // The entity's own body and head rotations are zeroed, so only the rotation passed to
        // `render` orients it.
        if (state instanceof LivingEntityRenderState living) {
            living.bodyRot = 0f;
            living.yRot = 0f;
            living.xRot = 0f;
        }
        return state;
    }
}
