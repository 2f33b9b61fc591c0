// Stand-in for net.minecraft.world.entity.AreaEffectCloud, the part the mod calls (see README: stubs/).
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.Level;

/** A lingering cloud: its settings are held (it applies nothing here). */
public class AreaEffectCloud extends Entity {
    private PotionContents potionContents;
    private int duration;
    private int waitTime;
    private float radius;
    private float radiusOnUse;
    private LivingEntity owner;

    public AreaEffectCloud(Level level, double x, double y, double z) {
        super(EntityType.AREA_EFFECT_CLOUD, level);
        setPos(x, y, z);
    }

    public void setPotionContents(PotionContents contents) { this.potionContents = contents; }

    public void setDuration(int ticks) { this.duration = ticks; }

    public void setWaitTime(int ticks) { this.waitTime = ticks; }

    public void setRadius(float radius) { this.radius = radius; }

    public void setRadiusOnUse(float radiusOnUse) { this.radiusOnUse = radiusOnUse; }

    public void setOwner(LivingEntity owner) { this.owner = owner; }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    /**
     * Both save hooks are empty, so none of the cloud's settings are written or read back, while
     * the game's cloud saves its radius, duration, wait time, owner and potion contents.
     */
    @Override protected void readAdditionalSaveData(CompoundTag tag) {}

    @Override protected void addAdditionalSaveData(CompoundTag tag) {}
}
