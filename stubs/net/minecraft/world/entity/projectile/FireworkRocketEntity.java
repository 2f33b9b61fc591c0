// Stand-in for net.minecraft.world.entity.projectile.FireworkRocketEntity, the part the mod calls (see README: stubs/).
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A firework rocket launched from a point with its firework item (it does not fly here). */
public class FireworkRocketEntity extends Entity {
    private final ItemStack firework;

    public FireworkRocketEntity(Level level, double x, double y, double z, ItemStack firework) {
        super(EntityType.FIREWORK_ROCKET, level);
        setPos(x, y, z);
        this.firework = firework.copy();
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    /**
     * Saves and loads nothing here, unlike Minecraft.
     */
    @Override protected void readAdditionalSaveData(CompoundTag tag) {}

    @Override protected void addAdditionalSaveData(CompoundTag tag) {}
}
