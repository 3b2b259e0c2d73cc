// Host stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState: not the real class; only what WalksyLib calls.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

/** One state of a block (the stand-in's blocks have a single state each). */
public class BlockState {
    private final Block owner;

    public BlockState(Block owner) {
        this.owner = owner;
    }

    @Override
    public String toString() {
        return this.owner.toString();
    }
}
