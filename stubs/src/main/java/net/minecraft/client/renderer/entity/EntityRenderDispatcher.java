// Host stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderDispatcher: not the real class; only what WalksyLib calls.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

/**
 * Picks the renderer for an entity: one registered for its type, else a plain one (living entities get a
 * {@link LivingEntityRenderState}, others an {@link EntityRenderState}).
 */
public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?, ?>> renderers = new HashMap<>();
    private final EntityRenderer<Entity, EntityRenderState> plain = new EntityRenderer<>() {
        @Override
        public EntityRenderState createRenderState() {
            return new EntityRenderState();
        }
    };
    private final LivingEntityRenderer<LivingEntity, LivingEntityRenderState> living =
            new LivingEntityRenderer<>(LivingEntityRenderState::new);

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T, ?> getRenderer(T entity) {
        EntityRenderer<?, ?> registered = this.renderers.get(entity.getType());
        if (registered != null) {
            return (EntityRenderer<? super T, ?>) registered;
        }
        if (entity instanceof LivingEntity) {
            return (EntityRenderer<? super T, ?>) (EntityRenderer<?, ?>) this.living;
        }
        return this.plain;
    }
}
