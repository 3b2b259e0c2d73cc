// Host stand-in for Minecraft's net.minecraft.client.renderer.item.ItemModelResolver: not the real class; only what WalksyLib calls.
package net.minecraft.client.renderer.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Resolves an item stack into a render state. There are no baked item models in the stand-in: the stack's item
 * stands for its model, and the item plus display context identify the look.
 */
public class ItemModelResolver {
    public void updateForTopItem(ItemStackRenderState output, ItemStack stack, ItemDisplayContext displayContext,
                                 @Nullable Level level, @Nullable LivingEntity owner, int seed) {
        output.clear();
        if (stack.isEmpty()) {
            return;
        }
        output.displayContext = displayContext;
        output.addModel(stack.getItem());
        if (output instanceof TrackingItemStackRenderState tracking) {
            tracking.appendModelIdentityElement(stack.getItem());
            tracking.appendModelIdentityElement(displayContext);
        }
    }
}
