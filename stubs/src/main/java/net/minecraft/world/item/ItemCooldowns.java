// Host stand-in for Minecraft's net.minecraft.world.item.ItemCooldowns: not the real class; only what WalksyLib calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** Per-item cooldowns counted in ticks; {@link #tick()} advances the clock. */
public class ItemCooldowns {
    private final Map<Identifier, Cooldown> cooldowns = new HashMap<>();
    private int tickCount;

    private record Cooldown(int startTime, int endTime) {}

    /** The cooldown group of a stack: its item's id. */
    public Identifier getCooldownGroup(ItemStack stack) {
        // Always the item id in this stub; Minecraft uses the group of a use_cooldown component
        // when present.
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return id == null ? Identifier.withDefaultNamespace("air") : id;
    }

    /** Remaining share of the cooldown, 1 just after it started, 0 when over. */
    public float getCooldownPercent(ItemStack stack, float partialTick) {
        Cooldown cooldown = this.cooldowns.get(this.getCooldownGroup(stack));
        if (cooldown == null) return 0.0f;
        float total = cooldown.endTime() - cooldown.startTime();
        float left = cooldown.endTime() - (this.tickCount + partialTick);
        return total <= 0.0f ? 0.0f : Math.max(0.0f, Math.min(1.0f, left / total));
    }

    public void tick() {
        this.tickCount++;
        this.cooldowns.values().removeIf(cooldown -> cooldown.endTime() <= this.tickCount);
    }

    public void addCooldown(ItemStack stack, int ticks) {
        this.addCooldown(this.getCooldownGroup(stack), ticks);
    }

    public void addCooldown(Identifier group, int ticks) {
        this.cooldowns.put(group, new Cooldown(this.tickCount, this.tickCount + ticks));
    }
}
