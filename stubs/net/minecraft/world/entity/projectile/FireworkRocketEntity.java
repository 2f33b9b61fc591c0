// Stand-in for net.minecraft.world.entity.projectile.FireworkRocketEntity, the part the mod calls (see README: stubs/).
package net.minecraft.world.entity.projectile;

public class FireworkRocketEntity {
}
