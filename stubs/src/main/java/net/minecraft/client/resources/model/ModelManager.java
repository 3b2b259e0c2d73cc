// Host stand-in for Minecraft's net.minecraft.client.resources.model.ModelManager: not the real class; only what WalksyLib calls.
package net.minecraft.client.resources.model;

import java.util.Map;

import net.minecraft.client.renderer.block.BlockStateModelSet;

/** The baked models; the stand-in bakes none, so its block-state model set is empty until one is set. */
public class ModelManager {
    private BlockStateModelSet blockStateModelSet = new BlockStateModelSet(Map.of());

    public BlockStateModelSet getBlockStateModelSet() {
        return this.blockStateModelSet;
    }
}
