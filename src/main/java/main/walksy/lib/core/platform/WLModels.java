/*
 * Looks up the particle sprite of a block's default state in the client's loaded block-state
 * models. particleSprite first asks hasBakedGeometry whether the state's model yields at least one
 * part, and only then reads the particle material's sprite. It rejects the missing-texture sprite.
 * hasBakedGeometry works through a static part list and random source, and nothing here is
 * synchronized, so all callers share them.
 */
package main.walksy.lib.core.platform;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.BlockStateModelSet;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.texture.MissingTextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public final class WLModels {
    private WLModels() {}

    /**
     * Scratch list reused on every check; it is cleared before and after use so no parts stay
     * referenced between calls.
     */
    private static final List<BlockStateModelPart> PARTS = new ArrayList<>();
    private static final RandomSource RANDOM = RandomSource.create();

    /**
     * Returns {@code null} when no model is usable: missing model, no baked geometry or
     * missing texture. A runtime failure while reading the model set is treated as not
     * ready and also yields {@code null}.
     */
    @Nullable
    public static TextureAtlasSprite particleSprite(final Block block) {
        final var client = Minecraft.getInstance();
        // Covers calls made before the client or its model manager exists.
        if (client == null || client.getModelManager() == null) {
            return null;
        }
        try {
            final var blocks = client.getModelManager().getBlockStateModelSet();
            final var state = block.defaultBlockState();

            final var model = blocks.get(state);
            // A model that yields no parts is treated the same as a missing one.
            if (model == null || !hasBakedGeometry(model)) {
                return null;
            }
            // The model set's particle material for the block's default state.
            final var material = blocks.getParticleMaterial(state);
            final var sprite = material == null ? null : material.sprite();
            // Comparing with the missing texture's location means a block whose texture failed to
            // load yields null rather than the placeholder sprite.
            if (sprite == null || sprite.contents().name().equals(MissingTextureAtlasSprite.getLocation())) {
                return null;
            }
            return sprite;
        } catch (final RuntimeException notReady) {
            return null;
        }
    }

    private static boolean hasBakedGeometry(final BlockStateModel model) {
        PARTS.clear();
        try {
            // The finally block clears the list even if collectParts throws; a RuntimeException
            // from it still reaches the catch in particleSprite.
            model.collectParts(RANDOM, PARTS);
            return !PARTS.isEmpty();
        } finally {
            PARTS.clear();
        }
    }
}
