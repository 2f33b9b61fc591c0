// Stand-in for net.minecraft.world.entity.LivingEntity, the part the mod calls (see README: stubs/).
package net.minecraft.world.entity;

public class LivingEntity {
}
