/*
 * Implements a cosmetic, undamageable companion that floats near one player. Its variant and look
 * (tint, scale, effect, two block ids and a name) are synced to clients. Owner, slot and formation
 * stay on the server, and FamiliarManager fills them in when it spawns the pack. On each server
 * tick the familiar discards itself if its owner is gone. Otherwise it computes a target point for
 * its slot from the owner's smoothed heading and recorded path, which FamiliarManager holds, then
 * eases toward that point and turns smoothly.
 */
package com.solvinix.entity;

import com.solvinix.data.Familiars;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Familier flottant, cosmétique : suit son propriétaire. */
public class FamiliarEntity extends Entity {

    /**
     * Synced variant id; definition() resolves it, and the block getters fall back to that
     * definition.
     */
    private static final EntityDataAccessor<String> DATA_VARIANT =
            SynchedEntityData.defineId(FamiliarEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Integer> DATA_TINT =
            SynchedEntityData.defineId(FamiliarEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> DATA_SCALE =
            SynchedEntityData.defineId(FamiliarEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<String> DATA_EFFECT =
            SynchedEntityData.defineId(FamiliarEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<String> DATA_BLOCK =
            SynchedEntityData.defineId(FamiliarEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<String> DATA_BLOCK2 =
            SynchedEntityData.defineId(FamiliarEntity.class, EntityDataSerializers.STRING);

    /**
     * This server-side owner id is the only link to the player; while it is null, tick discards
     * the familiar on its first server tick.
     */
    private UUID ownerUuid;
    /** Position du familier dans la formation (0-based). */
    private int slotIndex = 0;
    /**
     * Number of familiars sharing the formation; orbit and halo divide the circle by it.
     */
    private int slotCount = 1;
    /**
     * Formation name. "orbit", "halo" and "conga" have their own layouts, and any other value uses
     * the V layout for position, though only "v" itself faces the heading in tick.
     */
    private String formation = "v";

    public FamiliarEntity(EntityType<? extends FamiliarEntity> type, Level level) {
        super(type, level);
        // The familiar passes through blocks and cannot be damaged; hurt below also refuses every
        // hit.
        this.noPhysics = true;
        this.setInvulnerable(true);
    }

    public void setVariant(String id) { this.entityData.set(DATA_VARIANT, id); }

    public String getVariant() { return this.entityData.get(DATA_VARIANT); }

    public void setOwnerUuid(UUID uuid) { this.ownerUuid = uuid; }

    public UUID getOwnerUuid() { return this.ownerUuid; }

    public void setFormationSlot(int index, int count, String formation) {
        this.slotIndex = index;
        // The count is clamped to at least 1, and a null or empty formation becomes "v"; the index
        // is stored without any check.
        this.slotCount = Math.max(1, count);
        this.formation = (formation == null || formation.isEmpty()) ? "v" : formation;
    }

    /** Applique le style personnalisé synchronisé au client (tous voient le même). */
    public void setStyle(int tint, float scale, String effect, String name, String block, String block2) {
        this.entityData.set(DATA_TINT, tint);
        // A non-positive scale is stored as 1, an empty effect as "none", and a null block as an
        // empty string, which the block getters read as "use the definition's block".
        this.entityData.set(DATA_SCALE, scale > 0f ? scale : 1f);
        this.entityData.set(DATA_EFFECT, (effect == null || effect.isEmpty()) ? "none" : effect);
        this.entityData.set(DATA_BLOCK, block == null ? "" : block);
        this.entityData.set(DATA_BLOCK2, block2 == null ? "" : block2);
        // A non-empty name is shown above the familiar; otherwise any earlier name is cleared and
        // hidden.
        if (name != null && !name.isEmpty()) {
            this.setCustomName(Component.literal(name));
            this.setCustomNameVisible(true);
        } else {
            this.setCustomName(null);
            this.setCustomNameVisible(false);
        }
    }

    public String getEffect() { return this.entityData.get(DATA_EFFECT); }

    public String getBlockId() {
        String b = this.entityData.get(DATA_BLOCK);
        // An empty synced value falls back to the block of the variant's definition.
        return (b == null || b.isEmpty()) ? definition().block() : b;
    }

    public String getBlock2Id() {
        String b = this.entityData.get(DATA_BLOCK2);
        return (b == null || b.isEmpty()) ? definition().block2() : b;
    }

    public int getTint() { return this.entityData.get(DATA_TINT); }
    public float getScaleMult() { return this.entityData.get(DATA_SCALE); }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_VARIANT, "drone");
        // Tint -1 is the value before any style is applied.
        builder.define(DATA_TINT, -1);
        builder.define(DATA_SCALE, 1f);
        builder.define(DATA_EFFECT, "none");
        builder.define(DATA_BLOCK, "");
        builder.define(DATA_BLOCK2, "");
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Only variant and owner are read back; slot, formation and style are not stored, so they
        // keep their defaults.
        if (tag.contains("Variant")) setVariant(tag.getString("Variant"));
        if (tag.hasUUID("Owner")) this.ownerUuid = tag.getUUID("Owner");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putString("Variant", getVariant());
        if (this.ownerUuid != null) tag.putUUID("Owner", this.ownerUuid);
    }

    /**
     * Returning false keeps the familiar out of chunk saves.
     */
    @Override
    public boolean shouldBeSaved() { return false; }

    @Override
    public boolean isPickable() { return false; }

    @Override
    public boolean isAttackable() { return false; }

    @Override
    public boolean canBeCollidedWith() { return false; }

    @Override
    public boolean isNoGravity() { return true; }

    @Override
    public boolean hurt(DamageSource source, float amount) { return false; }

    @Override
    public void tick() {
        super.tick();
        // Movement is decided only on the server; clients receive the resulting position.
        if (this.level().isClientSide) return;
        // The owner is looked up by id on each tick. If the owner is missing, removed, spectating
        // or in another level, the familiar discards itself.
        Player owner = this.ownerUuid == null ? null : this.level().getPlayerByUUID(this.ownerUuid);
        if (owner == null || owner.isRemoved() || owner.isSpectator()
                || owner.level() != this.level()) {
            this.discard();
            return;
        }
        // Position cible dans la formation choisie, rejouée sur la vraie trajectoire
        Vec3 target = formationTarget(owner);
        double dist = this.position().distanceTo(target);
        // Beyond 20 blocks the familiar teleports onto the target. Closer than that, it closes a
        // fraction of the gap on each tick: 34% when over 4 blocks away, 22% otherwise. For
        // example, a 10-block gap shrinks to 6.6 blocks and a 3-block gap to 2.34.
        if (dist > 20.0) {
            this.setPos(target.x, target.y, target.z);
        } else {
            double k = dist > 4.0 ? 0.34 : 0.22;
            this.setPos(Mth.lerp(k, this.getX(), target.x),
                    Mth.lerp(k, this.getY(), target.y),
                    Mth.lerp(k, this.getZ(), target.z));
        }
        float headingYaw = FamiliarManager.heading(this.ownerUuid);
        float targetYaw;
        // In the V formation the familiar faces the owner's smoothed heading. In the other
        // formations it faces the gap still left after this tick's move, once that gap exceeds
        // about 0.03 blocks horizontally (0.0009 squared); when it is nearly there, it falls back
        // to the heading.
        if ("v".equals(formation)) {
            targetYaw = headingYaw;
        } else {
            double ddx = target.x - this.getX(), ddz = target.z - this.getZ();
            targetYaw = ddx * ddx + ddz * ddz > 0.0009
                    ? (float) Math.toDegrees(Math.atan2(-ddx, ddz))
                    : headingYaw;
        }
        // Body and head both turn 20% of the shortest angle toward the wanted yaw on each tick.
        float smoothYaw = Mth.rotLerp(0.2f, this.getYRot(), targetYaw);
        this.setYRot(smoothYaw);
        this.setYHeadRot(smoothYaw);
        // Velocity is zeroed because position is set directly on each tick.
        this.setDeltaMovement(Vec3.ZERO);
    }

    /** Cible dans la formation, ancrée sur la trajectoire réelle du joueur. */
    private Vec3 formationTarget(Player owner) {
        // The heading in degrees is converted to radians. fx,fz points forward along it, and rx,rz
        // is the perpendicular that spreads V slots sideways.
        float yaw = FamiliarManager.heading(this.ownerUuid) * 0.017453292f;
        double fx = -Math.sin(yaw), fz = Math.cos(yaw); // avant (heading lissé)
        double rx = Math.cos(yaw), rz = Math.sin(yaw);  // droite
        double headY = owner.getY() + owner.getBbHeight() * 0.9;
        double midY = owner.getY() + owner.getBbHeight() * 0.55;
        // The count is clamped again, so the circle division below never divides by zero.
        int i = this.slotIndex, n = Math.max(1, this.slotCount);
        switch (formation) {
            case "orbit" -> {
                // Slots are spaced evenly around the owner, 1.7 blocks out at mid-body height, and
                // the ring turns 0.045 radians per tick; with 3 familiars they sit 120 degrees
                // apart.
                double a = this.tickCount * 0.045 + i * (Math.PI * 2 / n);
                double r = 1.7;
                return new Vec3(owner.getX() + Math.cos(a) * r, midY,
                        owner.getZ() + Math.sin(a) * r);
            }
            case "halo" -> {
                // A tighter and faster ring than orbit: 0.9 blocks out, 0.9 above eye height,
                // turning 0.07 radians per tick.
                double a = this.tickCount * 0.07 + i * (Math.PI * 2 / n);
                double r = 0.9;
                return new Vec3(owner.getX() + Math.cos(a) * r, owner.getEyeY() + 0.9,
                        owner.getZ() + Math.sin(a) * r);
            }
            case "conga" -> {
                // En file indienne : chaque familier vise la position que le
                // joueur occupait `back` mètres plus tôt dans son propre tracé
                double spacing = 1.15;
                // Slot 0 trails 1.15 blocks back along the recorded path and slot 2 trails 3.45
                // blocks. With no path, the fallback is that distance straight behind along the
                // heading, and in both cases the point is lifted by half the owner's height.
                double back = spacing * (i + 1);
                Vec3 fallback = new Vec3(owner.getX() - fx * back, owner.getY(),
                        owner.getZ() - fz * back);
                Vec3 p = FamiliarManager.pathPointAtDistance(this.ownerUuid, back, fallback);
                return new Vec3(p.x, p.y + owner.getBbHeight() * 0.5, p.z);
            }
            default -> { // v
                // Slots pair up by rank. i=0 and i=1 are rank 1, 1.25 blocks back and 1.05 to
                // opposite sides; i=3 is rank 2 on the positive side, 2.5 back and 2.1 across. All
                // of them sit at 90% of the owner's height.
                int rank = i / 2 + 1;                 // 1,1,2,2,3,3…
                int side = (i % 2 == 0) ? -1 : 1;
                double back = rank * 1.25;
                double lateral = rank * 1.05 * side;
                return new Vec3(owner.getX() - fx * back + rx * lateral, headY,
                        owner.getZ() - fz * back + rz * lateral);
            }
        }
    }

    /**
     * Looked up from the synced variant on each call.
     */
    public Familiars.Familiar definition() { return Familiars.byId(getVariant()); }
}
