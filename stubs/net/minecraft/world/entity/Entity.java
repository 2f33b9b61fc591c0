// Stand-in for net.minecraft.world.entity.Entity, the part the mod calls (see README: stubs/).
package net.minecraft.world.entity;

public class Entity {
}
