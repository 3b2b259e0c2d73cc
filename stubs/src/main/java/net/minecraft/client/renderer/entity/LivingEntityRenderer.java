// Host stand-in for Minecraft's net.minecraft.client.renderer.entity.LivingEntityRenderer: not the real class; only what WalksyLib calls.
package net.minecraft.client.renderer.entity;

import java.util.function.Supplier;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.LivingEntity;

/** Copies a living entity's rotations into its render state. */
public class LivingEntityRenderer<T extends LivingEntity, S extends LivingEntityRenderState> extends EntityRenderer<T, S> {
    private final Supplier<S> stateFactory;

    public LivingEntityRenderer(Supplier<S> stateFactory) {
        this.stateFactory = stateFactory;
    }

    @Override
    public S createRenderState() {
        return this.stateFactory.get();
    }

    /**
     * No partialTick interpolation or wrapping here, unlike the game.
     */
    @Override
    public void extractRenderState(T entity, S state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.bodyRot = entity.yBodyRot;
        state.yRot = entity.yHeadRot - entity.yBodyRot;
        state.xRot = entity.getXRot();
    }
}
