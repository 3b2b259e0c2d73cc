// Host stand-in for Minecraft's net.minecraft.client.renderer.entity.state.LivingEntityRenderState: not the real class; only what WalksyLib calls.
package net.minecraft.client.renderer.entity.state;

/** A living entity's render state: its body and head rotations. */
public class LivingEntityRenderState extends EntityRenderState {
    public float bodyRot;
    public float yRot;
    public float xRot;
}
