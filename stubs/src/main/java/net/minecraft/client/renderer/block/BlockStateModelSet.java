// Host stand-in for Minecraft's net.minecraft.client.renderer.block.BlockStateModelSet: not the real class; only what WalksyLib calls.
package net.minecraft.client.renderer.block;

import java.util.Map;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** The baked models of block states. */
public class BlockStateModelSet {
    private final Map<BlockState, BlockStateModel> models;

    public BlockStateModelSet(Map<BlockState, BlockStateModel> models) {
        this.models = Map.copyOf(models);
    }

    /** The state's model, or null when none was baked for it. */
    @Nullable
    public BlockStateModel get(BlockState state) {
        return this.models.get(state);
    }

    @Nullable
    public Material getParticleMaterial(BlockState state) {
        BlockStateModel model = get(state);
        return model == null ? null : model.particleMaterial();
    }
}
