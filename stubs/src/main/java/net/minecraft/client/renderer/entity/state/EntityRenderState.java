// Host stand-in for Minecraft's net.minecraft.client.renderer.entity.state.EntityRenderState: not the real class; only what WalksyLib calls.
package net.minecraft.client.renderer.entity.state;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;

import org.jetbrains.annotations.Nullable;

/** What is needed to draw an entity, copied from it at extraction time. */
public class EntityRenderState {
    public static final int NO_OUTLINE = 0;

    @Nullable
    public EntityType<?> entityType;
    public double x;
    public double y;
    public double z;
    public float ageInTicks;
    public boolean isInvisible;
    public int outlineColor = NO_OUTLINE;
    public int lightCoords = 0xF000F0;
    @Nullable
    public Component nameTag;
    public final List<ShadowPiece> shadowPieces = new ArrayList<>();

    /** A patch of the entity's shadow on a block below it. */
    public record ShadowPiece(float relativeX, float relativeY, float relativeZ, float alpha) {
    }
}
