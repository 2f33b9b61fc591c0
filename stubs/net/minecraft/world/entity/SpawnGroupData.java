// Stand-in for net.minecraft.world.entity.SpawnGroupData, the part the mod calls (see README: stubs/).
package net.minecraft.world.entity;

/** Data shared by mobs spawned together. */
public interface SpawnGroupData {
}
