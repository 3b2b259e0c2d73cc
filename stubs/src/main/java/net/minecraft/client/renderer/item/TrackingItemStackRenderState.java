// Host stand-in for Minecraft's net.minecraft.client.renderer.item.TrackingItemStackRenderState: not the real class; only what WalksyLib calls.
package net.minecraft.client.renderer.item;

import java.util.ArrayList;
import java.util.List;

/** An item render state that also records what identifies its look, so equal looks can share an atlas slot. */
public class TrackingItemStackRenderState extends ItemStackRenderState {
    private final List<Object> modelIdentityElements = new ArrayList<>();

    public void appendModelIdentityElement(Object element) {
        this.modelIdentityElements.add(element);
    }

    /** A value equal for two states with the same identity elements. */
    public Object getModelIdentity() {
        return List.copyOf(this.modelIdentityElements);
    }

    @Override
    public void clear() {
        super.clear();
        this.modelIdentityElements.clear();
    }
}
