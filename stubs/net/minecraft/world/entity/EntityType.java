// Stand-in for net.minecraft.world.entity.EntityType, the part the mod calls (see README: stubs/).
package net.minecraft.world.entity;

public class EntityType<T extends net.minecraft.world.entity.Entity> {
}
