// Host stand-in for Minecraft's net.minecraft.client.renderer.LevelRenderer: not the real class; only what WalksyLib calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;

/**
 * The world frame: with a level loaded, what it draws is submitted into a fresh {@link SubmitNodeStorage}.
 * The stand-in has no world renderers, so only what others submit is kept; nothing is drawn.
 */
public class LevelRenderer {
    private final Minecraft minecraft;
    private final SubmitNodeStorage submitNodeStorage = new SubmitNodeStorage();

    public LevelRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void renderLevel() {
        if (this.minecraft.level == null) return;
        this.submitNodeStorage.clear();
        this.submitEntities(new PoseStack(), this.submitNodeStorage);
    }

    /** The level's entities are submitted here. */
    private void submitEntities(PoseStack poseStack, SubmitNodeCollector collector) {
    }

    public SubmitNodeStorage getSubmitNodeStorage() {
        return this.submitNodeStorage;
    }
}
