// Stand-in for net.minecraft.world.entity.LightningBolt, the part the mod calls (see README: stubs/).
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.level.Level;

/** A lightning strike; visual-only or not, it does nothing here. */
public class LightningBolt extends Entity {
    private boolean visualOnly;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    /**
     * Stored but never read here; in Minecraft a visual-only bolt starts no fire and deals no
     * damage.
     */
    public void setVisualOnly(boolean visualOnly) { this.visualOnly = visualOnly; }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override protected void readAdditionalSaveData(CompoundTag tag) {}

    @Override protected void addAdditionalSaveData(CompoundTag tag) {}
}
