// Stand-in for net.minecraft.world.entity.Entity, the part the mod calls (see README: stubs/).
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A thing in a level: type, id, UUID, position, rotation, name, tags and the values the mod sets.
 * Nothing moves on its own; tick() only counts ticks.
 */
public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final EntityType<?> type;
    private final int id = NEXT_ID.getAndIncrement();
    protected UUID uuid = UUID.randomUUID();
    private Level level;
    private double x, y, z;
    private float yRot, xRot, yHeadRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean removed;
    private Component customName;
    private boolean customNameVisible;
    private boolean invulnerable;
    private boolean noGravity;
    private boolean onGround;
    private boolean glowingTag;
    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData;

    public int tickCount;
    public boolean noPhysics;
    public boolean hurtMarked;
    protected final SynchedEntityData entityData;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    public EntityType<?> getType() { return type; }

    public int getId() { return id; }

    public UUID getUUID() { return uuid; }

    public Level level() { return level; }

    /** host: puts the entity in another level (teleports between levels). */
    public void setLevel(Level level) { this.level = level; }

    /** One tick passes for this entity. */
    public void tick() { tickCount++; }

    // ---- position and rotation

    public Vec3 position() { return new Vec3(x, y, z); }

    /**
     * Ignores partialTick; the real method interpolates from the previous tick's position.
     */
    public Vec3 getPosition(float partialTick) { return position(); }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public int getBlockX() { return (int) Math.floor(x); }

    public int getBlockY() { return (int) Math.floor(y); }

    public int getBlockZ() { return (int) Math.floor(z); }

    public BlockPos blockPosition() { return new BlockPos(getBlockX(), getBlockY(), getBlockZ()); }

    /**
     * Always 0.85 of the height here, even for players, whose real eye height is 1.62.
     */
    public double getEyeY() { return y + type.getHeight() * 0.85; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void moveTo(double x, double y, double z) { setPos(x, y, z); }

    public void teleportTo(double x, double y, double z) { setPos(x, y, z); }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
    }

    public float getYRot() { return yRot; }

    public void setYRot(float yRot) { this.yRot = yRot; }

    public float getXRot() { return xRot; }

    public void setXRot(float xRot) { this.xRot = xRot; }

    public void setYHeadRot(float yHeadRot) { this.yHeadRot = yHeadRot; }

    /**
     * Ignores partialTick; the real method interpolates from the previous tick's yaw.
     */
    public float getViewYRot(float partialTick) { return yRot; }

    /** The unit vector the entity looks along (yaw 0 is +Z, pitch positive looks down). */
    public Vec3 getLookAngle() {
        double yaw = Math.toRadians(-yRot), pitch = Math.toRadians(-xRot);
        double c = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * c, Math.sin(pitch), Math.cos(yaw) * c);
    }

    public void setDeltaMovement(Vec3 motion) { this.deltaMovement = motion; }

    /** Adds to the motion (no physics applies it). */
    public void push(double dx, double dy, double dz) { deltaMovement = deltaMovement.add(dx, dy, dz); }

    public float getBbWidth() { return type.getWidth(); }

    public float getBbHeight() { return type.getHeight(); }

    public AABB getBoundingBox() {
        double half = getBbWidth() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + getBbHeight(), z + half);
    }

    public double distanceToSqr(double ox, double oy, double oz) {
        double dx = x - ox, dy = y - oy, dz = z - oz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Entity other) { return distanceToSqr(other.x, other.y, other.z); }

    public double distanceToSqr(Vec3 p) { return distanceToSqr(p.x, p.y, p.z); }

    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }

    // ---- life

    public boolean isAlive() { return !removed; }

    public boolean isRemoved() { return removed; }

    /** Removes the entity from its level. */
    public void discard() { removed = true; }

    public boolean hurt(DamageSource source, float amount) { return false; }

    public boolean isSpectator() { return false; }

    // ---- state the mod reads (nothing moves here, so none of it changes on its own; onGround is what the host sets)

    public boolean onGround() { return onGround; }

    /** host: whether the entity stands on the ground, as its movement says (there are no blocks here to tell). */
    public void setOnGround(boolean onGround) { this.onGround = onGround; }

    /**
     * These three are always false here; the real entity reports its actual state.
     */
    public boolean isInWater() { return false; }

    public boolean isSprinting() { return false; }

    public boolean isInvisible() { return false; }

    /** The named points of the entity (the name tag on top). */
    public EntityAttachments getAttachments() { return new EntityAttachments(getBbHeight()); }

    // ---- names

    public Component getName() {
        return customName != null ? customName : type.getDescription();
    }

    /**
     * Plain name here; the real one adds team formatting and a hover event.
     */
    public Component getDisplayName() { return getName(); }

    public Component getCustomName() { return customName; }

    public boolean hasCustomName() { return customName != null; }

    public void setCustomName(Component name) { this.customName = name; }

    public void setCustomNameVisible(boolean visible) { this.customNameVisible = visible; }

    public String getScoreboardName() { return uuid.toString(); }

    // ---- flags

    public boolean isInvulnerable() { return invulnerable; }

    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }

    public boolean isNoGravity() { return noGravity; }

    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }

    public void setGlowingTag(boolean glowing) { this.glowingTag = glowing; }

    public boolean shouldBeSaved() { return !removed; }

    public boolean isPickable() { return false; }

    public boolean isAttackable() { return true; }

    public boolean canBeCollidedWith() { return false; }

    // ---- tags and data

    public Set<String> getTags() { return tags; }

    public boolean addTag(String tag) { return tags.add(tag); }

    public boolean removeTag(String tag) { return tags.remove(tag); }

    /** NeoForge: data the mod keeps on the entity. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", " + x + ", " + y + ", " + z + "]";
    }
}
