// Host stand-in for Minecraft's net.minecraft.client.renderer.block.dispatch.BlockStateModel: not the real class; only what WalksyLib calls.
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;

import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.util.RandomSource;

/** The baked model of a block state: its parts and its particle material. */
public interface BlockStateModel {
    /** Adds this model's parts for the given random variant choice to {@code output}. */
    void collectParts(RandomSource random, List<BlockStateModelPart> output);

    Material particleMaterial();
}
