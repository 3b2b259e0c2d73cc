// Host stand-in for Minecraft's net.minecraft.world.level.block.Blocks: not the real class; only what WalksyLib calls.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;

/** A handful of the game's blocks, registered in {@code BuiltInRegistries.BLOCK}. */
public final class Blocks {
    private static final Map<Block, String> NAMES = new LinkedHashMap<>();

    public static final Block AIR = register("air");
    public static final Block STONE = register("stone");
    public static final Block DIRT = register("dirt");
    public static final Block GRASS_BLOCK = register("grass_block");
    public static final Block SHULKER_BOX = register("shulker_box");

    private Blocks() {}

    /** Registers the blocks (called once, when {@code BuiltInRegistries} loads). */
    public static void bootstrap(Registry<Block> registry) {
        NAMES.forEach((block, name) -> Registry.register(registry, Identifier.withDefaultNamespace(name), block));
    }

    private static Block register(String name) {
        Block block = new Block();
        NAMES.put(block, name);
        return block;
    }
}
