// Stand-in for net.minecraft.world.entity.MobSpawnType, the part the mod calls (see README: stubs/).
package net.minecraft.world.entity;

/** Why a mob is spawned. */
public enum MobSpawnType {
    EVENT
}
