// Host stand-in for Minecraft's net.minecraft.world.entity.LivingEntity: not the real class; only what WalksyLib calls.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * An entity with health, equipment and an item in use. Using an item counts ticks while
 * {@link #tick()} runs; a shield blocks once it has been raised for {@link #SHIELD_BLOCK_DELAY_TICKS}.
 */
public abstract class LivingEntity extends Entity {
    public static final int SHIELD_BLOCK_DELAY_TICKS = 5;

    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    protected ItemStack useItem = ItemStack.EMPTY;
    @Nullable private InteractionHand usedHand;
    private int useItemTicks;
    private float health;
    public float yBodyRot;
    public float yHeadRot;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = this.getMaxHealth();
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return this.equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        this.equipment.put(slot, stack);
    }

    public ItemStack getMainHandItem() {
        return this.getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return this.getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return this.getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        this.setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    /** Starts using the item in {@code hand} (nothing happens for an empty hand). */
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = this.getItemInHand(hand);
        if (stack.isEmpty() || this.isUsingItem()) return;
        this.useItem = stack;
        this.usedHand = hand;
        this.useItemTicks = 0;
    }

    public void stopUsingItem() {
        this.useItem = ItemStack.EMPTY;
        this.usedHand = null;
        this.useItemTicks = 0;
    }

    public void releaseUsingItem() {
        this.stopUsingItem();
    }

    public boolean isUsingItem() {
        return !this.useItem.isEmpty();
    }

    public ItemStack getUseItem() {
        return this.useItem;
    }

    public InteractionHand getUsedItemHand() {
        return this.usedHand == null ? InteractionHand.MAIN_HAND : this.usedHand;
    }

    public int getTicksUsingItem() {
        return this.isUsingItem() ? this.useItemTicks : 0;
    }

    /** The raised shield, once past the block delay; else empty. */
    @Nullable
    public ItemStack getItemBlockingWith() {
        return this.isUsingItem() && this.useItem.is(Items.SHIELD) && this.useItemTicks >= SHIELD_BLOCK_DELAY_TICKS
                ? this.useItem : null;
    }

    public boolean isBlocking() {
        return this.getItemBlockingWith() != null;
    }

    public float getHealth() {
        return this.health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0f, Math.min(health, this.getMaxHealth()));
    }

    public float getMaxHealth() {
        return 20.0f;
    }

    public boolean isDeadOrDying() {
        return this.health <= 0.0f;
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && !this.isDeadOrDying();
    }

    @Override
    public void tick() {
        super.tick();
        if (this.isUsingItem()) {
            if (this.getItemInHand(this.getUsedItemHand()) != this.useItem) this.stopUsingItem();
            else this.useItemTicks++;
        }
    }
}
