// Host stand-in for Minecraft's net.minecraft.world.entity.Entity: not the real class; only what WalksyLib calls.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Something in a level: id, UUID, position, bounding box (its type's size around the feet position),
 * rotation and synced data.
 */
public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    private AABB bb;
    private float xRot;
    private boolean invisible;
    private boolean removed;
    public int tickCount;
    protected final SynchedEntityData entityData = new SynchedEntityData();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.bb = this.makeBoundingBox(this.position);
        this.defineSynchedData(this.entityData);
    }

    /** Defines this entity's synced values (subclasses add theirs). */
    protected void defineSynchedData(SynchedEntityData data) {
    }

    public EntityType<?> getType() {
        return this.type;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return this.uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public SynchedEntityData getEntityData() {
        return this.entityData;
    }

    public Vec3 position() {
        return this.position;
    }

    public double getX() {
        return this.position.x;
    }

    public double getY() {
        return this.position.y;
    }

    public double getZ() {
        return this.position.z;
    }

    public void setPos(double x, double y, double z) {
        this.setPos(new Vec3(x, y, z));
    }

    public void setPos(Vec3 position) {
        this.position = position;
        this.bb = this.makeBoundingBox(position);
    }

    protected AABB makeBoundingBox(Vec3 feet) {
        double halfWidth = this.type.getWidth() / 2.0;
        return new AABB(feet.x - halfWidth, feet.y, feet.z - halfWidth,
                feet.x + halfWidth, feet.y + this.type.getHeight(), feet.z + halfWidth);
    }

    public AABB getBoundingBox() {
        return this.bb;
    }

    public float getXRot() {
        return this.xRot;
    }

    public boolean isInvisible() {
        return this.invisible;
    }

    /**
     * The player is ignored here; the game also returns false for a spectator and lets a shared
     * team decide before falling back to isInvisible.
     */
    public boolean isInvisibleTo(Player player) {
        return this.isInvisible();
    }

    public Component getName() {
        return this.type.getDescription();
    }

    public boolean isRemoved() {
        return this.removed;
    }

    /**
     * Only sets the removed flag; the game also records the discarded removal reason and notifies
     * the level's callback.
     */
    public void discard() {
        this.removed = true;
    }

    public void tick() {
        this.tickCount++;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "['" + this.getName().getString() + "'/" + this.id + ", x=" + this.getX()
                + ", y=" + this.getY() + ", z=" + this.getZ() + "]";
    }
}
