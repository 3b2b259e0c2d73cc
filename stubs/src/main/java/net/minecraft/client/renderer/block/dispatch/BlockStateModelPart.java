// Host stand-in for Minecraft's net.minecraft.client.renderer.block.dispatch.BlockStateModelPart: not the real class; only what WalksyLib calls.
package net.minecraft.client.renderer.block.dispatch;

/** One baked part of a block model. */
public interface BlockStateModelPart {
}
